package app.constants;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    /**
     * Drawable resource id for a placeholder image.
     */
    public static final int drawablePlaceholder = 2131233935;
}
