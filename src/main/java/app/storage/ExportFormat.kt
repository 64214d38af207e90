package app.storage

import ch.admin.swisstopo.app.shared.database.FileType

/**
 * File format of exported tours and places; the enum name is what the settings store.
 */
enum class ExportFormat(val value: FileType) {
    GPX(FileType.GPX),
    KML(FileType.KML),
}
