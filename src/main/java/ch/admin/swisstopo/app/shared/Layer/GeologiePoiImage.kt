package ch.admin.swisstopo.app.shared.Layer

import ch.admin.swisstopo.app.shared.helpers.LocalizedString
import java.io.Serializable

data class GeologiePoiImage(
    val staticWsPath: String,
    val copyright: LocalizedString?
) : Serializable
