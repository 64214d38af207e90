package model

/**
 * Kind of a rail service notice (RailServiceInfo.type).
 */
enum class NoticeType {
    DISRUPTION,
    EVENT,
    INFO,
    CONSTRUCTION,
    REPLACEMENT_SERVICE
}
