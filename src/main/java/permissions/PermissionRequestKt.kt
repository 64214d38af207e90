/*
 * Builds a fragment-backed request for exactly one permission, wrapped in a one-element set.
 */
package permissions

import androidx.fragment.app.Fragment

fun Fragment.createRequest(
    permission: String,
    listener: PermissionRequest.ResultListener
): PermissionRequest {
    return FragmentPermissionRequest(this, setOf(permission), listener)
}
