// Stand-in for the Weibo SDK class of the same name: the SDK isn't served by any package registry.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    /** Does nothing: there is no Weibo to set up. */
    public static void install(Context context, AuthInfo authInfo) {
    }
}
