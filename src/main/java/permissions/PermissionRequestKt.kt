package permissions

import host.OwnerFragment

/**
 * Wraps one permission; nothing is launched until request() is called.
 */
fun OwnerFragment.createRequest(
    permission: String,
    listener: PermissionRequest.ResultListener
): PermissionRequest {
    return FragmentPermissionRequest(this, setOf(permission), listener)
}
