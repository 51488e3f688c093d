/*
 * Wraps one shared OkHttpClient to post form bodies and parse the replies as JSON. BookUtils goes
 * through GetJsonObj, which calls GetDownload and turns any failure into null; these calls block
 * until the server responds.
 */
package com.ixrevex.comp;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonHttpTools {
    private static final OkHttpClient client = new OkHttpClient();
    public static String GetDownload(String url,RequestBody formBody)
            throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        Response response = client.newCall(request).execute();
        // The whole body is returned as text whatever the HTTP status; GetJsonObj then rejects any
        // text that is not a JSON object.
        return response.body().string();
    }

    public static JSONObject GetJsonObj(String url,RequestBody formBody)
    {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(
                    GetDownload(url,formBody));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            jsonObject=null;
        }
        return  jsonObject;
    }


    @SuppressWarnings("unchecked")
    public static <T> T GetJsonData(Class<T> cls, JSONObject jsonObject,
                                    String key) {
        // An empty key returns the object itself; otherwise it returns the value under key, or
        // null when get throws for a missing key.
        T resultObj = (T) jsonObject;
        try {
            if (!"".equals(key))
                resultObj = (T) jsonObject.get(key);
        } catch (Exception ex) {
            resultObj = null;
            ex.printStackTrace();
        }
        return resultObj;
    }

    /**
     * Rounds up, so 25 items with a limit of 10 give 3 pages; a limit of 0 throws
     * ArithmeticException.
     */
    public static int GetPageCount(int totalInt, int limitInt) {
        int pageCount = totalInt / limitInt;
        if (totalInt % limitInt > 0)
            pageCount++;
        return pageCount;
    }
}
