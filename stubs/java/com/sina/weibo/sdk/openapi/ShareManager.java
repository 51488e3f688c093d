// Stand-in for the Weibo share helper com.sina.weibo.sdk.openapi.ShareManager (shipped with the
// Weibo SDK code, not in the sources), which isn't served by any package registry.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.widget.Toast;

/**
 * No Weibo here: a share fails. The callers take no result back, so the failure is reported to
 * the user with a toast.
 */
public class ShareManager {

    public class ShareContentText {
        final String text;

        public ShareContentText(String text) {
            this.text = text;
        }
    }

    public void registSina(Activity activity) {
    }

    public void shareBySina(ShareContentText content, Activity activity) {
        activity.runOnUiThread(() ->
                Toast.makeText(activity, "分享失败：未安装微博", Toast.LENGTH_SHORT).show());
    }
}
