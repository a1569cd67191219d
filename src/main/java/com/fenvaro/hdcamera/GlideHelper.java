package com.fenvaro.hdcamera;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide request managers for the camera's lists, bound to the lifecycle of what is passed in.
 */
public final class GlideHelper {
    private GlideHelper() {
    }

    public static RequestManager getManager(Context context) {
        return Glide.with(context);
    }

    public static RequestManager getManagerForFragment(Fragment fragment) {
        return Glide.with(fragment);
    }
}
