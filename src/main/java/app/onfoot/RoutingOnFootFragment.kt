/*
 * Fragment of the routing sheet's on-foot tab that renders its content in Compose. Each new set of
 * routing points is turned into two Locations; a current-location point waits for a GPS fix. The
 * two Locations go to OnFootRoutingViewModel, which loads the footpath. That view model's
 * tourDetail state is collected twice: once to pass its data (null unless loaded) to the shared
 * RoutingViewModel, and once by the Compose UI, which shows a spinner, an error with retry, or the
 * formatted distance.
 */
package app.onfoot

import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import app.extensions.toEpsg4326Coord
import app.location2.GpsViewModel
import app.retrofit.cron.ResourceState
import app.storage.AppPreferences
import app.theme.AppTheme
import app.ui.binding.ComposeRootBinding
import app.ui2.BaseFragment
import app.util.collectWhenStarted
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDetail
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import routing.RoutingViewModel
import routing.publictransport.RoutingPoint

/**
 * "On foot" tab of the routing sheet (the tab itself shows the walking duration): loads the
 * footpath between the sheet's start and destination, shows its distance, and hands the route to the routing sheet (whose
 * button saves it as a tour).
 */
class RoutingOnFootFragment : BaseFragment(R.layout.fragment_compose_view) {

    companion object {
        fun newInstance() = RoutingOnFootFragment()
    }

    private var binding: ComposeRootBinding? = null

    /**
     * This view model is scoped to this fragment, so it lives as long as the tab does.
     */
    private val viewModel: OnFootRoutingViewModel by viewModels()
    /**
     * It is scoped to the activity, so the GPS state is shared with the activity's other screens.
     */
    private val locationViewModel: GpsViewModel by activityViewModels()
    /**
     * It is owned by the parent fragment, so this tab shares the sheet's RoutingViewModel. If the
     * fragment is not nested in a parent fragment, requireParentFragment throws.
     */
    private val routingViewModel: RoutingViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is held only while the view exists and is cleared again in onDestroyView.
        binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))

        // A new start or destination loads the footpath again.
        viewLifecycleOwner.collectWhenStarted(routingViewModel.routingPoints) { points ->
            val destination = points.destination ?: return@collectWhenStarted
            // For CurrentLocation this may suspend until the first fix, so the footpath load
            // starts only after both ends are known.
            val from = locationOf(points.start)
            val to = locationOf(destination)
            viewModel.loadFootpath(from, to)
        }
        // The loaded route is the one the routing sheet saves as a tour.
        viewLifecycleOwner.collectWhenStarted(viewModel.tourDetail) { state ->
            routingViewModel.setTourDetail(state.getDataOrNull())
        }

        // setContent is called once; from then on, Compose redraws from the collected state.
        binding?.composeView?.setContent {
            AppTheme {
                // collectAsState recomposes the content on every new ResourceState of tourDetail.
                OnFootContent(viewModel.tourDetail.collectAsState().value)
            }
        }
    }

    /** A custom point's WGS84 position, or the device position (waits for the first fix). */
    private suspend fun locationOf(point: RoutingPoint): Location = when (point) {
        // The last known value is used right away. If there is none, the collector suspends until
        // the LiveData emits its first non-null Location.
        RoutingPoint.CurrentLocation -> locationViewModel.location.value
            ?: locationViewModel.location.asFlow().filterNotNull().first()

        is RoutingPoint.Custom -> point.coordinate.toEpsg4326Coord().let { coord ->
            // EPSG:4326 coordinates hold longitude in x and latitude in y.
            Location("custom").apply {
                latitude = coord.y
                longitude = coord.x
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to stop it holding the
        // destroyed view.
        binding = null
    }
}

@Composable
private fun OnFootContent(state: ResourceState<TourDetail>) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each ResourceState case draws its own content: a centred spinner, an error text with a
        // retry button, or the route's distance.
        when (state) {
            is ResourceState.Loading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }

            is ResourceState.Error -> {
                Text(stringResource(R.string.routing_footpath_error))
                // The error state carries its own retry action, which runs the failed load again.
                TextButton(onClick = state.retry) { Text(stringResource(R.string.routing_retry)) }
            }

            is ResourceState.Result -> {
                val context = LocalContext.current
                val tour = state.data
                // The metric setting is read during composition and is not observed, so a changed
                // setting shows only when this content recomposes.
                Text(
                    UnitFormatter.formatDistanceAuto(
                        context,
                        tour.distance,
                        AppPreferences.getInstance(context).isMetricMode
                    )
                )
            }
        }
    }
}
