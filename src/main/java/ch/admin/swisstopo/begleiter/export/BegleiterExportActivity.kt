/*
 * Shows the export screen. It inflates the layout and makes the toolbar's navigation tap act as
 * back. It adds the export fragment only on a first start, because a recreated activity already
 * restores its fragment.
 */
package ch.admin.swisstopo.begleiter.export

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import app.ui2.BackAwareActivity

import ch.admin.swisstopo.R

class BegleiterExportActivity : BackAwareActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_begleiter_export)
        requireViewById<Toolbar>(R.id.html_toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, BegleiterExportFragment.newInstance()).commit()
        }
    }
}
