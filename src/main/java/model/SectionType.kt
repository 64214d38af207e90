package model

/**
 * Kind of a section of a connection or departure (SDK enum). Values the backend adds later decode
 * to [UNKNOWN] (see PriratecSdk's Moshi setup).
 */
enum class SectionType {
    PUBLIC_TRANSPORT,
    FOOTPATH,
    CHANGE,
    UNKNOWN
}
