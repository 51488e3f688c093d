/*
 * Fetches the ads for one class id from the indexad endpoint with an empty form post. Each adList
 * row becomes an AdInfo, and at most showNum rows are kept when showNum is at least 1.
 */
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
            JSONObject reply = CommonHttpTools.GetJsonObj(MApplication.WebUrl + "apptools/indexad.aspx?ac="+cId, new FormBody.Builder().build());
            if (reply != null)
            {
                JSONArray rows = reply.getJSONArray("adList");
                if (rows != null) {
                    for (int i = 0; i < rows.length(); i++)
                    {
                        JSONObject item = rows.getJSONObject(i);
                        AdInfo ad = new AdInfo();
                        ad.ClassId = item.getInt("cId");
                        ad.imgUrl = item.getString("imgUrl");
                        ad.className = item.getString("cName");
                        ads.add(ad);

                        // Breaks after adding index showNum-1. With showNum 3, indices 0, 1 and 2
                        // are added and the loop breaks at 2 because 2 > 1. With showNum 0 or
                        // below, the first row is still added before the break.
                        if (i > showNum - 2)
                            break;
                    }
                }
            }
        } catch (Exception ex)
        {
            // A missing key or a network error ends here, and the method returns whatever rows
            // were added before it.
            ex.printStackTrace();
        }
        return ads;
    }
}
