// Stand-in for the Xiaomi push SDK class of the same name: the SDK isn't served by any package
// registry. Registers nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
