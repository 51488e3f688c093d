/*
 * Caches free book lists in two slots, key 2 and every other key, both in memory and as JSON in
 * the "freebook" file. Getters load a slot from preferences once and then return the in-memory
 * list. setFreeData updates memory and storage together, so later reads in the same process see
 * the new list without parsing.
 */
package com.ixrevex.local;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.ixrevex.entities.AppBookDetail;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 免费
 *
 */

public class FreeBookLocal {

    private Context context;

    private static final String KEY_FULL_FREE = "KEY_FULL_FREE";

    /**
     * In-memory copies; null means the slot has not been loaded or set yet.
     */
    private List<AppBookDetail> listFreeFemale;
    private List<AppBookDetail> listFreeMale;

    private static final String NAME = "freebook";

    private static FreeBookLocal INSTANCE = new FreeBookLocal();

    public static FreeBookLocal getInstance() {
        return INSTANCE;
    }

    private FreeBookLocal() {

    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 缓存免费书籍
     * @param key  2：女生，其余为男生
     * @param list
     */
    public void setFreeData(int key, List<AppBookDetail> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (key == 2) {
            listFreeFemale = list;
        }else {
            listFreeMale = list;
        }
        // Storage is per exact key while memory is per slot: setFreeData(1, a) then getFreeData(3)
        // returns a from memory, but after a restart getFreeData(3) reads "KEY_FULL_FREE3".
        SharedPreferencesUtils.setGson(context, NAME, KEY_FULL_FREE + key, list);
    }

    /**
     * 获取免费书籍，首次读取后缓存在内存中
     * @param key  2：女生，其余为男生
     * @return
     */
    public List<AppBookDetail> getFreeData(int key) {
        List<AppBookDetail> list;
        if (key == 2) {
            // If nothing is stored, getFree returns null and the slot stays null, so the next call
            // reads preferences again.
            if (listFreeFemale == null) {
                listFreeFemale = getFree(key);
            }
            list = listFreeFemale;
        }else {
            if (listFreeMale == null) {
                listFreeMale = getFree(key);
            }
            list = listFreeMale;
        }
        return list;
    }

    private List<AppBookDetail> getFree(int key) {
        Type type = new TypeToken<List<AppBookDetail>>(){}.getType();
        return (List<AppBookDetail>) SharedPreferencesUtils.getGson(context, NAME, KEY_FULL_FREE + key, type);
    }

}
