package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The program's start under Robolectric, its host here (see README): Robolectric creates the
 * Application that the manifest names and runs its onCreate; this takes the launcher activity, and
 * each activity it hands on to, to RESUMED and prints what the screen shows.
 *
 * Run: mvn -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class ProgramStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application ${app.javaClass.name}: onCreate ran")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("The manifest names no launcher activity")
        var intent = launch
        repeat(MAX_HAND_ONS) {
            val name = intent.component!!.className
            val activityClass = try {
                Class.forName(name).asSubclass(Activity::class.java)
            } catch (e: ClassNotFoundException) {
                println("$name is not in the build yet: the start stops after the Application.")
                return
            }
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            println("Activity ${activity.javaClass.name}: resumed${if (activity.isFinishing) ", finishing" else ""}")
            texts(activity.window.decorView).forEach { println("  text: $it") }
            intent = shadowOf(activity).nextStartedActivity ?: return
            println("  hands on to ${intent.component?.className}")
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        const val MAX_HAND_ONS = 4
    }
}
