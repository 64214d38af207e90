package ch.admin.swisstopo.poi

/**
 * The source and copyright rows the POI detail footer can show, in the order they are added.
 */
enum class FooterItem {
    PRIRATEC,
    GENERIC,
    COPYRIGHT,
    METEOSWISS,
    BAFU,
    MAPTILER
}
