/*
 * Public fields named after the keys of the WeChat OAuth access-token response.
 */
package com.ixrevex.entities;

//微信 sns/oauth2/access_token 的返回
public class AppWXToken {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String unionid;
}
