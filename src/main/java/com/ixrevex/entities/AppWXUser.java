package com.ixrevex.entities;

//微信 sns/userinfo 的返回
public class AppWXUser {

    /**
     * Lowercase names match WeChat's keys; keep them as written.
     */
    public String nickname;
    public int sex;
    public String headimgurl;
}
