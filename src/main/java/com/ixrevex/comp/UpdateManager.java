/*
 * Checks the server for a newer app version and, when one exists, shows a dialog that offers a
 * download. CheckVesion sends the version request on a new background thread and compares the
 * returned verCode with the current version number. When the server's code is higher, it posts to
 * the main-thread handler, and showUpdate builds the dialog with the returned name, note and
 * download url.
 */
package com.ixrevex.comp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixrevex.MApplication;
import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.widget.CommonDialog;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 检查新版本（主页面启动时调用）：服务器上的版本号大于当前版本时，提示下载新版本。
 */
public class UpdateManager {

    private Context mContext;
    /**
     * Bound to the main looper so the dialog is built on the UI thread while the request runs on
     * the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CommonDialog updateDialog;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * @param isManual 用户手动检查为 true；启动时的自动检查为 false，可在阅读设置中关闭
     */
    public void CheckVesion(boolean isManual) {
        // Automatic checks end here when the read setting returns 0. Manual checks always go on to
        // the request.
        if (!isManual && new ReadSettingEntity(mContext).getAutoCheckNewVersion() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder form = new FormBody.Builder()
                        .add("act", "ver")
                        .add("ai", MApplication.appId)
                        .add("v", String.valueOf(MApplication.currentVesionNumber));
                final JSONObject data = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "apptools/az.aspx", form.build());
                // 请求失败或没有更新的版本时不提示
                if (data != null && data.optInt("verCode") > MApplication.currentVesionNumber) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdate(data.optString("verName"), data.optString("verNote"), data.optString("downUrl"));
                        }
                    });
                }
            }
        }).start();
    }

    private void showUpdate(String name, String note, final String url) {
        updateDialog = new CommonDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button opens the download url through ACTION_VIEW. Any click closes
                // the dialog.
                if (v.getId() == R.id.btn_ok) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                updateDialog.dismiss();
            }
        });
        updateDialog.setMsgTitle("发现新版本 " + name);
        updateDialog.setMessages(note);
        updateDialog.show();
    }
}
