package io.ralmetra.garrovan.garrovan

/**
 * Shortest-path algorithm used for routing
 */
enum class GarroVanAlgorithm {
    DIJKSTRA,
    /**
     * Searches from both endpoints at once, each guided by a heuristic.
     */
    BI_DIRECTIONAL_A_STAR
}
