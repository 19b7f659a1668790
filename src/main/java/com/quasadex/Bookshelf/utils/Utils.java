/*
 * Static helpers for reading a text asset into one string and for switching an activity between
 * translucent and opaque by reflectively calling hidden Activity methods. The translucent path
 * picks one of two hidden method signatures by SDK level, and both locate the nested listener type
 * by its name. Every reflective call swallows any Throwable, so on a platform lacking these
 * methods the calls do nothing. The private constructor keeps the class from being instantiated.
 */
package com.quasadex.Bookshelf.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class Utils {

    /**
     * Reads an asset file line by line and returns its content joined without line breaks.
     */
    public static String getJson(String file, Context context) {
        final StringBuilder stringBuilder = new StringBuilder();

        // If opening or reading fails, the exception is printed and whatever was read so far is
        // returned, which may be an empty string.
        try {
            AssetManager am = context.getAssets();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(am.open(file))); //pass file name or file path

            String temp;

            // readLine drops line terminators, so the lines "{" and "}" come back as "{}"; JSON
            // survives this, but text whose line breaks matter does not.
            while ((temp = br.readLine()) != null)
                stringBuilder.append(temp);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    private Utils() {
    }

    /**
     * Converts an immersive translucent activity to an opaque activity through the hidden
     * convertFromTranslucent method.
     *
     * @param activity the translucent activity (e.g. &lt;activity android:theme="@android:style/Theme.Translucent"&gt; or &lt;item name="android:windowIsTranslucent"&gt;true&lt;/item&gt;)
     */
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
            // Do nothing
        }
    }

    /**
     * Converts an opaque activity to a translucent activity through the hidden
     * convertToTranslucent method.
     *
     * @param activity the activity to make translucent
     */
    public static void convertActivityToTranslucent(final Activity activity) {
        // From Lollipop on, the hidden method is looked up with an extra ActivityOptions
        // parameter; earlier levels use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convertActivityToTranslucentAfterL(activity);
        } else {
            convertActivityToTranslucentBeforeL(activity);
        }
    }

    @SuppressLint("NewApi")
    public static void convertActivityToTranslucentBeforeL(final Activity activity) {
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // Scans Activity's nested types for the listener type by name; if several match, the
            // last one is kept.
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            method.setAccessible(true);
            // The null is wrapped in an array because a bare null would be taken as the whole
            // varargs array, meaning no arguments; this passes one null listener.
            method.invoke(activity, new Object[]{null});
        } catch (Throwable t) {
            // Do nothing
        }
    }

    @SuppressLint("NewApi")
    private static void convertActivityToTranslucentAfterL(final Activity activity) {
        try {
            // Reads the activity's current options so they are passed through to
            // convertToTranslucent unchanged.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);

            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable t) {
            // Do nothing
        }
    }
}
