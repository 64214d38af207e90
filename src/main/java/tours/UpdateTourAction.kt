/*
 * Publishes a new tour detail built from the tour. The tour is merged into the current detail, or
 * saved through the repository when upload is true.
 */
package tours

import app.mapping.applyTour
import ch.admin.swisstopo.app.shared.database.TourDetail
import io.ralmetra.garrovan.garrovan.GarroVanTour

internal suspend fun updateTourAction(upload: Boolean, viewModel: ToursViewModel, tour: GarroVanTour) {
    val tourDetail = if (!upload) {
        // With no current detail, nothing is published.
        viewModel.tourDetail.value?.applyTour(tour) ?: return
    } else {
        viewModel.repository.saveGarroVanTour(tour)
    }
    viewModel.mutableTourDetail.value = tourDetail
}
