package app.check;

import android.content.Context;

import app.model.Sticker;

/**
 * Checks a sticker in the given context.
 */
public interface StickerChecker {
    /**
     * Checks the given sticker
     * @param sticker the sticker
     * @param context android Context
     * @return the result of the check
     */
    boolean accept(Sticker sticker, Context context);
}
