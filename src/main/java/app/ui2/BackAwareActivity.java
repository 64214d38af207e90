/*
 * Lets visible child fragments claim the back press through BaseFragment.anyHandlesBack before the
 * default back handling runs.
 */
package app.ui2;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BackAwareActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        if (BaseFragment.anyHandlesBack(getSupportFragmentManager().getFragments())) {
            return;
        }
        super.onBackPressed();
    }
}
