/*
 * Backs a PermissionRequest with a fragment, which supplies the context, the rationale check and a
 * multiple-permissions launcher whose result is folded into one granted flag.
 */
package permissions

import android.content.Context

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

class FragmentPermissionRequest(
    private val fragment: Fragment,
    permissions: Set<String>,
    listener: PermissionRequest.ResultListener
): PermissionRequest(
    permissions = permissions,
    listener = listener
) {
    override val context: Context
        get() = fragment.requireContext()

    /**
     * Registered while this object is constructed, so it must be built early in the fragment's
     * lifecycle.
     */
    override val launcher: ActivityResultLauncher<Array<String>> = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { handleResult(it) }

    override fun shouldShowRationale(permission: String): Boolean {
        return fragment.shouldShowRequestPermissionRationale(permission)
    }

    private fun handleResult(results: Map<String,Boolean>) {
        // An empty map counts as granted. Otherwise a single false, as in {CAMERA=true,
        // RECORD_AUDIO=false}, denies the whole request.
        val isGranted = if(results.isEmpty()) {
            true
        } else {
            results.all {  it.value }
        }
        onPermissionResult(isGranted)
    }
}
