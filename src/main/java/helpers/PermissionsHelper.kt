/*
 * Reports whether the app holds location permission and asks the system for it. The answer to a
 * request comes back to the activity's permission callback, tagged with REQUEST_LOCATION.
 */
package helpers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Location permission: the granted state and the request. */
object PermissionsHelper {

    const val REQUEST_LOCATION = 42

    /**
     * A grant of either fine or coarse location counts as FOREGROUND, so a user who allowed only
     * approximate location still reads as granted. The result is NONE only when both are denied.
     */
    fun locationState(context: Context): PermissionResult {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        return if (fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED) {
            PermissionResult.FOREGROUND
        } else {
            PermissionResult.NONE
        }
    }

    /**
     * Asks for fine and coarse location in one request, so the user can choose approximate
     * location. The activity gets the result with REQUEST_LOCATION as its request code.
     */
    fun requestLocation(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_LOCATION,
        )
    }
}
