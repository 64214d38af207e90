/*
 * Keeps a view in its place on screen while the keyboard (IME) animates, then slides it to its new
 * layout position. onPrepare records the view's screen Y before the layout change. onStart
 * measures it again after layout and offsets the view back by the difference. onProgress shrinks
 * that offset to zero along the IME animation's interpolated fraction, and onEnd clears it.
 */
package app.ui.behavior;

import android.view.View;

import java.util.List;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.animation.AnimationUtils;

public class TranslationYInsetsCallback extends WindowInsetsAnimationCompat.Callback {

    public final int[] location = new int[]{0, 0};
    public final View view;
    public int initialY;
    public int translationY;

    public TranslationYInsetsCallback(View view) {
        // DISPATCH_MODE_STOP stops the insets animation from being passed on to the view's
        // children.
        super(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP);
        this.view = view;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        this.view.setTranslationY(0f);
    }

    @Override
    public void onPrepare(WindowInsetsAnimationCompat animation) {
        this.view.getLocationOnScreen(this.location);
        this.initialY = this.location[1];
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat windowInsets, List<WindowInsetsAnimationCompat> list) {
        for (WindowInsetsAnimationCompat animation : list) {
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                // With an offset of 600 px, an interpolated fraction of 0.25 gives a translation
                // of 450 px.
                float translationY = AnimationUtils.lerp(this.translationY, 0, animation.getInterpolatedFraction());
                this.view.setTranslationY(translationY);
                break;
            }
        }
        return windowInsets;
    }

    @Override
    public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds) {
        // keep the view at its pre-animation screen position, then animate the offset back to zero
        this.view.getLocationOnScreen(this.location);
        this.translationY = this.initialY - this.location[1];
        view.setTranslationY(this.translationY);
        return bounds;
    }
}
