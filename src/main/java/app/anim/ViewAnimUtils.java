/*
 * Puts a view back in its untransformed state: full opacity, unit scale, no translation or
 * rotation, and a centred pivot. It also clears the animator's interpolator and start delay.
 */
package app.anim;

import android.view.View;
import android.view.ViewPropertyAnimator;

import org.jetbrains.annotations.NotNull;

public final class ViewAnimUtils {

    public static final void resetViewState(@NotNull View v) {

        v.setAlpha(1.0F);
        v.setScaleY(1.0F);
        v.setScaleX(1.0F);
        v.setTranslationY(0.0F);
        v.setTranslationX(0.0F);
        v.setRotation(0.0F);
        v.setRotationY(0.0F);
        v.setRotationX(0.0F);
        // The pivot uses the measured size, so a 200x100 view gets pivot (100, 50), and an
        // unmeasured view gets (0, 0).
        v.setPivotY((float)v.getMeasuredHeight() / (float)2);
        v.setPivotX((float)v.getMeasuredWidth() / (float)2);
        ViewPropertyAnimator animation = v.animate().setInterpolator(null);
        animation.setStartDelay(0L);
    }
}
