package transport

/**
 * Kind of platform a checkpoint stops at: rail track (Gleis), pier (Steg) or bus/tram edge (Kante).
 */
enum class PathType {
    GLEIS,
    STEG,
    KANTE
}
