/*
 * Hosts ShareFragment for the tour ID passed in the intent extras, and closes right away when the
 * intent carries no extras.
 */
package ch.admin.swisstopo.smartstory

import android.os.Bundle
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.R

class ShareActivity : BackAwareActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share)
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Pull the tour ID from the intent
            val tourId = intent.extras?.getLong("ARG_TOUR_ID") ?: run {
                finish()
                return
            }
            // Create the fragment and add it to the activity
            val fragmentList = supportFragmentManager.beginTransaction()
            fragmentList.add(
                R.id.fragment_container,
                ShareFragment.newInstance(tourId),
                ShareFragment.tag
            )
            fragmentList.commit()
        }
    }

}
