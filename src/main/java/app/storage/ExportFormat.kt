package app.storage

/**
 * File format of exported tours and places; the enum name is what the settings store.
 */
enum class ExportFormat {
    GPX,
    KML,
}
