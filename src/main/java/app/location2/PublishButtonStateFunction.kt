package app.location2

import io.ralmetra.gps.shared.gps.GpsMode
import yg.n_2

/**
 * Bound reference to GpsViewModel.publishButtonState with one argument; the name and JVM signature
 * strings must match it.
 */
class PublishButtonStateFunction(viewModel: GpsViewModel) :
    n_2(
        1,
        viewModel,
        GpsViewModel::class.java,
        "publishButtonState",
        "publishButtonState(Lio/ralmetra/gps/shared/gps/GpsMode;)V",
        0,
    ), Function1<GpsMode, Unit> {
    override fun invoke(mode: GpsMode) {
        publishGpsMode(mode)
    }

    fun publishGpsMode(mode: GpsMode) {
        (b as GpsViewModel).publishButtonState(mode)
    }
}
