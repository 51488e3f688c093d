/*
 * Stores an mCode string and four batch numbers as plain preference values in the "ixrevexInfo"
 * file. Each getter returns a default when the key is unset: the empty string for mCode and 0 for
 * each batch number. The singleton keeps only the Context, so init must run before any getter or
 * setter.
 */
package com.ixrevex.local;

import android.content.Context;

/**
 * 主要信息
 *
 */

public class MainPreferences {

    private Context context;

    private static MainPreferences INSTANCE = new MainPreferences();
    private final static String KEY_MCODE = "mCode";
    // 批次号
    private final static String KEY_BATCH_NO = "batchNo";
    /**
     * Each batch number is an independent int key; writing one never changes the others.
     */
    private final static String KEY_BATCH_NO2 = "batchNo2";
    private final static String KEY_BATCH_NO3 = "batchNo3";
    private final static String KEY_BATCH_NO5 = "batchNo5";

    private final static String NAME = "ixrevexInfo";

    public static MainPreferences getInstance() {
        return INSTANCE;
    }

    private MainPreferences() {

    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 设置mCode
     * @param mCode
     */
    public void setMCode(String mCode) {
        // All values here live in the "ixrevexInfo" file, separate from the "setting" file used by
        // SettingRepo.
        SharedPreferencesUtils.setString(context, NAME, KEY_MCODE, mCode);
    }

    public String getMCode() {
        // Returns the empty string, not null, when no mCode has been stored.
        return SharedPreferencesUtils.getString(context, NAME, KEY_MCODE, "");
    }

    /**
     * 设置批次号
     * @param batchNo
     */
    public void setBatchNo(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO, batchNo);
    }

    public int getBatchNo() {
        // A stored 0 and a missing value read the same, so 0 cannot tell "never set" apart from an
        // explicit zero.
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO, 0);
    }

    /**
     * 设置批次号2
     * @param batchNo
     */
    public void setBatchNo2(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO2, batchNo);
    }

    public int getBatchNo2() {
        // Same default-0 rule as getBatchNo.
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO2, 0);
    }

    /**
     * 设置批次号3
     * @param batchNo
     */
    public void setBatchNo3(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO3, batchNo);
    }

    public int getBatchNo3() {
        // Same default-0 rule as getBatchNo.
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO3, 0);
    }

    /**
     * 设置批次号5
     * @param batchNo
     */
    public void setBatchNo5(int batchNo) {
        SharedPreferencesUtils.setInt(context, NAME, KEY_BATCH_NO5, batchNo);
    }

    public int getBatchNo5() {
        // Same default-0 rule as getBatchNo.
        return SharedPreferencesUtils.getInt(context, NAME, KEY_BATCH_NO5, 0);
    }

}
