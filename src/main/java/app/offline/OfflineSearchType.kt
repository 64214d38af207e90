package app.offline

/**
 * The offline search databases: place names and addresses.
 */
enum class OfflineSearchType {
    SWISSNAMES,
    ADDRESSES,
}
