/*
 * Posts the given ids string unchanged as field b to the bookupdate endpoint. Gson maps the
 * reply's data array to a list of AppBookUpdateInfo.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppBookUpdateInfo;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookUpdateUtil {
    /**
     * 获取有更新图书列表
     *
     * @param ids 图书的id
     * @return 更新到最新章节的图书列表
     * 示例：
     * [!] Id	int	图书Id
     * ChapterId	Int	最新更新章节ID
     * ChapterTitle	String	最新更新章节名
     * NewChapter	Int	最新更新章节位次（1为最新）
     * UpdateCount	Int	有新章节的记录数
     */
    public static List<AppBookUpdateInfo> GetBookList(String ids) {
        try {

            FormBody.Builder form = new FormBody.Builder()
                    .add("b", ids)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));

            JSONObject data = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "apptools/bookupdate.aspx", form.build());
            if (data != null) {
                // Checking has first means a reply without data gives null instead of throwing.
                if (data.has("data")) {
                    JSONArray rows = data.getJSONArray("data");
                    if (rows != null) {
                        Gson gson = new Gson();
                        // The TypeToken carries the generic element type, so Gson builds
                        // AppBookUpdateInfo objects rather than maps.
                        Type type = new TypeToken<List<AppBookUpdateInfo>>() {
                        }.getType();
                        return gson.fromJson(rows.toString(), type);
                    }
                }
            }
        } catch (Exception ex) {
            // Network and parse failures are printed and also end in null, so null covers both a
            // missing data key and any failure.
            ex.printStackTrace();
        }
        return null;
    }
}
