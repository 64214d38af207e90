/*
 * Public transport line label with its colours and transport type.
 */
package app.transport.model

import androidx.compose.ui.graphics.Color
import app.departures2.TransportType

data class PublicTransportVehicle(
    val identifier: String,
    val textColor: Color,
    val backgroundColor: Color,
    val type: TransportType,
)
