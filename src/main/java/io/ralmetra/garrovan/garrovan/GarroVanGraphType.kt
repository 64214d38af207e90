package io.ralmetra.garrovan.garrovan

/**
 * Graph type for calculation and tile loading
 */
enum class GarroVanGraphType {
    /**
     * Complete graph
     */
    COMPLETE,
    /**
     * Routing graph
     */
    ROUTING,
    /**
     * Highway only routing graph
     */
    HIGHWAY_COMPLETE
}
