/*
 * Stores each book's chapter list as JSON in the "bookcatalog" file, one entry per book, keyed by
 * "KEY_BOOK_CATALOG" plus the int key. Unlike the other caches setCatalog writes whatever it
 * receives, and isExist and remove check or drop one book's entry without parsing it.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AppChapterItem;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 目录
 *
 */

public class CatalogLocal {

    private Context context;

    private static final String KEY_BOOK_CATALOG = "KEY_BOOK_CATALOG";

    private static final String NAME = "bookcatalog";

    private static CatalogLocal INSTANCE = new CatalogLocal();

    public static CatalogLocal getInstance() {
        return INSTANCE;
    }

    private CatalogLocal() {

    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 缓存书籍对应目录，所有书籍存于同一文件，以key区分
     * @param key
     * @param list
     */
    public void setCatalog(int key, List<AppChapterItem> list) {
        // No empty check here: an empty list is stored as "[]", and a null list as the text
        // "null", which getCatalog later parses back to null.
        SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_CATALOG + key, list);
    }

    /**
     * 获取书籍对应目录
     * @param key
     * @return
     */
    public List<AppChapterItem> getCatalog(int key) {
        Type type = new TypeToken<List<AppChapterItem>>(){}.getType();
        return (List<AppChapterItem>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_CATALOG + key, type);
    }

    public boolean isExist(int key) {
        // True whenever the key exists, even if the stored list is empty or "null".
        return SharedPreferencesUtils.contains(context, NAME, KEY_BOOK_CATALOG + key);
    }

    public void remove(int key) {
        SharedPreferencesUtils.remove(context, NAME, KEY_BOOK_CATALOG + key);
    }
}
