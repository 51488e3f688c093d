/*
 * Posts device activation and data requests to the server through CommonHttpTools.GetJsonObj.
 * InstallLogo and LoginLogo share the az endpoint and differ in the act field and the other fields
 * they send. GetDB asks the logdb endpoint for a list of strings. Each method swallows exceptions
 * and reports failure as null or false.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CommonLocal;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APP工具类
 * APP推广客户端工具类
 */
public class AppTools {
    private static String getUrl() {
        return MApplication.WebUrl + "apptools/az.aspx";
    }

    /**
     * 安装卸载激活
     *
     * @param mac 设备Mac地址
     * @return 0-安装卸载激活成功，否则为失败
     */
    public static ZheStatus InstallLogo(String mac) {
        try {
            // Besides the mac, sends a fixed os value, the app id and the version name and number
            // from MApplication, plus the sex value held by the CommonLocal singleton.
            FormBody.Builder form = new FormBody.Builder()
                    .add("act", "inst")
                    .add("mc", mac)
                    .add("os", "0")
                    .add("ai", MApplication.appId)
                    .add("osv", MApplication.currentVesion)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .add("sex", String.valueOf(CommonLocal.getInstance().getSex()));

            JSONObject data = CommonHttpTools.GetJsonObj(getUrl(), form.build());
            if (data != null) {
                Gson gson = new Gson();
                return gson.fromJson(data.toString(), ZheStatus.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 登录激活
     *
     * @param mac 设备Mac地址
     * @return true登录激活成功，否则失败
     */
    public static boolean LoginLogo(String mac) {
        // Starts at -1, so a null reply, a missing errStatus key (getInt throws) or a network
        // error all give false. Only errStatus 0 gives true.
        int status = -1;
        try {
            FormBody.Builder form = new FormBody.Builder()
                    .add("act", "logi")
                    .add("mc", mac)
                    .add("ai", MApplication.appId);

            JSONObject data = CommonHttpTools.GetJsonObj(getUrl(), form.build());
            if (data != null) {
                status =data.getInt("errStatus");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status==0;
    }

    /**
     * 获取本地卸载列表信息
     * @return 卸载数据列表
     */
    public static List<String> GetDB() {
        try {
            FormBody.Builder form = new FormBody.Builder()
                    .add("v", String.valueOf(MApplication.currentVesionNumber));

            JSONObject data = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "apptools/logdb.aspx", form.build());
            if (data != null) {
                JSONArray rows= data.getJSONArray("rows");
                if (rows != null) {
                    Gson gson = new Gson();
                    // A TypeToken supplies the generic List<String> type, which Gson cannot get
                    // from a class literal.
                    Type type = new TypeToken<List<String>>() {}.getType();
                    return gson.fromJson(rows.toString(), type);
                }
            }
        } catch (Exception ex) {
            // A missing rows key throws and lands here, giving null.
            ex.printStackTrace();
        }
        return null;
    }
}
