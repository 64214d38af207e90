package home

import android.content.DialogInterface
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourOverview
import app.tours.items.TourOverviewItem
import ch.admin.swisstopo.net.BackendErrorException
import swipe.SwipeCallback
import kotlinx.coroutines.flow.FlowCollector

class HomeBottomSheetFragment {

    private fun showSearchError(
        errorCause: Exception?,
        searchServiceErrorLayout: View,
        tryAgainLaterTextView: TextView,
        tryAgainLaterButton: View,
    ) {
        // The error layout is hidden when there is no error, but the message text and retry button
        // are still updated.
        searchServiceErrorLayout.visibility = if (errorCause == null) View.GONE else View.VISIBLE
        val serverException = errorCause as? BackendErrorException
        // A blank message from the backend counts as missing and falls back to the generic
        // loading-failed text.
        val errorMessage = serverException?.errorResponse?.errorMessage?.takeIf { it.isNotBlank() }
        tryAgainLaterTextView.text = errorMessage ?: getString(R.string.loading_failed)
        // Retry shows for customer-facing backend errors and for any non-backend error. It is
        // hidden for other backend errors.
        when {
            serverException?.errorResponse?.isCustomerFacing == true -> tryAgainLaterButton.visibility = View.VISIBLE
            serverException != null -> tryAgainLaterButton.visibility = View.GONE
            else -> tryAgainLaterButton.visibility = View.VISIBLE
        }
    }

    private inner class ToursCollector(
        private val noToursLayout: LinearLayout,
        private val showNoToursOverviewButton: ImageButton,
        private val recyclerView: RecyclerView,
    ) : FlowCollector<List<TourOverview>> {

        override suspend fun emit(tours: List<TourOverview>) {
            if (tours.isEmpty()) {
                noToursLayout.visibility = View.VISIBLE
                toursAdapter.submitItems(emptyList())
                showNoToursOverviewButton.visibility = View.GONE
            } else {
                noToursLayout.visibility = View.GONE
                showNoToursOverviewButton.visibility = View.VISIBLE
                // Only the first three tours are listed. Items are built without a second value.
                toursAdapter.submitItems(tours.take(3).map { TourOverviewItem(it, null) })
                ItemTouchHelper(
                    SwipeCallback(TourSwipeCallback(), recyclerView),
                ).attachToRecyclerView(recyclerView)
            }
            // "Show all" appears only when there are more than three tours. It stays hidden for an
            // empty list.
            showAllTours.visibility = if (tours.size > 3) View.VISIBLE else View.GONE
        }

        private inner class TourSwipeCallback : SwipeCallback.OnSwipeListener {

            override fun onSwipedStart(adapterPosition: Int) {
                super.onSwipedStart(adapterPosition)
                // Rebinding the swiped row brings it back into view. The tour is removed only if
                // the dialog is confirmed.
                toursAdapter.notifyItemChanged(adapterPosition)
                val item = toursAdapter.getItem(adapterPosition)
                if (item is TourOverviewItem) {
                    // Items without a tour are ignored, and no dialog is shown.
                    val tourOverview = item.tour ?: return
                    AlertDialog.Builder(requireContext())
                        .setMessage(
                            getString(R.string.delete_tour_confirmation_alert_message).replace(
                                "{TOUR}",
                                tourOverview.title,
                            ),
                        )
                        .setPositiveButton(
                            R.string.delete_tour_confirmation_delete_button,
                        ) { dialog, _ ->
                            // delete the respective tour
                            onDeleteConfirmed(tourOverview, dialog)
                        }
                        .setNegativeButton(
                            R.string.delete_tour_confirmation_cancel_button,
                        ) { dialog, _ ->
                            // cancel deletion
                            onCancelConfirmed(dialog)
                        }.show()
                }
            }

            private fun onDeleteConfirmed(tourOverview: TourOverview, dialog: DialogInterface) {
                tourViewModel.delete(tourOverview.id)
            }

            private fun onCancelConfirmed(dialog: DialogInterface) {
            }
        }
    }
}
