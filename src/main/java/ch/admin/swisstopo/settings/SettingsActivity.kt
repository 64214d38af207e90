/*
 * Hosts the settings screen: it makes the status and navigation bar icons dark for a light
 * background, inflates the settings layout, and on a fresh start places a tagged SettingsFragment
 * in the fragment container.
 */
package ch.admin.swisstopo.settings

import android.os.Bundle
import androidx.core.view.WindowCompat
import ch.admin.swisstopo.R
import app.ui2.BackAwareActivity

class SettingsActivity : BackAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // make status bar text/icons black
            isAppearanceLightStatusBars = true
            // make navigation bar icons dark
            isAppearanceLightNavigationBars = true
        }
        setContentView(R.layout.activity_settings)

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    SettingsFragment.createInstance(),
                    SettingsFragment.getTag()
                )
                .commit()
        }
    }
}
