/*
 * Submission status, where all defaults together mean idle.
 */
package revisions.report

data class RevisionReportViewState(
    val isLoading: Boolean = false,
    val isFinished: Boolean = false,
    val exception: Exception? = null
)
