/*
 * Tells TagDatabase calls whether an identifier is a tour or a location.
 */
package ch.admin.swisstopo.app.shared.database

enum class TagType {TOUR, LOCATION}
