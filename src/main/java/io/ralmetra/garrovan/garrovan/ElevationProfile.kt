package io.ralmetra.garrovan.garrovan

/**
 * Raw elevation heightmap
 * @param data Raw elevation data as heightmap
 * @param width Number of pixels horizontally
 * @param height Number of pixels vertically
 * @param bytesPerPixel Number of bytes per pixel in data
 */
data class ElevationProfile (
        val data: ByteArray,
        val width: Int,
        val height: Int,
        val bytesPerPixel: Int
)
