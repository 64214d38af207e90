package ch.admin.swisstopo.augmentedreality

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ar.math.ArMode
import app.prilania.TextureType
import app.ui.binding.ActivityArBinding
import app.ui2.BackAwareActivity
import ar.ArViewModel
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.augmentedreality.view.AltitudeLabelView
import ch.admin.swisstopo.augmentedreality.view.ArMiniMapGroup
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate as LegacyLv95Coordinate
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

/**
 * Hosts the AR, VR and 3D view (ArFragmentOpenGl) in activity_ar, loads the tour to show and opens
 * the POI sheet for the POI picked in the view.
 */
class ArActivity : BackAwareActivity() {

    private val arViewModel: ArViewModel by viewModels()

    /**
     * Where and how the view opens: the position (LV95) and altitude of the viewer, the initial
     * heading in degrees, the mode, the terrain texture, and the tour to draw.
     */
    @Parcelize
    class ArActivityArguments(
        val coordinate: Lv95Coordinate?,
        val altitude: Double,
        val mode: ArMode,
        val textureType: TextureType,
        val tourDatabaseId: Long?,
        val headingDeg: Double,
        val mapTopic: MapTopic?,
    ) : Parcelable {

        constructor(coordinate: Lv95Coordinate, height: Double, mode: ArMode, textureType: TextureType) :
            this(coordinate, height, mode, textureType, null, 0.0, null)

        constructor(coordinate: LegacyLv95Coordinate, height: Double, mode: ArMode, textureType: TextureType) :
            this(Lv95Coordinate.fromLegacy(coordinate), height, mode, textureType, null, 0.0, null)

        constructor(
            lv95Coordinate: Lv95Coordinate,
            altitude: Double,
            arMode: ArMode,
            selectedTextureType: TextureType,
            tourDatabaseId: Long? = null,
        ) : this(lv95Coordinate, altitude, arMode, selectedTextureType, tourDatabaseId, 0.0, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityArBinding.inflate(layoutInflater)
        setContentView(binding.root)

        @Suppress("DEPRECATION")
        val arguments = intent.getParcelableExtra<ArActivityArguments>(EXTRA_ARGUMENTS)
        val coordinate = arguments?.coordinate
        if (arguments == null || coordinate == null) {
            finish()
            return
        }
        arguments.tourDatabaseId?.let { arViewModel.loadTour(it) }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    binding.arFragmentContainer.id,
                    ArFragmentOpenGl.newInstance(
                        coordinate.e.toFloat(),
                        coordinate.n.toFloat(),
                        arguments.altitude.toFloat(),
                        arguments.headingDeg.toFloat(),
                        arguments.mode,
                        arguments.textureType,
                        arguments.tourDatabaseId,
                    )
                )
                .commit()
        }

        // The controls over the view: the minimap follows the viewer's position and the mesh
        // heading, the altitude label the viewer's altitude.
        layoutInflater.inflate(R.layout.view_ar_controls, binding.arControlsContentContainer, true)
        val miniMap = binding.arControlsContentContainer.requireViewById<ArMiniMapGroup>(R.id.ar_mini_map)
        val altitudeLabel = binding.arControlsContentContainer.requireViewById<AltitudeLabelView>(R.id.ar_altitude_label)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { arViewModel.position.collect { miniMap.setMiniMapPosition(it) } }
                launch { arViewModel.meshAngleHorizontal.collect { miniMap.setMiniMapAngle(it) } }
            }
        }
        arViewModel.altitudeData.observe(this) { altitude ->
            altitudeLabel.updateLabel(getString(R.string.ar_altitude_label_format, altitude.altitudeMeters), altitude.altitudeRangePercentage)
        }

        // A picked POI opens its sheet; the distance is measured from the viewer's position.
        arViewModel.selectedPoi.observe(this) { poi ->
            if (poi != null) {
                ArPoiDetailSheet.newInstance(coordinate).show(supportFragmentManager, backstackOnlyIfNotEqual = true)
            }
        }
    }

    companion object {
        private const val EXTRA_ARGUMENTS = "EXTRA_AR_ARGUMENTS"

        fun createIntent(context: Context, arguments: ArActivityArguments): Intent =
            Intent(context, ArActivity::class.java).putExtra(EXTRA_ARGUMENTS, arguments)

        fun getIntent(context: Context, arguments: ArActivityArguments): Intent = createIntent(context, arguments)

        /**
         * The argument forms of the map screen and the POI sheet: a viewer position and altitude,
         * or (3D view) a hover point with its height above the terrain and the map heading.
         */
        fun Arguments(
            coordinate: Lv95Coordinate? = null,
            altitude: Double = 0.0,
            mode: ArMode = ArMode.AR,
            textureType: TextureType = TextureType.LUFTBILD,
            tourDatabaseId: Long? = null,
            arHover: Lv95Coordinate? = null,
            arHoverHeight: Double? = null,
            arHoverAngle: Double? = null,
            arMode: ArMode? = null,
            mapTopic: MapTopic? = null,
        ): ArActivityArguments = ArActivityArguments(
            arHover ?: coordinate,
            arHoverHeight ?: altitude,
            arMode ?: mode,
            textureType,
            tourDatabaseId,
            arHoverAngle ?: 0.0,
            mapTopic,
        )
    }
}
