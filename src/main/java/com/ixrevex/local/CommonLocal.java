/*
 * Reads and writes app-wide flags and values in the shared "setting" file through SettingRepo:
 * first-read and first-bookshelf flags, a recommend flag, sex, a guide marker and a rank info
 * object. Nothing is held in memory; each call reads or writes preferences directly. The file is
 * shared with UserLocal, so key names here must stay distinct from its keys. init must supply the
 * Context first.
 */
package com.ixrevex.local;

import android.content.Context;

import com.ixrevex.entities.AppBookRankInfo;

/**
 * 常用数据
 *
 */

public class CommonLocal {

    private Context context;

    // 是否是第一次进行阅读
    private static final String KEY_IS_FIRST_READ = "KEY_IS_FIRST_READ";
    // 是否是第一次进入书架
    private static final String KEY_IS_FIRST_BOOKSHELF = "KEY_IS_FIRST_BOOKSHELF";
    // 是否获取推荐书籍
    private static final String KEY_IS_GET_COMMEND = "KEY_IS_GET_COMMEND";
    // 性别
    private static final String KEY_SEX = "KEY_SEX";
    // 引导页显示标记
    private static final String KEY_GUIDE = "KEY_GUIDE";

    // 书城性别对应排行榜
    private static final String KEY_BOOK_RANK_INFO = "KEY_BOOK_RANK_INFO";


    private static CommonLocal INSTANCE = new CommonLocal();

    public static CommonLocal getInstance() {
        return INSTANCE;
    }

    private CommonLocal() {

    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean isFirstRead() {
       // Defaults to true, so a fresh install counts as a first read until setFirstRead(false) is
       // stored.
       return SettingRepo.getBoolean(context, KEY_IS_FIRST_READ, true);
    }

    public void setFirstRead(boolean isFirst) {
        SettingRepo.setBoolean(context, KEY_IS_FIRST_READ, isFirst);
    }

    public boolean isFirstBookshelf() {
        // Same default-true rule as the first-read flag.
        return SettingRepo.getBoolean(context, KEY_IS_FIRST_BOOKSHELF, true);
    }

    public void setFirstBookshelf(boolean firstBookshelf) {
        SettingRepo.setBoolean(context, KEY_IS_FIRST_BOOKSHELF, firstBookshelf);
    }

    public boolean isGetComment() {
        // Also defaults to true when never set.
        return SettingRepo.getBoolean(context, KEY_IS_GET_COMMEND, true);
    }

    public void setGetComment(boolean isGet) {
        SettingRepo.setBoolean(context, KEY_IS_GET_COMMEND, isGet);
    }

    /**
     * 获取性别
     * @return
     */
    public int getSex() {
        // Returns 1 when no sex value has been stored.
        return SettingRepo.getInt(context, KEY_SEX, 1);
    }

    /**
     * 设置性别
     * @param sex
     */
    public void setSex(int sex) {
        SettingRepo.setInt(context, KEY_SEX, sex);
    }

    /**
     * 获取引导页显示标记
     * @return  默认0
     */
    public int getGuide() {
        return SettingRepo.getInt(context, KEY_GUIDE, 0);
    }

    /**
     * 设置引导页显示标记
     */
    public void setGuide(int show) {
        SettingRepo.setInt(context, KEY_GUIDE, show);
    }


    public AppBookRankInfo getBookRankInfo() {
        // Uses the Class overload, so no cast is needed; returns null when nothing has been
        // stored.
        return SettingRepo.getGson(context, KEY_BOOK_RANK_INFO, AppBookRankInfo.class);
    }

    public void setBookRankInfo(AppBookRankInfo bookRankInfo) {
        // A null info is skipped, so the last stored info remains.
        if (bookRankInfo == null) {
            return;
        }
        SettingRepo.setGson(context, KEY_BOOK_RANK_INFO, bookRankInfo);
    }
}
