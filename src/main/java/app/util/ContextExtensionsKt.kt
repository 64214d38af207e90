package app.util

import android.content.Context
import android.content.pm.PackageManager
import c4.a_2

/**
 * True only for PackageManager.PERMISSION_GRANTED; any other result counts as not granted.
 */
fun Context.hasPermission(permission: String) =
    a_2.a(this, permission) == PackageManager.PERMISSION_GRANTED
