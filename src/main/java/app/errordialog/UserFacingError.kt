/*
 * Defines the errors the UI can show as sealed, parcelable variants, each fixing string resources
 * for title, optional description and action label, plus an optional error code. Being Parcelable
 * lets ErrorDialogFragment carry one in its arguments bundle.
 */
package app.errordialog

import android.os.Parcelable
import ch.admin.swisstopo.R
import kotlinx.parcelize.Parcelize

/**
 * The UserFacingError object allows to define and return errors to the UI layer to be displayed to the user
 */
@Parcelize
sealed class UserFacingError private constructor(
    val title: Int,
    val description: Int? = null,
    val errorCode: String? = null,
    val actionLabel: Int? = null,
    val cancelLabel: Int = R.string.cancel_button,
) : Parcelable {

    /**
     * It has no actionLabel, so the dialog offers only cancel.
     */
    data object UnrecoverableError : UserFacingError(
        title = R.string.unexpected_error_title,
        description = R.string.try_again,
    )

    /**
     * The code becomes errorCode and is shown under the description.
     */
    data class ShareLinkServerError(
        val code: String,
    ) : UserFacingError(
        title = R.string.share_tour_with_link_server_error_title,
        description = R.string.share_tour_with_link_server_error_message,
        errorCode = code,
        actionLabel = R.string.try_again,
    )

    data object ShareLinkConnectionError : UserFacingError(
        title = R.string.search_no_internet_title,
        description = R.string.share_tour_with_link_network_error_message,
        actionLabel = R.string.try_again,
    )

    /**
     * Shares its title and action with ShareLinkConnectionError, and only the description differs.
     */
    data object ShareLinkImportConnectionError : UserFacingError(
        title = R.string.search_no_internet_title,
        description = R.string.error_loading_data_network_retry,
        actionLabel = R.string.try_again,
    )
}
