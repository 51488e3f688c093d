/*
 * Caches three kinds of store data, comment lists, free book details and ad info, as JSON in the
 * "bookstore" preferences file. Each kind has its own key prefix with the int key appended, so one
 * file holds many lists; for example setFreeData(3, list) writes under "KEY_FREE3". Every setter
 * skips null or empty lists and keeps the earlier cache, and every getter returns null for a key
 * never written. init must supply the Context first.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AdInfo;
import com.ixrevex.entities.AppBookComment;
import com.ixrevex.entities.AppBookDetail;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 书城
 *
 */

public class BookStoreLocal {

    private Context context;

    private static final String KEY_FREE = "KEY_FREE";
    private static final String KEY_ADINFO = "KEY_ADINFO";
    private static final String KEY_BOOK_STORE = "KEY_BOOK_STORE";

    private static final String NAME = "bookstore";

    private static BookStoreLocal INSTANCE = new BookStoreLocal();

    public static BookStoreLocal getInstance() {
        return INSTANCE;
    }

    private BookStoreLocal() {

    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 缓存书城数据
     * @param key
     * @param list
     */
    public void setBookStoreData(int key, List<AppBookComment> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The key is joined to the prefix with no separator, so key 12 gives "KEY_BOOK_STORE12".
        SharedPreferencesUtils.setGson(context, NAME, KEY_BOOK_STORE + key, list);
    }

    /**
     * Public getters only delegate to private readers that do the Gson parsing.
     */
    public List<AppBookComment> getBookStoreData(int key) {
        return getData(key);
    }

    private List<AppBookComment> getData(int key) {
        // A generic Type is needed because List.class alone would make Gson return maps instead of
        // AppBookComment objects.
        Type type = new TypeToken<List<AppBookComment>>(){}.getType();
        return (List<AppBookComment>) SharedPreferencesUtils.getGson(context, NAME, KEY_BOOK_STORE + key, type);
    }

    public void setFreeData(int key, List<AppBookDetail> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_FREE + key, list);
    }

    public List<AppBookDetail> getFreeData(int key) {
        return getFree(key);
    }

    private List<AppBookDetail> getFree(int key) {
        Type type = new TypeToken<List<AppBookDetail>>(){}.getType();
        return (List<AppBookDetail>) SharedPreferencesUtils.getGson(context, NAME, KEY_FREE + key, type);
    }

    public void setAdData(int key, List<AdInfo> list) {
        // As with the other setters, an empty ad list leaves the previous one in place.
        if (list == null || list.isEmpty()) {
            return;
        }
        SharedPreferencesUtils.setGson(context, NAME, KEY_ADINFO + key, list);
    }

    public List<AdInfo> getAdData(int key) {
        return getAd(key);
    }

    private List<AdInfo> getAd(int key) {
        Type type = new TypeToken<List<AdInfo>>(){}.getType();
        return (List<AdInfo>) SharedPreferencesUtils.getGson(context, NAME, KEY_ADINFO + key, type);
    }

}
