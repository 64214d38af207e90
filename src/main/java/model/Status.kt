package model

/**
 * Status enum of the transit SDK, registered with an unknown fallback in PriratecSdk's Moshi.
 */
enum class Status {
    UNKNOWN
}
