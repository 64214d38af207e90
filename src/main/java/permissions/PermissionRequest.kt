/*
 * Runs a runtime permission request for a fixed set of permissions and reports one granted flag to
 * a ResultListener. request() answers at once when every permission is held. Otherwise it launches
 * the system dialog through the subclass's launcher, or sends the user to settings when the API
 * level is too low. The subclass passes the dialog's outcome back through onPermissionResult,
 * which may also route to settings.
 */
package permissions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import app.util.hasPermission

import androidx.activity.result.ActivityResultLauncher

abstract class PermissionRequest(
    private val permissions: Set<String>,
    private val listener: ResultListener,
) {
    protected abstract val context: Context

    abstract fun shouldShowRationale(permission: String): Boolean

    protected abstract val launcher: ActivityResultLauncher<Array<String>>

    fun request() {
        if (areAllGranted()) {
            listener.onResult(true)
        } else if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            permissions.any { permission ->
                permission == Manifest.permission.ACCESS_FINE_LOCATION
            }
        ) {
            // plus returns a new set, so COARSE_LOCATION is asked for alongside FINE_LOCATION.
            // areAllGranted and the rationale check still see only the original set.
            launcher.launch(
                permissions
                    .plus(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .toTypedArray(),
            )
        } else if (Build.VERSION.SDK_INT >= requiredApiLevel) {
            launcher.launch(permissions.toTypedArray())
        } else {
            // Reached when requiredApiLevel is above the device's level. For example,
            // POST_NOTIFICATIONS on API 32 needs 33, so no dialog is launched.
            listener.openSettings(buildSettingsIntent())
        }
    }

    protected fun onPermissionResult(isGranted: Boolean) {
        listener.onResult(isGranted)
        // Without a rationale to show, only the app settings can still grant the permission.
        if (!isGranted && !permissions.any { permission -> shouldShowRationale(permission) }) {
            listener.openSettings(buildSettingsIntent())
        }
    }

    private fun buildSettingsIntent(): Intent =
        when {
            // first() throws on an empty set, and only the first entry decides between
            // notification settings and app details.
            permissions.first() == Manifest.permission.POST_NOTIFICATIONS ->
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                }
            else ->
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    data = Uri.parse("package:${context.packageName}")
                }
        }

    fun areAllGranted(): Boolean = permissions.all { context.hasPermission(it) }

    /**
     * Lowest API level at which the dialog is launched: 33 for media and notification permissions,
     * 31 for Bluetooth ones, otherwise BASE (1), which every device meets.
     */
    private val requiredApiLevel: Int
        get() =
            when {
                setOf(
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.POST_NOTIFICATIONS,
                ).any { it in permissions } -> Build.VERSION_CODES.TIRAMISU

                setOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT,
                ).any { it in permissions } -> Build.VERSION_CODES.S

                else -> Build.VERSION_CODES.BASE
            }

    interface ResultListener {
        fun onResult(isGranted: Boolean)

        fun openSettings(intent: Intent)
    }
}
