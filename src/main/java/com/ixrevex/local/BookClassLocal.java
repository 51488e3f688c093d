/*
 * Caches the book category list as JSON in the "bookclass" preferences file through
 * SharedPreferencesUtils, under one fixed key. The singleton holds only the Context, so init must
 * run before either accessor is called.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AppBookClass;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 书籍分类
 *
 */

public class BookClassLocal {

    private Context context;

    private static final String KEY_BOOK_CLASS_LIST = "KEY_BOOK_CLASS_LIST";

    private static final String NAME = "bookclass";

    private static BookClassLocal INSTANCE = new BookClassLocal();

    public static BookClassLocal getInstance() {
        return INSTANCE;
    }

    private BookClassLocal() {

    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 缓存分类列表
     * @param list
     */
    public void setBookClasses(List<AppBookClass> list) {
        // Null or empty lists are ignored, so the last non-empty list stays cached.
        if (list == null || list.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_CLASS_LIST, list);
    }

    /**
     * 获取缓存分类列表
     * @return
     */
    public List<AppBookClass> getBookClasses() {
        // TypeToken keeps the element type, so Gson builds AppBookClass objects rather than
        // generic maps.
        Type type = new TypeToken<List<AppBookClass>>(){}.getType();
        // Returns null when no list has been stored yet.
        return (List<AppBookClass>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_CLASS_LIST, type);
    }

}
