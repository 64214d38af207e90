/*
 * Snapshot of the report form's validity and its current attachments.
 */
package revisions.report

import java.io.File

data class RevisionReportFormState constructor(
    val isEmailValid: Boolean = true,
    val isSubmitEnabled: Boolean = false,
    val attachements: List<File> = emptyList()
)
