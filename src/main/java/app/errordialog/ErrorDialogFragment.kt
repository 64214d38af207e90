/*
 * Shows a UserFacingError as an AlertDialog whose body is a Compose layout. newInstance stores the
 * error in the arguments bundle. onCreateDialog reads it back into userFacingError before building
 * the view, so Content finds it set. The optional action button dismisses the dialog and then
 * hands the error to the listener given through setListener. The cancel button only dismisses.
 */
package app.errordialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.theme.AppTypography
import app.theme.withBlue
import app.theme.withCenter
import app.theme.withGrey
import app.ui.transit.PrimaryButton
import app.ui.transit.TertiaryButton
import ch.admin.swisstopo.R
import androidx.fragment.app.DialogFragment

class ErrorDialogFragment : DialogFragment() {

    private var listener: ErrorDialogListener? = null
    /**
     * Assigned only in onCreateDialog, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userFacingError: UserFacingError

    fun setListener(listener: ErrorDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A fragment built without newInstance, or under another key, has no argument here and
        // fails at once.
        userFacingError =
            arguments?.getParcelable<UserFacingError>(getArgumentKey()) ?: throw IllegalStateException("ErrorDialogFragment requires a ErrorDialogConfiguration")

        return AlertDialog.Builder(activity ?: throw IllegalStateException("Activity cannot be null"))
            .apply {
                val view = requireActivity().layoutInflater.inflate(R.layout.fragment_compose_view, null).apply {
                    // The non-null assertion requires fragment_compose_view to contain a
                    // ComposeView with id composeContent.
                    findViewById<ComposeView>(R.id.composeContent)!!.setContent {
                        AppTheme {
                            Content()
                        }
                    }
                }
                setView(view)
            }
            .create()
    }

    @Composable
    private fun Content() {
        // The order is the title, then the description and error code when present, a 24 dp gap,
        // the optional action button, and the cancel button last.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .background(Color.White, RoundedCornerShape(20.dp)),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(userFacingError.title),
                style = AppTypography.getSubtitle().withBlue().withCenter(),
            )
            userFacingError.description?.let { descriptionRes ->
                Text(
                    text = stringResource(descriptionRes),
                    modifier = Modifier.padding(top = SPACING_DP.dp),
                    style = AppTypography.getTitle2().withCenter(),
                )
            }
            // Unlike the other fields, the error code is a plain string shown verbatim, such as
            // the code of ShareLinkServerError.
            userFacingError.errorCode?.let { errorCode ->
                Text(
                    text = errorCode,
                    modifier = Modifier.padding(top = SPACING_DP.dp),
                    style = AppTypography.getSmall().withGrey(),
                )
            }
            Spacer(modifier = Modifier.height(24.dp))

            // The action button and its spacer appear only when actionLabel is set.
            // UnrecoverableError has none, so only the cancel button shows.
            userFacingError.actionLabel?.let { actionLabelRes ->
                PrimaryButton(text = stringResource(actionLabelRes), onClick = ::onActionButtonClicked)
                Spacer(modifier = Modifier.height(SPACING_DP.dp))
            }
            // Always shown. Its label falls back to R.string.cancel_button unless a variant
            // overrides it.
            TertiaryButton(
                text = stringResource(userFacingError.cancelLabel),
                textStyle = AppTypography.getButton(),
                onClick = ::onDismissClicked,
            )
        }
    }

    /**
     * Dismisses before calling the listener, which receives this fragment and the error that was
     * shown.
     */
    private fun onActionButtonClicked() {
        dismiss()
        // Throws when no listener is set. dismiss() has already run by then, so it happens either way.
        listener?.onActionClicked(this, userFacingError)
            ?: throw IllegalStateException("ErrorDialogFragment has action button but no ErrorDialogListener set. Please call setListener() before showing the dialog.")
    }

    private fun onDismissClicked() {
        dismiss()
    }

    /**
     * The caller implements this to react to the action button, and only onActionButtonClicked
     * invokes it.
     */
    interface ErrorDialogListener {
        fun onActionClicked(dialog: DialogFragment, userFacingError: UserFacingError)
    }

    companion object {
        /**
         * Inside the companion, this refers to the companion object, so the tag is the companion's
         * class name.
         */
        private val TAG = this::class.java.name
        private const val ARG_ERROR = "error_dialog_configuration"
        /**
         * Gap in dp between the title, description, error code and buttons.
         */
        private const val SPACING_DP = 8
        fun getTagName() = TAG
        fun getArgumentKey() = ARG_ERROR

        /**
         * Preferred way to create the dialog, because onCreateDialog needs the argument that this bundle
         * supplies.
         */
        fun newInstance(userFacingError: UserFacingError): ErrorDialogFragment {
            return ErrorDialogFragment().apply {
                setArguments(Bundle().apply {
                    putParcelable(getArgumentKey(), userFacingError)
                })
            }
        }
    }
}
