/*
 * Acts as a bound reference to GpsViewModel.publishButtonState: the view model is held as the
 * receiver, and each invoke casts it back and passes the GpsMode on.
 */
package app.location2

import io.ralmetra.gps.shared.gps.GpsMode
import kotlin.jvm.internal.FunctionReferenceImpl

class PublishButtonStateFunction(viewModel: GpsViewModel) :
    FunctionReferenceImpl(
        1,
        viewModel,
        GpsViewModel::class.java,
        "publishButtonState",
        "publishButtonState(Lio/ralmetra/gps/shared/gps/GpsMode;)V",
        0,
    ), Function1<GpsMode, Any?> {
    override fun invoke(mode: GpsMode) {
        publishGpsMode(mode)
    }

    fun publishGpsMode(mode: GpsMode) {
        (receiver as GpsViewModel).publishButtonState(mode)
    }
}
