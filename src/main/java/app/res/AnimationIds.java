package app.res;

/** Animations of this part, under the names its code reads. */
public final class AnimationIds {

    private AnimationIds() {
    }

    public static final int enterAnim = sweet.selfie.beauty.camera.R.anim.enter_anim;
    public static final int exitAnim = sweet.selfie.beauty.camera.R.anim.exit_anim;
    public static final int popEnterAnim = sweet.selfie.beauty.camera.R.anim.pop_enter_anim;
    public static final int popExitAnim = sweet.selfie.beauty.camera.R.anim.pop_exit_anim;
}
