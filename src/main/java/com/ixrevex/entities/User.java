/*
 * The logged-in user as a bean with getters and setters for the id, user name, nickname, phone,
 * avatar url, account source and the yearly-subscription flag. Unset ints read as 0, unset strings
 * as null, and the flag as false.
 */
package com.ixrevex.entities;

//当前登录的用户，由 UserLocal 以 JSON 保存
public class User {

    private int id;
    private String username;
    private String nickname;
    private String phone;
    private String headportraitUrl;
    private int uFrom; //10/11 手机号账号，10 且手机号为空表示需要绑定手机
    private boolean isBaoNian; //包年用户

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHeadportraitUrl() {
        return headportraitUrl;
    }

    public void setHeadportraitUrl(String headportraitUrl) {
        this.headportraitUrl = headportraitUrl;
    }

    public int getuFrom() {
        return uFrom;
    }

    public void setuFrom(int uFrom) {
        this.uFrom = uFrom;
    }

    /**
     * The getter is named getisBaoNian rather than with an is- prefix; callers use exactly this
     * name.
     */
    public boolean getisBaoNian() {
        return isBaoNian;
    }

    public void setisBaoNian(boolean isBaoNian) {
        this.isBaoNian = isBaoNian;
    }
}
