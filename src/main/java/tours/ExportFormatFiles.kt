package tours

import app.storage.ExportFormat

/** File name ending of an exported tour in this format. */
val ExportFormat.extension: String
    get() = when (this) {
        ExportFormat.GPX -> "gpx"
        ExportFormat.KML -> "kml"
    }

/** MIME type of an exported tour file in this format. */
val ExportFormat.mimeType: String
    get() = when (this) {
        ExportFormat.GPX -> "application/gpx+xml"
        ExportFormat.KML -> "application/vnd.google-earth.kml+xml"
    }
