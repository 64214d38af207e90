package app.ui2;

import activity.HostActivity;

public abstract class BackAwareActivity extends HostActivity {
    @Override
    public void onBackPressed() {
        // Back is consumed when any visible fragment handles it; otherwise the default runs.
        if (BaseFragment.anyHandlesBack(getSupportFragmentManager().getFragments())) {
            return;
        }
        super.onBackPressed();
    }
}
