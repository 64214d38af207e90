/*
 * Moves the tab indicator by fading it rather than sliding it. Below an offset of 0.5 it sits
 * under the start tab and from 0.5 on under the end tab, and only its horizontal bounds and alpha
 * change.
 */
package app.ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.Interpolation;

public class FadeTabIndicator extends TabIndicatorInterpolator {

    @Override
    public void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float v, Drawable indicator) {
        RectF titleBounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, (v < 0.5f) ? startTitle : endTitle);
        float alpha = (v < 0.5f)
                ? Interpolation.lerpInRange(1, 0, 0, 0.5f, v)
                : Interpolation.lerpInRange(0, 1, 0.5f, 1, v);
        indicator.setBounds(
                (int) titleBounds.left,
                indicator.getBounds().top,
                (int) titleBounds.right,
                indicator.getBounds().bottom);
        // The alpha fraction is multiplied by 255 to fit the drawable's 0 to 255 alpha scale.
        indicator.setAlpha((int) (alpha * 255));
    }
}
