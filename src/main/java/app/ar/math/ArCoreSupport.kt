/*
 * Checks whether ARCore can run on the device and whether it still has to be installed, and offers
 * to install it. checkSupport first requires OpenGL ES 3.0 or higher, then asks ArCoreApk for
 * availability and answers through one of two callbacks. checkAvailability and
 * checkInstallRequired pass their arguments to it unchanged. An install starts either behind a
 * confirm dialog or directly through ArCoreApk.
 */
package app.ar.math

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import androidx.appcompat.app.AlertDialog
import ch.admin.swisstopo.R
import com.google.ar.core.ArCoreApk

/**
 * Utility class for ArCore related functionalities
 */
object ArCoreSupport {

    /**
     * Reports installRequired as true for any supported availability other than
     * SUPPORTED_INSTALLED, such as SUPPORTED_APK_TOO_OLD. An unsupported result passes on its
     * isTransient flag. A missing ActivityManager or a GL version below 3.0 passes false. Without
     * onMaybeNotSupported, these cases give no callback at all.
     */
    fun checkSupport(
        context: Context,
        onSupported: (installRequired: Boolean) -> Unit,
        onMaybeNotSupported: ((isTransient: Boolean) -> Unit)? = null
    ) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val isOpenGlVersionRequirementFullfilled = activityManager?.let {
            // reqGlEsVersion holds the major version in the upper 16 bits, so 0x00030000 is ES
            // 3.0; a 3.1 device reports 0x00030001 and passes.
            activityManager.deviceConfigurationInfo.reqGlEsVersion >= 0x00030000
        } ?: false
        if (isOpenGlVersionRequirementFullfilled) {
            val availability = ArCoreApk.getInstance().checkAvailability(context)
            if (availability.isSupported) {
                val alreadyInstalled = availability == ArCoreApk.Availability.SUPPORTED_INSTALLED
                onSupported(!alreadyInstalled)
            } else {
                onMaybeNotSupported?.invoke(availability.isTransient)
            }
        } else {
            onMaybeNotSupported?.invoke(false)
        }
    }

    /** The same check under the names other callers use. */
    fun checkAvailability(
        context: Context,
        onSupported: (installRequired: Boolean) -> Unit,
        onMaybeNotSupported: ((isTransient: Boolean) -> Unit)? = null
    ) = checkSupport(context, onSupported, onMaybeNotSupported)

    fun checkInstallRequired(
        context: Context,
        onSupported: (installRequired: Boolean) -> Unit,
        onMaybeNotSupported: ((isTransient: Boolean) -> Unit)? = null
    ) = checkSupport(context, onSupported, onMaybeNotSupported)

    /** Asks first: the install dialog, whose confirm runs onConfirm (usually install). */
    fun requestInstall(activity: Activity, onConfirm: () -> Unit) = showInstallDialog(activity, onConfirm)

    /**
     * Resolves to the one-argument overload below, so this starts the install without showing the
     * dialog.
     */
    fun install(activity: Activity) = requestInstall(activity)

    fun isInstalled(context: Context): Boolean {
        val availability = ArCoreApk.getInstance().checkAvailability(context)
        return availability == ArCoreApk.Availability.SUPPORTED_INSTALLED
    }

    fun requestInstall(activity: Activity) {
        ArCoreApk.getInstance().requestInstall(activity, true)
    }

    /**
     * Unlike checkSupport, this and isInstalled ask ArCoreApk directly and skip the OpenGL ES
     * check.
     */
    fun isSupported(context: Context): Boolean {
        return ArCoreApk.getInstance().checkAvailability(context).isSupported
    }

    /**
     * Cancel only closes the dialog; OK runs onConfirm.
     */
    fun showInstallDialog(context: Context, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(R.string.android_arcore_install_dialog_title)
            .setMessage(R.string.android_arcore_install_dialog_message)
            .setNegativeButton(R.string.cancel_button) { _, _ -> }
            .setPositiveButton(R.string.ok) { _, _ -> onConfirm() }
            .show()
    }

}
