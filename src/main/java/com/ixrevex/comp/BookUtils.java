/*
 * Fetches book listings, rankings, comments, categories and promotional image lists from the app's
 * web endpoints. Each public method builds an OkHttp form body that always carries an "act" action
 * name and the app version "v". It posts that body through CommonHttpTools.GetJsonObj to a URL
 * formed from MApplication.WebUrl, and converts the returned JSON (usually the "rows" array) into
 * entity objects with Gson. Any exception is caught and turned into a null result, so callers must
 * treat null separately from an empty list. The requests block until the server answers, and
 * getBookCmt also writes the shared MApplication.CommendBatch list.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppBatchNo;
import com.ixrevex.entities.AppBookClass;
import com.ixrevex.entities.AppBookComment;
import com.ixrevex.entities.AppBookDetail;
import com.ixrevex.entities.AppBookRankInfo;
import com.ixrevex.entities.AppCommendImg;
import com.ixrevex.entities.HotImg;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.KeyValue;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookUtils {
    /**
     * MApplication.WebUrl is read on every call, so a change to it applies to the next request;
     * this endpoint serves comments, hot images, hot text, free books and recommendation images,
     * selected by "act".
     */
    private static String getBookUrl() {
        return MApplication.WebUrl + "apptools/bookcmt.aspx";
    }

    private static String getBookListUrl() {
        return MApplication.WebUrl + "apptools/booklist.aspx";
    }

    private static String getBookClassUrl() {
        return MApplication.WebUrl + "apptools/bookclass.aspx";
    }

    /**
     * Shared by getBookListRank ("act" getbook) and getBookRankInfo ("act" get).
     */
    private static String getRankUrl() {
        return MApplication.WebUrl + "apptools/bookrankinfo.aspx";
    }

    /**
     * Keyword search with both class filters sent as "0".
     */
    public static List<AppBookDetail> getBookList(int p, String skey)
    {
        return  getBookList(p,skey,"0","0");
    }

    /**
     * The keyword is always empty here.
     */
    public static List<AppBookDetail> getBookList(int p, String bc,String sc)
    {
        return  getBookList(p,"",bc,sc);
    }


    /**
     * Posts a page request for book details; p is the page number and goes out as the "p" field,
     * while bc, sc and skey are passed through unchanged.
     */
    public static List<AppBookDetail> getBookList(int p, String skey, String bc,String sc) {
        try
        {

            RequestBody formBody = new FormBody.Builder()
                    .add("act", "get")
                    .add("bc", bc)
                    .add("sc", sc)
                    .add("skey", skey)
                    .add("p", String.valueOf(p))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookListUrl(), formBody);
            // The has("rows") check keeps getJSONArray from throwing JSONException when the key is
            // absent; a null or row-less response falls through to return null.
            if (jsonObject != null && jsonObject.has("rows"))
            {
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<AppBookDetail>
                    Type listType = new TypeToken<List<AppBookDetail>>(){}.getType();
                    // The org.json array is turned back into text because Gson cannot read
                    // org.json objects directly; an empty array yields an empty list rather than
                    // null.
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            // Network, JSON and Gson errors all end here, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filtered listing: the keyword is always empty.
     */
    public static List<AppBookDetail> getBookList(int p, String bc,String sc,String wc,String pc) {
        try
        {

            // Same request as the four-argument overload plus the "wc" and "pc" filter fields; the
            // response is handled the same way.
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "get")
                    .add("bc", bc)
                    .add("sc", sc)
                    .add("wc", wc)
                    .add("pc", pc)
                    .add("skey","")
                    .add("p", String.valueOf(p))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookListUrl(), formBody);
            if (jsonObject != null && jsonObject.has("rows"))
            {
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<AppBookDetail>
                    Type listType = new TypeToken<List<AppBookDetail>>(){}.getType();
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ranked listing from the rank endpoint; the page number goes out as "pg", not as "p" the way
     * getBookList sends it.
     */
    public static List<AppBookDetail> getBookListRank(int p, String sc) {
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "getbook")
                    .add("sc", sc)
                    .add("pg", String.valueOf(p))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getRankUrl(), formBody);
            // There is no null or has("rows") check here: a failed download makes jsonObject null,
            // and that NullPointerException, like the JSONException for a missing "rows" key, is
            // caught below and yields null.
            JSONArray jsonArray=jsonObject.getJSONArray("rows");
            // Unlike the other list methods, an empty array returns null here, so callers cannot
            // tell "no rows" from a failure.
            if(jsonArray==null||jsonArray.length()<=0) return null;
            Gson gson = new Gson();
            //定义泛型数据的类型，转换成List<AppBookDetail>
            Type listType = new TypeToken<List<AppBookDetail>>(){}.getType();
            return gson.fromJson(jsonArray.toString(),listType);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Loads comments for the book identified by bs and bn.
     */
    public static List<AppBookComment> getBookCmt(String bs, String bn) {
        try {

            RequestBody formBody = new FormBody.Builder()
                    .add("act", "get")
                    .add("bs", bs)
                    .add("bn", bn)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null) {
                Gson gson = new Gson();
                // "batchList" is read before "data"; if it is missing, getJSONArray throws and the
                // comments are never read, so the method returns null even when "data" is present.
                JSONArray jsonArrayBatch = jsonObject.getJSONArray("batchList");
                if (jsonArrayBatch != null&&jsonArrayBatch.length()>0) {
                    Type listTypeBatch = new TypeToken<List<AppBatchNo>>() {
                    }.getType();
                 // Replaces the shared MApplication.CommendBatch list only when the batch array is
                 // non-empty; an empty array leaves the previous value in place.
                 MApplication.CommendBatch= gson.fromJson(jsonArrayBatch.toString(), listTypeBatch);
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty "data" array returns null rather than an empty list.
                if (jsonArray != null&&jsonArray.length()>0) {
                    //定义泛型数据的类型，转换成List<AppBookComment>
                    Type listType = new TypeToken<List<AppBookComment>>() {
                    }.getType();
                    return gson.fromJson(jsonArray.toString(), listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Fetches the book category list; only the action and the version are sent.
     */
    public static List<AppBookClass> getBookClass(){
        try
        {
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "get")
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookClassUrl(), formBody);
            if (jsonObject != null) {
                // A response without "rows" makes this throw JSONException, which is caught below
                // and gives null.
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<AppBookClass>
                    Type listType = new TypeToken<List<AppBookClass>>(){}.getType();
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hot images for the given sex value, sent as its decimal string with action "geti".
     */
    public static List<HotImg> getHotImg(int sex)
    {
        try
        {
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "geti")
                    .add("sex", String.valueOf(sex))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null) {
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<HotImg>
                    Type listType = new TypeToken<List<HotImg>>(){}.getType();
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same request shape as getHotImg with action "getf", mapped to HotImgFav.
     */
    public static List<HotImgFav> getHotImgFav(int sex)
    {
        try
        {
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "getf")
                    .add("sex", String.valueOf(sex))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null) {
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<HotImgFav>
                    Type listType = new TypeToken<List<HotImgFav>>(){}.getType();
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hot text entries (action "getk"), each mapped to a KeyValue.
     */
    public static List<KeyValue> getHotText(int sex)
    {
        try
        {
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "getk")
                    .add("sex", String.valueOf(sex))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null) {
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<KeyValue>
                    Type listType = new TypeToken<List<KeyValue>>(){}.getType();
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An instance method, unlike the rest, so callers need a BookUtils object; it maps the whole
     * response object to AppBookRankInfo instead of a "rows" array.
     */
    public AppBookRankInfo getBookRankInfo() {
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "get")
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getRankUrl(), formBody);
            if (jsonObject != null) {
                Gson gson = new Gson();
                // Gson fills the AppBookRankInfo fields whose names match top-level keys; keys
                // with no matching field are ignored, and fields with no key keep their defaults.
                return gson.fromJson(jsonObject.toString(),AppBookRankInfo.class);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a total of 0.
     */
    public static List<AppBookDetail> getFreeBookList(int sex)
    {
        return getFreeBookList(0,sex);
    }

    public static List<AppBookDetail> getFreeBookList(int total, int sex) {
        try
        {

            // "ac" is always "1"; total and sex are sent as decimal strings.
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "freelist")
                    .add("ac", "1")
                    .add("sex", String.valueOf(sex))
                    .add("total", String.valueOf(total))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null && jsonObject.has("rows"))
            {
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<AppBookDetail>
                    Type listType = new TypeToken<List<AppBookDetail>>(){}.getType();
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * bigClass goes out as "bs" and type as "ss".
     */
    public static List<AppCommendImg> getCommendImg(int bigClass, int type,int total)
    {
        try
        {

            // Recommendation images for a category; total is passed to the server as given.
            RequestBody formBody = new FormBody.Builder()
                    .add("act", "getcmtimgand")
                    .add("bs", String.valueOf(bigClass))
                    .add("ss", String.valueOf(type))
                    .add("total", String.valueOf(total))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null ) {
                JSONArray jsonArray=jsonObject.getJSONArray("rows");
                if(jsonArray!=null)
                {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<AppCommendImg>
                    Type listType = new TypeToken<List<AppCommendImg>>(){}.getType();
                    return gson.fromJson(jsonArray.toString(),listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bookstore recommendation images; no filter besides the action is sent.
     */
    public static List<AppCommendImg> getBookStoreCommendImg() {
        try {

            RequestBody formBody = new FormBody.Builder()
                    .add("act", "getcmtbookstore")
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("rows");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<AppCommendImg>
                    Type listType = new TypeToken<List<AppCommendImg>>() {
                    }.getType();
                    return gson.fromJson(jsonArray.toString(), listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  null;
    }
    /**
     * Share-list images for the bs category value.
     */
    public static List<AppCommendImg> getBookShareList(int bs) {
        try {

            RequestBody formBody = new FormBody.Builder()
                    .add("act", "getcmtsharelist")
                    .add("bs", String.valueOf(bs))
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jsonObject = CommonHttpTools.GetJsonObj(getBookUrl(), formBody);
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("rows");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    //定义泛型数据的类型，转换成List<AppCommendImg>
                    Type listType = new TypeToken<List<AppCommendImg>>() {
                    }.getType();
                    return gson.fromJson(jsonArray.toString(), listType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  null;
    }

}
