package app.layer

import io.ralmetra.garrovan.garrovan.ElevationDataDecoder

/**
 * How the GarroVan drawing layer is set up: the decoder of the elevation tiles it reads and
 * whether it routes straight between waypoints instead of along paths.
 */
class LayerOptions(
    val elevationDataDecoder: ElevationDataDecoder = object : ElevationDataDecoder() {},
    val forceDirectRouting: Boolean = false,
)
