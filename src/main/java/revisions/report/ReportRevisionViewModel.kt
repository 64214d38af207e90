/*
 * Keeps a revision report's description, email and attachment as separate state flows, merges them
 * into a form state that decides whether submitting is allowed, and sends the report through the
 * revision service. Description and email are mirrored into the saved state handle so they survive
 * process recreation, while attachments start empty each time. Submission progress and its outcome
 * are published through viewState. Submitting again or cancelling stops the job already running.
 */
package revisions.report

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import revisions.RevisionService
import java.io.File

class ReportRevisionViewModel(
    application: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    companion object

    private val repository = RevisionService.getInstance(application.applicationContext)

    private var submitJob: Job? = null

    /**
     * Restored values seed the flows, so restored text is validated again at once.
     */
    private val descriptionState = MutableStateFlow(savedStateHandle.get<String>("STATE_DESCRIPTION") ?: "")
    private val emailState = MutableStateFlow(savedStateHandle.get<String>("STATE_EMAIL") ?: "")
    private val attachmentsState = MutableStateFlow<List<File>>(listOf())

    /**
     * The flow stays active for 5 s after the last collector leaves, and starts from the defaults,
     * where submit is disabled.
     */
    val formState = combine(descriptionState, emailState, attachmentsState) { description, email, attachments ->
        val isEmailValid = email.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(email).matches()
        // A description of only spaces keeps submit disabled even with a valid email.
        val isSubmitEnabled = isEmailValid && description.isNotBlank()
        RevisionReportFormState(isEmailValid, isSubmitEnabled, attachments)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), RevisionReportFormState())

    val viewState = MutableLiveData<RevisionReportViewState>()

    fun setDescription(description: String) {
        descriptionState.value = description
        savedStateHandle["STATE_DESCRIPTION"] = descriptionState.value
    }

    fun setEmail(email: String) {
        emailState.value = email
        savedStateHandle["STATE_EMAIL"] = emailState.value
    }

    fun setAttachment(file: File) {
        // This replaces any earlier file, so the list never holds more than one.
        attachmentsState.value = listOf(file)
    }

    fun clearAttachments(file: File) {
        attachmentsState.value = listOf()
    }

    fun cancelSubmission() {
        submitJob?.cancel()
        // All other fields stay at their defaults, which resets the view to idle.
        viewState.value = RevisionReportViewState(isFinished = false)
    }

    fun submitForm(lv95Coords: List<Lv95Coordinate>, scale: Float) {
        // Only the newest submission may write to viewState.
        submitJob?.cancel()
        submitJob = viewModelScope.launch {
            try {
                viewState.value = RevisionReportViewState(isLoading = true)
                val response = repository.reportRevision(
                    ArrayList(lv95Coords),
                    scale,
                    descriptionState.value,
                    emailState.value,
                    attachmentsState.value
                )
                // A null response and an unsuccessful one both take the error branch, where the
                // message may be null.
                if (response?.success == true) {
                    viewState.value = RevisionReportViewState(isFinished = true)
                } else {
                    val message = response?.error?.message
                    viewState.value = RevisionReportViewState(exception = IllegalStateException(message))
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation from being reported as a failure by the catch
                // below.
                throw e
            } catch (e: Exception) {
                viewState.value = RevisionReportViewState(exception = e)
            }
        }
    }
}
