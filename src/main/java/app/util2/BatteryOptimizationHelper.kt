/*
 * Helps the app get past vendor background and autostart limits. A fixed, ordered list of explicit
 * intents to vendor settings screens is built once, when the object is first used.
 * findAvailableAutostartIntent returns the first entry that the package manager can resolve.
 * showBatteryOptimizationDialog asks the user through a dialog that cannot be cancelled and
 * reports which button was pressed. The two public functions share no state apart from the intent
 * list.
 */
package app.util2

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import ch.admin.swisstopo.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object BatteryOptimizationHelper {

    // Vendor specific settings screens for autostart / background restrictions
    private val autostartIntents = run {
        // On SDK 28 and later a different Huawei startup activity class is targeted than on older
        // releases. The choice is made once, when the list is built.
        val btnActivityEntry =
            if (Build.VERSION.SDK_INT >= 28)
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            else
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"

        // Order matters: the lookup scans from front to back and returns the first entry that
        // resolves, so earlier entries win on devices that have several. The same Intent instances
        // are returned on every call, so a caller that changes one also changes what later calls
        // return.
        listOf(
            // Xiaomi
            createComponentIntent(
                "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity",
            )
                .putExtra("package_name", "ch.admin.swisstopo")
                .putExtra("package_label", "swisstopo"),

            // Xiaomi
            createComponentIntent(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity",
            ),

            // Letv
            createComponentIntent(
                "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity",
            ),

            createComponentIntent(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity",
            ),

            createComponentIntent(
                "com.huawei.systemmanager",
                btnActivityEntry,
            ),

            // ColorOS
            createComponentIntent(
                "com.coloros.oppoguardelf",
                "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity",
            ),

            // ColorOS
            createComponentIntent(
                "com.coloros.oppoguardelf",
                "com.coloros.powermanager.fuelgaue.PowerSaverModeActivity",
            ),

            // ColorOS
            createComponentIntent(
                "com.coloros.oppoguardelf",
                "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity",
            ),

            // Oppo
            Intent().setComponent(
                ComponentName(
                    "com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity",
                ),
            ),

            // Oppo
            createComponentIntent(
                "com.coloros.safecenter",
                "com.coloros.safecenter.startupapp.StartupAppListActivity",
            ),

            // Oppo
            createComponentIntent(
                "com.oppo.safe",
                "com.oppo.safe.permission.startup.StartupAppListActivity",
            ),

            createComponentIntent(
                "com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity",
            ),

            createComponentIntent(
                "com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager",
            ),

            // Vivo
            createComponentIntent(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            ),

            // Asus
            createComponentIntent(
                "com.asus.mobilemanager",
                "com.asus.mobilemanager.entry.FunctionActivity",
            ),

            // Asus
            createComponentIntent(
                "com.asus.mobilemanager",
                "com.asus.mobilemanager.autostart.AutoStartActivity",
            ),

            // HTC
            createComponentIntent(
                "com.htc.pitroad",
                "com.htc.pitroad.landingpage.activity.LandingPageActivity",
            ),

            // Samsung
            createComponentIntent(
                "com.samsung.android.lool",
                "com.samsung.android.sm.battery.ui.BatteryActivity",
            ),

            // Samsung
            createComponentIntent(
                "com.samsung.android.lool",
                "com.samsung.android.sm.ui.battery.BatteryActivity",
            ),

            createComponentIntent(
                "com.samsung.android.sm",
                "com.samsung.android.sm.ui.battery.BatteryActivity",
            ),

            createComponentIntent(
                "com.dewav.dwappmanager",
                "com.dewav.dwappmanager.memory.SmartClearupWhiteList",
            ),

            // Letv
            createComponentIntent(
                "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity",
            )
                .setData(Uri.parse("mobilemanager://function/entry/AutoStart")),

            createComponentIntent(
                "com.meizu.safe", "com.meizu.safe.security.SHOW_APPSEC",
            )
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("packageName", "ch.admin.swisstopo"),
        )
    }

    /**
     * The intent has no action, so whether it resolves depends only on that package and activity
     * being present on the device.
     */
    private fun createComponentIntent(packageName: String, activityName: String): Intent {
        return Intent().setComponent(ComponentName(packageName, activityName))
    }

    /**
     * Resolution is checked again on every call, with no caching. Returns null when none of the
     * vendor screens exist.
     */
    fun findAvailableAutostartIntent(context: Context): Intent? {
        for (intent in autostartIntents) {
            if (canResolve(context, intent)) {
                return intent
            }
        }
        return null
    }

    /**
     * A non-empty query result means the intent can be started. Any exception from the package
     * manager counts as unresolvable instead of being thrown to the caller.
     */
    private fun canResolve(context: Context, intent: Intent): Boolean {
        return try {
            val resolveInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            resolveInfoList.isNotEmpty()
        } catch (error: Exception) {
            false
        }
    }

    /**
     * The dialog cannot be cancelled by the back key or an outside tap, so the callback fires only
     * through a button: true for the positive button and false for cancel.
     */
    fun showBatteryOptimizationDialog(
        context: Context,
        onButtonClicked: (positiveButtonClicked: Boolean) -> Unit,
    ) {
        // One listener serves both buttons and tells them apart by which. The callback runs before
        // the dialog is dismissed.
        val dialogListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    onButtonClicked(true)
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    onButtonClicked(false)
                    dialog.dismiss()
                }
            }
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.android_battery_optimization_dialog_title)
            .setMessage(R.string.android_battery_optimization_dialog_text)
            .setCancelable(false)
            .setPositiveButton(R.string.android_battery_optimization_dialog_button, dialogListener)
            .setNegativeButton(R.string.cancel_button, dialogListener)
            .show()
    }
}
