/*
 * Animates RecyclerView item adds and removals as a vertical slide combined with a fade, using the
 * interpolator passed to the constructor. preAnimateAddImpl sets the starting state for an add:
 * the view sits one own-height above its slot and is transparent. animateAddImpl then slides it
 * back to zero offset and full opacity. Removal does the reverse, sliding up by the view's height
 * while fading out.
 */
package app.anim;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

public class SlideAlphaAnimator extends BaseItemAnimator {
    public SlideAlphaAnimator(@NotNull Interpolator interpolator) {
        super();
        setInterpolator(interpolator);
    }

    @Override
    protected void animateAddImpl(@NotNull RecyclerView.ViewHolder holder) {
        ViewPropertyAnimator animation = holder.itemView.animate();
        animation.translationY(0.0F);
        animation.alpha(1.0F);
        animation.setDuration(this.getAddDuration());
        // applies the interpolator configured on this item animator
        animation.setInterpolator(this.getInterpolator());
        animation.setListener(new DefaultAddAnimatorListener(holder));
        // The start delay comes from the base animator for each holder, so items need not all
        // start at once.
        animation.setStartDelay(this.getAddDelay(holder));
        animation.start();
    }

    @Override
    protected void animateRemoveImpl(@NotNull RecyclerView.ViewHolder holder) {
        ViewPropertyAnimator animation = holder.itemView.animate();

        View itemView = holder.itemView;
        // Height is read when the animation starts, so a view with zero height only fades and does
        // not move.
        animation.translationY(-itemView.getHeight());
        animation.alpha(0.0F);
        animation.setDuration(this.getRemoveDuration());
        // applies the interpolator configured on this item animator
        animation.setInterpolator(this.getInterpolator());
        animation.setListener(new DefaultRemoveAnimatorListener(holder));
        animation.setStartDelay(this.getRemoveDelay(holder));
        animation.start();
    }

    @Override
    protected void preAnimateAddImpl(@NotNull RecyclerView.ViewHolder holder) {
        View itemView = holder.itemView;
        // An item 120 px tall starts at translationY -120 and is then animated down to 0.
        itemView.setTranslationY(-((float)itemView.getHeight()));
        itemView.setAlpha(0.0F);
    }
}
