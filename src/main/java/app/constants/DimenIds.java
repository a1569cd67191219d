package app.constants;

/**
 * Dimension resource ids.
 */
public final class DimenIds {
    /**
     * Dimension read as a pixel offset and used as the thumbnail corner radius.
     */
    public static final int dimenThumbOffset = 2131166418;
}
