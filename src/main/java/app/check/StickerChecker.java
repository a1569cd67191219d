package app.check;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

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
    boolean accept(JSONObject sticker, Context context);
}
