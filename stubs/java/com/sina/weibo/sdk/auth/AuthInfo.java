// Stand-in for the Weibo SDK class of the same name: the SDK isn't served by any package registry.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
