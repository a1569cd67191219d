/*
 * Exposes a lazily created singleton whose getDrawable loads drawables from the process
 * Application. That Application is located once, through reflection on ActivityThread, when the
 * class initializes.
 */
package com.xq.worldbean.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUtils {
    private static AppUtils instance;

    /**
     * Runs during class initialization; if fetchApplication throws, the first use of AppUtils
     * fails with ExceptionInInitializerError.
     */
    static Application application = fetchApplication();

    // Reads the current Application from ActivityThread via reflection
    @SuppressWarnings("JavaReflectionMemberAccess")
    private static Application fetchApplication() {
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentActivityThread");
            Object localActivityThread = method.invoke(null);
            Method getApplication = activityThread.getMethod("getApplication");
            Object localApplication = getApplication.invoke(localActivityThread);

            // A reflection failure is printed and then falls through to the same
            // NullPointerException as a null result, so this method never returns null.
            if (localApplication == null) {
                throw new NullPointerException("u should init first");
            }

            return (Application) localApplication;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        throw new NullPointerException("u should init first");
    }

    public synchronized static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    public Drawable getDrawable(Integer id) {
        // The null check comes first so that unboxing in id != 0 cannot throw. A null or 0 id
        // returns null without any lookup.
        if (id != null && id != 0) {
            return ContextCompat.getDrawable(application, id);
        }
        return null;
    }
}
