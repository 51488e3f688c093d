/*
 * Keeps the logged-in user in memory and as JSON under "KEY_USER" in the "setting" file, plus
 * money totals and an expiry string stored as plain values there. getUser loads lazily and never
 * returns null, falling back to a new User with id 0. login and logout update memory and storage
 * together, and the nickname and avatar setters edit the current user and rewrite it as a whole.
 */
package com.ixrevex.local;

import android.content.Context;

import com.ixrevex.entities.User;

public class UserLocal {

    private Context context;

    private static UserLocal INSTANCE = new UserLocal();
    private static String KEY_USER = "KEY_USER";

    /**
     * Null until the first getUser or login; logout replaces it with an empty User.
     */
    private User current;

    public static UserLocal getInstance() {
        return INSTANCE;
    }

    private UserLocal() {

    }

    public void init(Context context) {
        this.context = context;
    }

    public void login(User user) {
        current = user;
        // login(null) stores "null", and the next getUser then falls back to a new User with id 0.
        SettingRepo.setGson(context, KEY_USER, user);
    }

    public void logout() {
        // A fresh User keeps getUser from reloading the entry that is removed next.
        current = new User();
        SettingRepo.remove(context, KEY_USER);
    }

    public User getUser() {
        if (current == null) {
            // Reads preferences only while nothing is in memory; after that the cached object is
            // returned.
            current = SettingRepo.getGson(context, KEY_USER, User.class);
        }

        if (current == null) {
            current = new User();
            current.setId(0);
        }
        return current;
    }

    public void setNickname(String nickname) {
        // getUser loads the stored user first when nothing is in memory yet, as after a restart.
        getUser().setNickname(nickname);
        SettingRepo.setGson(context, KEY_USER, current);
    }

    public void setHeadportraitUrl(String headportraitUrl) {
        // Loads the stored user like setNickname; the whole user is rewritten.
        getUser().setHeadportraitUrl(headportraitUrl);
        SettingRepo.setGson(context, KEY_USER, current);
    }

    /**
     * 获取充值金额
     */

    public int getMoneyTotal(){
        // These keys are literal strings in the shared "setting" file; unset totals read as 0.
        return SettingRepo.getInt(context, "usermoneytotal", 0);
    }

    public int getGiveMoneyTotal(){
        return SettingRepo.getInt(context, "usergivemoneytotal", 0);
    }
    public void setMoneyTotal(int amount){
        SettingRepo.setInt(context, "usermoneytotal", amount);
    }

    public void setGiveMoneyTotal(int amount){
        SettingRepo.setInt(context, "usergivemoneytotal", amount);
    }

    /**
     * 设置包月过期时间
     * @param expDate
     */
    public void setExpDate(String expDate) {
        SettingRepo.setString(context, "userreadExpDate", expDate);
    }

    /**
     * 获取包月过期时间
     * @return
     */
    public String getExpDate() {
        // Returns the empty string when no expiry has been stored.
        return SettingRepo.getString(context, "userreadExpDate", "");
    }

}
