/*
 * Caches hot search terms and hot image lists as JSON in the "searchcommend" preferences file,
 * each under one fixed key. Setters ignore null or empty lists, so the previous cache survives an
 * empty result. Getters return null when nothing has been stored. init must supply the Context
 * first.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.HotImg;
import com.ixrevex.entities.KeyValue;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 搜索推荐
 *
 */

public class SearchCommendLocal {

    private Context context;

    private static final String KEY_KEY_VALUE = "KEY_KEY_VALUE";
    private static final String KEY_HOT_IMGS = "KEY_HOT_IMGS";

    private static SearchCommendLocal INSTANCE = new SearchCommendLocal();

    public static SearchCommendLocal getInstance() {
        return INSTANCE;
    }

    private static final String NAME = "searchcommend";

    private SearchCommendLocal() {

    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 缓存热门搜索
     * @param list
     */
    public void setKeyValues(List<KeyValue> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The whole list is written as one JSON string, replacing the earlier one.
        SharedPreferencesUtils.setGson(context, NAME, KEY_KEY_VALUE, list);
    }

    /**
     * 获取热门搜索
     * @return
     */
    public List<KeyValue> getKeyValues() {
        // TypeToken keeps the KeyValue element type so Gson does not return generic maps.
        Type type = new TypeToken<List<KeyValue>>(){}.getType();
        return (List<KeyValue>) SharedPreferencesUtils.getGson(context, NAME, KEY_KEY_VALUE, type);
    }

    /**
     * 缓存热门图集
     * @param list
     */
    public void setHotImgs(List<HotImg> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Same replace-whole-list rule as setKeyValues.
        SharedPreferencesUtils.setGson(context, NAME, KEY_HOT_IMGS, list);
    }

    /**
     * 获取热门图集
     * @return
     */
    public List<HotImg> getHotImgs() {
        Type type = new TypeToken<List<HotImg>>(){}.getType();
        // Returns null until setHotImgs has stored a non-empty list.
        return (List<HotImg>) SharedPreferencesUtils.getGson(context, NAME, KEY_HOT_IMGS, type);
    }

}
