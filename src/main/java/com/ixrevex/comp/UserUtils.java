/*
 * Wraps the account, login, feedback, comment, log, payment, flower and welfare actions of a
 * remote user service as one-request methods. Each method builds an OkHttp form body that names
 * the action in act (a multipart body for the image upload) and adds a g value. CFun.CreateGUKey
 * derives g from a method-specific concatenation around guKey. Each body also carries the app
 * version v, and most carry MApplication.appId, before CommonHttpTools.GetJsonObj posts it. A
 * fresh Gson turns the JSON reply into objects: methods typed Object return a ZheStatus when the
 * reply has an errStatus key and a payload class otherwise. Any exception is printed and, like a
 * null reply, ends in a null return, so callers must check for null and, for Object results, the
 * runtime type.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.AppExchangeLog;
import com.ixrevex.entities.AppFeedBack;
import com.ixrevex.entities.AppNoteTotal;
import com.ixrevex.entities.AppPaymentLog;
import com.ixrevex.entities.AppUserInfo;
import com.ixrevex.entities.AppWelfareInfo;
import com.ixrevex.entities.HotImgFav;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CommonLocal;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no mutable state: its only field is the constant guKey, and the URL helpers read
 * MApplication.WebUrl on every call, so a change to that base applies from the next request.
 * loginWX is the one instance method; all others are static.
 */
public class UserUtils {

    /**
     * Endpoint for every act-based action. The action travels in the act form field, not in the
     * path. The string is appended directly to MApplication.WebUrl, so that base has to end with a
     * slash for the result to be a valid path.
     */
    private static String getUrl(){
        return MApplication.WebUrl +"apptools/userutil.aspx";
    }
    /**
     * Separate endpoint used by uploadImg alone, which posts multipart data with no act field.
     */
    private static String getUploadImgUrl(){
        return MApplication.WebUrl +"apptools/uploadlogonp.aspx";
    }

    /**
     * Fixed string mixed into every g value; each method places it between different fields. For
     * example, userId 42 in getUserInfo gives CreateGUKey of "42" followed by guKey. Changing it
     * changes every g the class sends.
     */
    private final static String guKey="md4StK";

    //绑定新号码
    public static ZheStatus BindMobile(String phone,int userId,String machinecode,String captcha){
        // Stays null unless a reply arrives and parses, so a network failure, a null reply and a
        // thrown exception all look the same to the caller. bindmobile sends the captcha in ccode
        // and the current user id in u.
        ZheStatus returnValue=null;
        try {
            // g covers phone, guKey and machinecode in that order; userId and captcha are sent as
            // fields but are not part of it.
            String g = CFun.CreateGUKey(phone + guKey+machinecode);
            RequestBody body = new FormBody.Builder()
                    .add("act", "bindmobile")
                    .add("uname", phone)
                    .add("u",String.valueOf(userId))
                    .add("ccode",captcha)
                    .add("mc",machinecode)
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                // The whole reply maps onto ZheStatus with no errStatus test, so success and error
                // replies share one type here.
                returnValue=gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            // Printing the stack trace is the only record of the failure. The method still returns
            // returnValue, which is null here because the assignment is the last step that could
            // have run.
            e.printStackTrace();
        }
        return returnValue;
    }

    //更改密码
    public static ZheStatus changePassWord(int userId,String oldPass,String newPass){
        // chgpass action: returns the parsed ZheStatus, or null when the request or parsing fails.
        ZheStatus returnValue=null;
        try {
            // g is built from userId, guKey and the old password: userId 7 with oldPass abc gives
            // CreateGUKey("7" + guKey + "abc"). The new password is sent only as newp and does not
            // affect g.
            String g = CFun.CreateGUKey(userId + guKey+oldPass);
            RequestBody body = new FormBody.Builder()
                    .add("act", "chgpass")
                    .add("u",String.valueOf(userId))
                    .add("oldp",oldPass)
                    .add("newp",newPass)
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                returnValue=gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }


    /**
     * Convenience overload for a login without a captcha: forwards an empty string as the captcha,
     * so ccode goes out empty in the loginnew call.
     */
    public static Object login(String phone,String machinecode,int userId){
       return login(phone,machinecode,"",userId);
    }

    /**
     * loginnew action keyed on phone and machine code. The result is a ZheStatus when the reply
     * contains errStatus and an AppUserInfo otherwise, so callers tell them apart with instanceof;
     * null means the request or parsing failed.
     */
    public static Object login(String phone,String machinecode,String captcha,int userId){
        try {
            // g is CreateGUKey(phone + guKey + machinecode); userId goes out in u but stays out of
            // g.
            String g = CFun.CreateGUKey(phone + guKey+machinecode);
            RequestBody body = new FormBody.Builder()
                    .add("act", "loginnew")
                    .add("uname", phone)
                    .add("ccode",captcha)
                    .add("mc",machinecode)
                    .add("u",String.valueOf(userId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                // Any non-null reply is parsed. If Gson cannot map it onto the chosen class, the
                // exception it throws is caught below and the method returns null.
                Gson gson = new Gson();
                // The presence of the errStatus key alone, whatever its value, selects the error
                // type. A success reply that also carried that key would therefore be read as a
                // ZheStatus, not an AppUserInfo.
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppUserInfo.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * reguser action: the reply is always parsed as ZheStatus. Phone and password go in uphone and
     * upass, not in the uname field the login methods use.
     */
    public static ZheStatus registerUser(String phone,String password,String machinecode){
        try {
            // Same g recipe as BindMobile and loginnew: phone, then guKey, then machinecode.
            String g = CFun.CreateGUKey(phone + guKey+machinecode);
            RequestBody body = new FormBody.Builder()
                    .add("act", "reguser")
                    .add("uphone", phone)
                    .add("upass",password)
                    .add("mc",machinecode)
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * getpass action: sends the new password together with the check code, returning ZheStatus or
     * null.
     */
    public static ZheStatus GetPass(String phone,String password,String checkCode,String machinecode){
        try {
            // Unlike registerUser, the machine code is sent in mc but not folded into g, which
            // covers only phone plus guKey.
            String g = CFun.CreateGUKey(phone + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "getpass")
                    .add("uphone", phone)
                    .add("upass",password)
                    .add("chkcode",checkCode)
                    .add("mc",machinecode)
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //登录加用户自己的收藏
    public static Object login(String phone,String machinecode,String captcha,int userId,int isBind){
        // Same loginnew action as the four-argument login, plus a b field taken from isBind. The
        // fields go into the form in a different order, but g is built the same way, so both calls
        // carry the same g for the same phone and machine code. The return follows the same
        // ZheStatus/AppUserInfo split.
        try {
            String g = CFun.CreateGUKey(phone + guKey+machinecode);
            RequestBody body = new FormBody.Builder()
                    .add("act", "loginnew")
                    .add("uname", phone)
                    .add("ccode",captcha)
                    .add("mc",machinecode)
                    .add("g", g)
                    .add("u",String.valueOf(userId))
                    .add("b",String.valueOf(isBind))
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppUserInfo.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Password login (loginbypass). Java picks this overload over login(String,String,String,int)
     * because the fourth argument is a String. Here ccode carries the country code, whereas the
     * loginnew calls put the captcha in ccode.
     */
    public static Object login(String phone,String password,String machinecode,String countryCode){
        try {
            // The password, not the phone, leads the g input: CreateGUKey(password + guKey +
            // machinecode).
            String g = CFun.CreateGUKey(password + guKey+machinecode);
            RequestBody body = new FormBody.Builder()
                    .add("act", "loginbypass")
                    .add("uname", phone)
                    .add("upass", password)
                    .add("ccode",countryCode)
                    .add("mc",machinecode)
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppUserInfo.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * loginqq action for a third-party account whose openId is sent in u. Nickname, avatar URL,
     * sex, expiry text and token are passed through as given, and the result follows the
     * ZheStatus/AppUserInfo split.
     */
    public static Object loginQQ(String nickName,String machinecode,String countryCode,
                                 String headerUrl,String sex,String expValue,String token,String openId){
        try {
            // g chains countryCode, guKey, machinecode and openId in that order; loginWX and
            // loginWeiBo use the same recipe, so the same inputs give the same g on all three.
            String g = CFun.CreateGUKey(countryCode + guKey+machinecode+openId);
            RequestBody body = new FormBody.Builder()
                    .add("act", "loginqq")
                    .add("uname", nickName)
                    .add("ccode",countryCode)
                    .add("mc", machinecode)
                    .add("hurl", headerUrl)
                    .add("sex", sex)
                    .add("exp", expValue)
                    .add("token", token)
                    .add("g", g)
                    .add("u",openId)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppUserInfo.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //微信登陆
    public Object loginWX(String nickName,String machinecode,String countryCode,
                                 String headerUrl,String sex,String expValue
            , String token
            , String refreshtoken
            , String unionId,int expr,String openId){
        // Not static, unlike the other login methods, so callers need a UserUtils instance. It
        // sends loginwx with the refresh token and union id in addition to the fields loginQQ
        // sends, and exp is filled from the int expr as decimal text.
        try {
            String g = CFun.CreateGUKey(countryCode + guKey+machinecode+openId);
            RequestBody body = new FormBody.Builder()
                    .add("act", "loginwx")
                    .add("uname", nickName)
                    .add("ccode",countryCode)
                    .add("mc", machinecode)
                    .add("hurl", headerUrl)
                    .add("sex", sex)
                    .add("exp", String.valueOf(expr))
                    .add("token", token)
                    .add("rtoken", refreshtoken)
                    .add("unionid", unionId)
                    .add("g", g)
                    .add("u",openId)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();


            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppUserInfo.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * loginwb action, built field for field like loginQQ; only the act value differs.
     */
    public static Object loginWeiBo(String nickName,String machinecode,String countryCode,
                                 String headerUrl,String sex,String expValue,String token,String openId){
        try {
            String g = CFun.CreateGUKey(countryCode + guKey+machinecode+openId);
            RequestBody body = new FormBody.Builder()
                    .add("act", "loginwb")
                    .add("uname", nickName)
                    .add("ccode",countryCode)
                    .add("mc", machinecode)
                    .add("hurl", headerUrl)
                    .add("sex", sex)
                    .add("exp", expValue)
                    .add("token", token)
                    .add("g", g)
                    .add("u",openId)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppUserInfo.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //提交反馈信息
    public static ZheStatus replyMessage(String message,int userId,String machinecode){
        // feedback action: posts the message text in detail for userId and returns the parsed
        // ZheStatus or null.
        ZheStatus returnValue=null;
        try {
            // g here starts with guKey itself: CreateGUKey(guKey + machinecode). No user or
            // message field goes into it, so one device produces the same g for every feedback it
            // sends.
            String g = CFun.CreateGUKey(guKey+machinecode);
            RequestBody body = new FormBody.Builder()
                    .add("act", "feedback")
                    .add("detail", message)
                    .add("u",String.valueOf(userId))
                    .add("mc",machinecode)
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                returnValue=gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * feedbacklist action: one page of feedback. Returns AppFeedBack parsed from the whole reply,
     * a ZheStatus when errStatus is present, or null on failure. page and pageSize are forwarded
     * as given, with no range checks.
     */
    public static Object getReplyMessage(int userId,int page,int pageSize){
        try {
            // g depends only on the user, not on page or pageSize.
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "feedbacklist")
                    .add("page", String.valueOf(page))
                    .add("pagesize",String.valueOf(pageSize))
                    .add("u",String.valueOf(userId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppFeedBack.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Untitled comment on a whole book: empty title and chapter 0.
     */
    public static ZheStatus saveComment(String commentValue,int userId,int bookId){
        return saveComment("",commentValue,userId,bookId,0);
    }
    /**
     * Comment on a book with an optional title, chapter 0.
     */
    public static ZheStatus saveComment(String title,String message,int userId,int bookId){
        return saveComment(title,message,userId,bookId,0);
    }

    /**
     * newcomment action. A null title makes title.equals throw; the exception is caught and the
     * method returns null, so pass an empty string for no title.
     */
    public static ZheStatus saveComment(String title,String message,int userId,int bookId,int chapterId){
        try {
            // g is CreateGUKey(bookId + guKey + userId): book 15 and user 42 give "15" + guKey +
            // "42". Because guKey is a String, the int on the left is turned into text rather than
            // added.
            String g = CFun.CreateGUKey(bookId + guKey+userId);
            // t carries the title as given, and s is a flag that is "1" for a non-empty title and
            // "0" for an empty one. For example, title "Review" sends t=Review, s=1, while ""
            // sends t empty and s=0.
            RequestBody body = new FormBody.Builder()
                    .add("act", "newcomment")
                    .add("comments", message)
                    .add("t", !title.equals("")?title:"")
                    .add("s", !title.equals("")?"1":"0")
                    .add("u", String.valueOf(userId))
                    .add("bid", String.valueOf(bookId))
                    .add("aid", String.valueOf(chapterId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Comment list not tied to a book: forwards bookId 0.
     */
    public static Object getComment(int userId,int page,int pageSize){
        return getComment(userId,0,page,pageSize);
    }
    //获取留言列表
    public static Object getComment(int userId,int bookId,int page,int pageSize){
        // commentlist action. g covers only bookId and guKey, so the user id sent in u does not
        // change it. A reply with errStatus becomes a ZheStatus, otherwise an AppComment; failures
        // return null.
        try {
            String g = CFun.CreateGUKey(bookId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "commentlist")
                    .add("bid", String.valueOf(bookId))
                    .add("page", String.valueOf(page))
                    .add("pagesize",String.valueOf(pageSize))
                    .add("u", String.valueOf(userId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppComment.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * userinfo action: fetches the profile as AppUserInfo, or a ZheStatus when errStatus is
     * present, or null on failure.
     */
    public static Object getUserInfo(int userId){
        try {
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "userinfo")
                    .add("u", String.valueOf(userId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppUserInfo.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getbooking action: returns a List<AppExchangeLog> built from the reply's rows array, a
     * ZheStatus when errStatus is present, or null. dbn is forwarded as given and does not enter
     * g.
     */
    public static Object getExchangeLog(int userId,int page,int pageSize,int dbn){
        try {
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "getbooking")
                    .add("page", String.valueOf(page))
                    .add("pagesize",String.valueOf(pageSize))
                    .add("u", String.valueOf(userId))
                    .add("dbn",String.valueOf(dbn))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    // org.json's getJSONArray throws when rows is absent or not an array; the
                    // catch below turns that into a null return.
                    JSONArray ja=jo.getJSONArray("rows");
                    if (ja!=null){
                        // The anonymous TypeToken subclass keeps the generic element type at
                        // runtime, so Gson builds AppExchangeLog objects instead of generic maps.
                        Type listType = new TypeToken<List<AppExchangeLog>>(){}.getType();
                        // The list comes back typed as Object; callers cast it after ruling out
                        // null and ZheStatus.
                        return gson.fromJson(ja.toString(),listType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getcz action: same paging, g recipe and parsing as getExchangeLog, producing a
     * List<AppPaymentLog> from rows.
     */
    public static Object getPaymentLog(int userId,int page,int pageSize){
        try {
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "getcz")
                    .add("page", String.valueOf(page))
                    .add("pagesize",String.valueOf(pageSize))
                    .add("u", String.valueOf(userId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    JSONArray ja=jo.getJSONArray("rows");
                    if (ja!=null){
                        Type listType = new TypeToken<List<AppPaymentLog>>(){}.getType();
                        return gson.fromJson(ja.toString(),listType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //新建充值单
    public static ZheStatus createNewPay(int userId,int paychannel,int payValue){
        // paystart action, with payValue in rmb and paychannel in pc.
        try {
            // g covers userId, guKey and the amount: user 42 paying 30 gives "42" + guKey + "30".
            // The channel is not part of it.
            String g = CFun.CreateGUKey(userId + guKey+payValue);
            RequestBody body = new FormBody.Builder()
                    .add("act", "paystart")
                    .add("rmb", String.valueOf(payValue))
                    .add("pc",String.valueOf(paychannel))
                    .add("u", String.valueOf(userId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                // A reply is converted only when it carries errStatus. Any other reply leads to
                // the null return at the end, the same value a failed request produces.
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //更新用户昵称
    public static ZheStatus updateNickname(int userId,String nickname){
        // updatenicename action: the nickname travels in n, and g depends only on userId.
        try {
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "updatenicename")
                    .add("n",nickname)
                    .add("u", String.valueOf(userId))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts an image file as multipart form data to the upload endpoint, together with u, g
     * (userId plus guKey) and v; no act or ai part is added. The file part is always named
     * file1.jpg, whatever path points to.
     */
    public static ZheStatus uploadImg(int userId,String path){
        try {

            // The File-based body reads path when the request is written, not here, so the file
            // has to exist at send time.
            RequestBody mRequestBody = new MultipartBody.Builder().
                    setType(MultipartBody.FORM).
                    addFormDataPart("u", String.valueOf(userId)).
                    addFormDataPart("g", CFun.CreateGUKey(userId + guKey)).
                    addFormDataPart("v", String.valueOf(MApplication.currentVesionNumber)).
                    addFormDataPart("file", "file1.jpg",
                            RequestBody.create(MediaType.parse("multipart/form-data"), new File(path))).
                    build();
            // GetJsonObj takes the multipart body in place of the form bodies the other methods
            // pass, since both are RequestBody instances.
            JSONObject jo=CommonHttpTools.GetJsonObj(getUploadImgUrl(),mRequestBody);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * createnew action keyed on macCode. It sends the sex value held by the CommonLocal singleton;
     * g is CreateGUKey(macCode + guKey), and no ai field is sent.
     */
    public static ZheStatus createUser(String macCode){
        try {
            String g = CFun.CreateGUKey(macCode + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "createnew")
                    .add("sex", String.valueOf(CommonLocal.getInstance().getSex()))
                    .add("mc", macCode)
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //评测
    public static ZheStatus commend(int userId,int commendValue){
        // prise action: sends commendValue in a. g covers userId, guKey and commendValue: user 42
        // and value 5 give "42" + guKey + "5".
        try {
            String g = CFun.CreateGUKey(userId + guKey+commendValue);
            RequestBody body = new FormBody.Builder()
                    .add("act", "prise")
                    .add("u", String.valueOf(userId))
                    .add("a", String.valueOf(commendValue))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取时更信息
   public static Object GetNoteInfo(int userId){
        // getnote action: returns AppNoteTotal, or a ZheStatus when errStatus is present, or null
        // on failure.
        try {
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "getnote")
                    .add("u", String.valueOf(userId))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                if (jo.has("errStatus")){
                    return gson.fromJson(jo.toString(),ZheStatus.class);
                }else{
                    return gson.fromJson(jo.toString(),AppNoteTotal.class);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //清理小时更
    public static ZheStatus ClearNoteInfo(int userId,int count){
        // clearnote action: count goes in c but not into g, which depends only on userId.
        try {
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "clearnote")
                    .add("u", String.valueOf(userId))
                    .add("c", String.valueOf(count))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //鲜花领取
    public static ZheStatus UserFlowerGet(int userId){
        // getflower action: returns one ZheStatus for the user; g is keyed only on userId.
        try {
            String g = CFun.CreateGUKey(userId + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "getflower")
                    .add("u", String.valueOf(userId))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //章节鲜花
    public static ZheStatus UserFlowerSendChapter(int userId,int bookId,int chapterId){
        // sendflower action for one chapter. The fixed 0 appears both in the fl field and at the
        // end of the g input, CreateGUKey(userId + guKey + "0"); bookId and chapterId are sent but
        // not part of g.
        try {
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey + String.valueOf(0));
            RequestBody body = new FormBody.Builder()
                    .add("act", "sendflower")
                    .add("u", String.valueOf(userId))
                    .add("bid", String.valueOf(bookId))
                    .add("cid", String.valueOf(chapterId))
                    .add("fl", String.valueOf(0))
                    .add("ai",MApplication.appId)
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //赠送书城跳结
    public static ZheStatus UserSupportSend(int userId,int bookId,int supportCnt){
        // sendsupport action: the count goes in m, while g ends with bookId. User 42 and book 15
        // give "42" + guKey + "15" whatever supportCnt is.
        try {
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey + String.valueOf(bookId));
            RequestBody body = new FormBody.Builder()
                    .add("act", "sendsupport")
                    .add("u", String.valueOf(userId))
                    .add("bid", String.valueOf(bookId))
                    .add("m", String.valueOf(supportCnt))
                    .add("ai",MApplication.appId)
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();
            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //上传精彩片段信息
    public static ZheStatus CloundFavUpload(String userId,String imgInfo){
        // cloundfav action with favinfo set to imgInfo. userId arrives as a String and
        // String.valueOf passes it through, so a null userId becomes the text null in both u and
        // g.
        try {
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "cloundfav")
                    .add("u", String.valueOf(userId))
                    .add("favinfo",imgInfo)
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取精彩片段信息
    public static List<HotImgFav> CloundFavGet(String userId){
        // Uses the same cloundfav action as CloundFavUpload, differing only in sending an empty
        // favinfo. It reads the reply's rows into a List<HotImgFav>, or returns null.
        try {
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "cloundfav")
                    .add("u", String.valueOf(userId))
                    .add("favinfo", "")
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                // No errStatus check here: an error reply without a rows array makes getJSONArray
                // throw, and the catch returns null.
                JSONArray ja=jo.getJSONArray("rows");
                if (ja!=null){
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<HotImgFav>>(){}.getType();
                    return gson.fromJson(ja.toString(),listType);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getwelfareinfo action: the whole reply maps to AppWelfareInfo with no errStatus test, so an
     * error reply still yields an AppWelfareInfo holding whatever fields match.
     */
    public static AppWelfareInfo GetWelfareInfo(int userId,String machineCode){
        try {
            // machineCode is sent in mc, but g covers only userId and guKey.
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey);
            RequestBody body = new FormBody.Builder()
                    .add("act", "getwelfareinfo")
                    .add("u", String.valueOf(userId))
                    .add("mc", machineCode)
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),AppWelfareInfo.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * givesharemoney action: score goes in sc. g chains userId, guKey, score and machineCode: user
     * 42, score 10 and code M1 give "42" + guKey + "10" + "M1".
     */
    public static ZheStatus GiveWelfareMoney(int userId,int score,String machineCode){
        try {
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey+String.valueOf(score)+machineCode);
            RequestBody body = new FormBody.Builder()
                    .add("act", "givesharemoney")
                    .add("u", String.valueOf(userId))
                    .add("sc", String.valueOf(score))
                    .add("mc", machineCode)
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * udestory action: the reason is sent in the reson field and also closes the g input, so a
     * different reason text gives a different g for the same user.
     */
    public static ZheStatus UserDestory(int userId,String reason){
        try {
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey+reason);
            RequestBody body = new FormBody.Builder()
                    .add("act", "udestory")
                    .add("u", String.valueOf(userId))
                    .add("reson", reason)
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * udestorydel action: status goes in i and ends the g input. User 42 with status 1 gives "42"
     * + guKey + "1".
     */
    public static ZheStatus UserDestoryDel(int userId,int status){
        try {
            String g = CFun.CreateGUKey(String.valueOf(userId) + guKey+String.valueOf(status));
            RequestBody body = new FormBody.Builder()
                    .add("act", "udestorydel")
                    .add("u", String.valueOf(userId))
                    .add("i", String.valueOf(status))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber))
                    .build();

            JSONObject jo=CommonHttpTools.GetJsonObj(getUrl(),body);
            if (jo != null) {
                Gson gson = new Gson();
                return gson.fromJson(jo.toString(),ZheStatus.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
