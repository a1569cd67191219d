/*
 * Declares four per-holder hooks for item animation: start an add or a remove that reports to a
 * given listener, cancel a running animation, or reset the holder's view.
 */
package app.anim;

import android.animation.Animator;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public interface ItemAnimatorCallback {

    void resetAnimation(@NotNull RecyclerView.ViewHolder holder);

    void animateAddWithListener(@NotNull RecyclerView.ViewHolder holder, @NotNull Animator.AnimatorListener listener);

    void cancelAnimation(@NotNull RecyclerView.ViewHolder holder);

    void animateRemoveWithListener(@NotNull RecyclerView.ViewHolder holder, @NotNull Animator.AnimatorListener listener);
}
