/*
 * Static helpers that read and write the single "setting" preferences file in private mode, with
 * Gson for objects. Every call fetches the SharedPreferences from the given Context; writes go
 * through the private apply helper. Objects are stored as JSON strings, and getGson reads that
 * string back and parses it with the given Type or Class. CommonLocal and UserLocal both keep
 * their values in this file.
 */
package com.ixrevex.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class SettingRepo {

    private static final String SETTING_NAME = "setting";

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        apply(editor);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        apply(editor);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        apply(editor);
    }

    public static void setGson(Context context, String key, Object object) {
        // Gson turns a null object into the text "null", which getGson later parses back to null.
        String str = new Gson().toJson(object);
        setString(context, key, str);
    }

    public static Object getGson(Context context, String key, Type typeOfT) {
        Gson gson = new Gson();
        // A null default tells an absent key apart from any stored text.
        String str = getString(context, key, null);
        if (str == null) {
            return null;
        }

        // Malformed JSON makes Gson throw a JsonSyntaxException rather than return null.
        return gson.fromJson(str, typeOfT);
    }

    /**
     * Class overload returns T directly; generic lists need the Type overload and a cast.
     */
    public static <T> T getGson(Context context, String key, Class<T> typeOfT) {
        Gson gson = new Gson();
        String str = getString(context, key, null);
        if (str == null) {
            return null;
        }

        return gson.fromJson(str, typeOfT);
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE).edit();
        // Removing the key makes later getters fall back to their defaults.
        editor.remove(key);
        apply(editor);
    }

    private static void apply(SharedPreferences.Editor editor) {
        // apply() exists from API 9 on and writes memory at once and disk in the background;
        // commit() writes synchronously on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

}
