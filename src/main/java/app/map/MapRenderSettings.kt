package app.map

/**
 * How the map is drawn: [frameRate] is the target frames per second while the map changes.
 */
data class MapRenderSettings(
    val frameRate: Int = DEFAULT_FRAME_RATE,
) {
    /** These settings with the values a power mode prescribes ([settings.PowerMode.mapSettings]). */
    fun applyPowerSettings(powerSettings: MapRenderSettings): MapRenderSettings =
        copy(frameRate = powerSettings.frameRate)

    companion object {
        const val DEFAULT_FRAME_RATE = 60
        const val LOW_POWER_FRAME_RATE = 30
    }
}
