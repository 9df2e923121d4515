/*
 * A thin wrapper over the platform's circular reveal. Its second form adds a listener that
 * switches the view to a given layer type for the run and then restores the earlier one.
 */
package app.melsavik.com.zaik_ar.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Circular reveal on the platform's animator (API 21+).
 */
public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }

    /**
     * As above, with the view drawn in the given layer type while the animation runs.
     */
    public static Animator createCircularReveal(final View view, int centerX, int centerY, float startRadius, float endRadius, final int layerType) {
        Animator animator = createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        animator.addListener(new AnimatorListenerAdapter() {
            // Read when the animation starts, not when it is built, so the type restored is the
            // one the view had when the animation began.
            private int previousType;

            @Override
            public void onAnimationStart(Animator animation) {
                previousType = view.getLayerType();
                view.setLayerType(layerType, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An Animator also calls onAnimationEnd after a cancel, so a cancelled reveal
                // restores the layer type too.
                view.setLayerType(previousType, null);
            }
        });
        return animator;
    }
}
