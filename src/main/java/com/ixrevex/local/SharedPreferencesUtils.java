/*
 * Static helpers like SettingRepo's, except that the preferences file name is passed on each call,
 * so each cache class keeps its own file. Values are read and written in private mode, objects go
 * through Gson as JSON strings, and contains reports whether a key exists without reading it.
 * Writes end in the private apply helper, which picks apply() or commit() by API level.
 */
package com.ixrevex.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * sp通用类
 *
 */

public class SharedPreferencesUtils {

    public static String getString(Context context, String name, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent.
        return sp.getString(key, defaultValue);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void setString(Context context, String name, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // The write is not guaranteed on disk when this returns on API 9 and above, only in
        // memory.
        apply(editor);
    }

    public static void setInt(Context context, String name, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public static void setBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public static void setGson(Context context, String name, String key, Object object) {
        // A null object is stored as the text "null", not removed.
        setString(context, name, key, new Gson().toJson(object));
    }

    public static Object getGson(Context context, String name, String key, Type typeOfT) {
        Gson gson = new Gson();
        // A null default tells an absent key apart from stored text, so the method can return null
        // early.
        String str = getString(context, name, key, null);
        if (str == null) {
            return null;
        }

        // Malformed JSON makes Gson throw a JsonSyntaxException instead of returning null.
        return gson.fromJson(str, typeOfT);
    }

    /**
     * Class overload for single objects; generic lists need the Type overload and a cast at the
     * call site.
     */
    public static <T> T getGson(Context context, String name, String key, Class<T> typeOfT) {
        Gson gson = new Gson();
        String str = getString(context, name, key, null);
        if (str == null) {
            return null;
        }

        return gson.fromJson(str, typeOfT);
    }

    public static void remove(Context context, String name, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        apply(editor);
    }

    public static boolean contains(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // True for any stored value, including "[]" or "null".
        return sp.contains(key);
    }

    private static void apply(SharedPreferences.Editor editor) {
        // apply() is available from API 9; older devices fall back to the blocking commit().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

}
