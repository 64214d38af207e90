package app.ui.behavior;

import android.view.View;

import java.util.List;

import animation.Interpolation;
import windowinsets.Insets;
import windowinsets.InsetsAnimation;

/**
 * During an IME animation, keeps the view at its old screen position and then slides it to its new
 * one.
 */
public class TranslationYInsetsCallback extends InsetsAnimation.Callback {

    public final int[] location = new int[]{0, 0};
    public final View view;
    public int initialY;
    public int translationY;

    public TranslationYInsetsCallback(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public void onEnd(InsetsAnimation animation) {
        // Cleared at the end so no offset remains.
        this.view.setTranslationY(0f);
    }

    @Override
    public void onPrepare(InsetsAnimation animation) {
        this.view.getLocationOnScreen(this.location);
        // Records the screen Y before the inset change is laid out.
        this.initialY = this.location[1];
    }

    @Override
    public Insets onProgress(Insets windowInsets, List<InsetsAnimation> list) {
        for (InsetsAnimation animation : list) {
            if ((animation.getTypeMask() & Insets.Type.ime()) != 0) {
                // Only the first animation that includes the IME type moves the view.
                float translationY = Interpolation.lerp(this.translationY, 0, animation.getInterpolatedFraction());
                this.view.setTranslationY(translationY);
                break;
            }
        }
        return windowInsets;
    }

    @Override
    public InsetsAnimation.Bounds onStart(InsetsAnimation animation, InsetsAnimation.Bounds bounds) {
        // keep the view at its pre-animation screen position, then animate the offset back to zero
        this.view.getLocationOnScreen(this.location);
        // For example, Y goes from 1500 before to 1200 after layout, so the offset is 300. The
        // view starts at 1500 and the offset shrinks to 0.
        this.translationY = this.initialY - this.location[1];
        view.setTranslationY(this.translationY);
        return bounds;
    }
}
