package com.ixrevex.comp;

import android.content.Context;

import com.ixrevex.entities.ReadSettingEntity;

/**
 * 检查新版本（主页面启动时调用）。
 * 服务器没有提供版本查询的接口，无从得知新版本，所以检查不做任何可见的事。
 */
public class UpdateManager {

    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * @param isManual 用户手动检查为 true；启动时的自动检查为 false，可在阅读设置中关闭
     */
    public void CheckVesion(boolean isManual) {
        if (!isManual && new ReadSettingEntity(mContext).getAutoCheckNewVersion() == 0) {
            return;
        }
        // 没有版本接口：当前版本 MApplication.currentVesionNumber 即视为最新版本
    }
}
