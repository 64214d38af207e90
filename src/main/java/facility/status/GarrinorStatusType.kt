package facility.status

/**
 * Operating status of a cableway facility as the status service reports it.
 */
enum class GarrinorStatusType {
    OPEN,
    IN_PREPARATION,
    CLOSED,
    UNKNOWN
}
