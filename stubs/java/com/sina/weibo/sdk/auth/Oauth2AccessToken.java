// Stand-in for the Weibo SDK class of the same name: the SDK isn't served by any package registry.
// Only the members the app reads; the stand-in SsoHandler never hands one out.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
