package ch.admin.swisstopo.app.theme

import androidx.compose.ui.graphics.Color
import app.theme.SwisstopoColors
import app.theme.amber
import app.theme.green

/**
 * Numbered palette colours read by the cable-car facility status (facility.status).
 */
fun getColor07(): Color = SwisstopoColors.color07

fun getColor12(): Color = SwisstopoColors.color12

/** Open: green. */
fun getColor38(): Color = green

/** In preparation: amber. */
fun getColor40(): Color = amber
