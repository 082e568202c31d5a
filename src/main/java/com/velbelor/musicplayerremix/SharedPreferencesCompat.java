/*
 * Saves a SharedPreferences editor through apply, looking up Editor.apply by reflection only once,
 * when the class loads.
 */
package com.velbelor.musicplayerremix;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Stays null when the running platform's Editor has no public apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        // If the lookup failed or the reflective call threw, control reaches the direct
        // editor.apply call below.
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through

            } catch (IllegalAccessException unused) {
             // fall through
            }
        }
        editor.apply();
    }
}
