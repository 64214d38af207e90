/*
 * Names the two file formats, GPX and KML, that location export can produce.
 */
package ch.admin.swisstopo.app.shared.database

enum class FileType {
    GPX,
    KML
}
