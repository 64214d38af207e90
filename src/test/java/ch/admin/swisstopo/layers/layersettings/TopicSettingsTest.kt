/*
 * Checks that the settings built for a topic from the layer catalogue have background maps and
 * titled, non-empty layer sections, with alpha controls off for ALLGEMEIN and on for PROFI, and
 * that merge onto another topic keeps what the user picked. The test picks a layer found under the
 * same section title in both topics, merges the general settings into VELO, and compares the
 * result with VELO's own settings.
 */
package ch.admin.swisstopo.layers.layersettings

import ch.admin.swisstopo.app.shared.Layer.MapLayerSettingsFactory
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The layers sheet's settings per topic, built from the layer catalogue and merged on a topic change. */
@RunWith(RobolectricTestRunner::class)
class TopicSettingsTest {

    @Test
    fun topicChangeKeepsChosenLayersAndAddsTheNewTopics() {
        val general = TopicSettings(MapLayerSettingsFactory.mapLayerSettings(MapTopic.ALLGEMEIN))
        val velo = TopicSettings(MapLayerSettingsFactory.mapLayerSettings(MapTopic.VELO))
        assertTrue(general.backgroundLayers.isNotEmpty())
        assertTrue(general.layerSections.all { it.titleKey.isNotBlank() && it.mapLayers.isNotEmpty() })
        assertFalse(general.showAlphaControls)
        assertTrue(TopicSettings(MapLayerSettingsFactory.mapLayerSettings(MapTopic.PROFI)).showAlphaControls)

        // The user picks the last background map and a layer, then switches to the cycling topic.
        general.backgroundLayers.forEach { it.isSelected = false }
        general.backgroundLayers.last().isSelected = true
        // Holds each pair of section title and layer name found in VELO; a layer picked outside
        // this set would have nothing in the merged settings to keep its choice.
        val inBoth = velo.layerSections.flatMap { s -> s.mapLayers.map { s.titleKey to it.layer.name } }.toSet()
        // Takes the first general layer whose title and name pair VELO also has; first() throws if
        // the topics share none. Alpha 0.4 is chosen so that keeping it after the merge can be
        // checked.
        val picked = general.layerSections.flatMap { s -> s.mapLayers.filter { (s.titleKey to it.layer.name) in inBoth } }
            .first().apply { isSelected = true; alpha = 0.4f }
        val merged = general.merge(MapTopic.VELO)

        val veloSections = velo.layerSections.map { it.titleKey }
        assertTrue(merged.layerSections.map { it.titleKey }.containsAll(veloSections))
        assertEquals(velo.backgroundLayers.map { it.layer.name }.toSet(), merged.backgroundLayers.map { it.layer.name }.toSet())
        // Finds the kept layer by its name alone, across all merged sections, and takes the first
        // match.
        val kept = merged.layerSections.flatMap { it.mapLayers }.first { it.layer.name == picked.layer.name }
        assertTrue(kept.isSelected)
        assertEquals(0.4f, kept.alpha, 0f)
        // The merged background choice must be one of VELO's own maps or none.
        assertTrue(merged.backgroundLayers.single { it.isSelected }.layer.name in velo.backgroundLayers.map { it.layer.name } ||
            merged.backgroundLayers.none { it.isSelected })
    }
}
