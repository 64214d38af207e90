package app.extensions

import android.content.Context
import android.content.res.Configuration
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.core.content.ContextCompat

fun Context.isLandscape() =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Vibrates the device based on the specified intensity.
 *
 * The vibration lasts 100 ms; its amplitude is ten times the intensity.
 *
 * @param intensity The intensity of the vibration.
 */
fun Context.vibrate(intensity: Int) {
    val duration = 100L
    // createOneShot rejects amplitudes outside 1..255, so intensity must stay within 1..25, e.g.
    // 25 gives 250.
    val vibration = intensity * 10

    // Without a vibrator service this does nothing.
    ContextCompat.getSystemService(this, Vibrator::class.java)?.apply {
        vibrate(
            VibrationEffect.createOneShot(
                duration,
                vibration
            )
        )
    }
}
