package model

/**
 * Kind of a connection hint (Hint.type, nullable in the JSON).
 */
enum class HintType {
    UNKNOWN
}
