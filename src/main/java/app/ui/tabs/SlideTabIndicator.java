/*
 * Slides the tab indicator between two tabs by interpolating its left and right edges with
 * different easings, so it stretches and then shrinks as it moves. The vertical bounds are kept as
 * they are.
 */
package app.ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.Interpolation;

public class SlideTabIndicator extends TabIndicatorInterpolator {

    /**
     * Maps 0 to 0 and 1 to 1 and starts slowly: at 0.5 it gives about 0.29.
     */
    public static float easeIn(float input) {
        return (float) (1 - Math.cos((input * Math.PI) / 2d));
    }

    /**
     * Maps 0 to 0 and 1 to 1 and starts quickly: at 0.5 it gives about 0.71.
     */
    public static float easeOut(float input) {
        return (float) Math.sin((input * Math.PI) / 2d);
    }

    @Override
    public void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float v, Drawable indicator) {
        RectF titleStartBounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, startTitle);
        RectF titleEndBounds = TabIndicatorInterpolator.calculateIndicatorWidthForTab(tabLayout, endTitle);
        float leftFraction;
        float rightFraction;
        // The edge on the side the indicator moves toward uses easeOut and so runs ahead of the
        // trailing edge, which uses easeIn.
        if (titleStartBounds.left < titleEndBounds.left) {
            // right direction
            leftFraction = easeIn(v);
            rightFraction = easeOut(v);
        } else {
            // left direction
            leftFraction = easeOut(v);
            rightFraction = easeIn(v);
        }
        indicator.setBounds(
                Interpolation.lerp((int) titleStartBounds.left, (int) titleEndBounds.left, leftFraction),
                indicator.getBounds().top,
                Interpolation.lerp((int) titleStartBounds.right, (int) titleEndBounds.right, rightFraction),
                indicator.getBounds().bottom);
    }
}
