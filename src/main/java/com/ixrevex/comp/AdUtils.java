package com.ixrevex.comp;

import com.ixrevex.MApplication;
import com.ixrevex.entities.AdInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdUtils
{
    public static List<AdInfo> GetIndexAdInfo(int cId, int showNum)
    {
        List<AdInfo> ads = new ArrayList<AdInfo>();
        try
        {
            JSONObject obj = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "apptools/indexad.aspx?ac="+cId, new FormBody.Builder().build());
            if (obj != null)
            {
                JSONArray rows = obj.getJSONArray("adList");
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++)
                    {
                        JSONObject item = rows.getJSONObject(i);
                        AdInfo ai = new AdInfo();
                        ai.ClassId = item.getInt("cId");
                        ai.imgUrl = item.getString("imgUrl");
                        ai.className = item.getString("cName");
                        ads.add(ai);

                        if (i > showNum - 2)
                            break;
                    }
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ads;
    }
}
