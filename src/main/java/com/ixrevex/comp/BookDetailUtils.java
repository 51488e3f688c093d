/*
 * Wraps the book and chapter endpoints: every method posts a form whose act field picks the
 * operation. Each form also carries the app version number and a g value, made by CFun.CreateGUKey
 * from a string that joins an id, guKey and sometimes a second id. Replies are mapped with Gson.
 * Methods typed Object pick the class from the keys the reply holds, so callers must test the
 * result with instanceof, and ZheStatus stands for any reply carrying errStatus. Every method
 * returns null when the reply is null or anything throws.
 */
package com.ixrevex.comp;

import com.google.gson.Gson;
import com.ixrevex.MApplication;
import com.ixrevex.entities.AppBookDetailMore;
import com.ixrevex.entities.AppBookingInfo;
import com.ixrevex.entities.AppChapterDetail;
import com.ixrevex.entities.AppChapterList;
import com.ixrevex.entities.AppComment;
import com.ixrevex.entities.ZheStatus;

import okhttp3.FormBody;

import org.json.JSONObject;

public class BookDetailUtils {
    /**
     * Concatenated into the input of every CreateGUKey call in this class.
     */
    private static String guKey = "md4StK";

    private static String getChapterUrl()
    {
        return MApplication.WebUrl + "apptools/chapterutil.aspx";
    }

    private static String getBookUrl()
    {
        return MApplication.WebUrl + "apptools/bookutil.aspx";
    }
    /**
     * 获取图书详细信息
     *
     * @return 图书信息
     **/
    public static AppBookDetailMore getBookDetail(int bid) {
        try {
            // Only bid enters g here; for example, bid 7 gives "7" followed by guKey.
            String g = CFun.CreateGUKey(bid + guKey);
            FormBody.Builder form = new FormBody.Builder()
                    .add("act", "detail")
                    .add("bid", String.valueOf(bid))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));

            // Detail replies are read as AppBookDetailMore without checking errStatus, so an error
            // reply is still mapped to that type.
            JSONObject data = CommonHttpTools.GetJsonObj(getBookUrl(), form.build());
            if (data != null) {
                Gson gson = new Gson();
                return gson.fromJson(data.toString(), AppBookDetailMore.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取章节列表信息
     *
     * @param bid      图书id
     * @param page     当前页
     * @param PageSize 当前页条数
     * @return 章节列表信息
     **/
    public static AppChapterList getChapterList(int bid, int page, int PageSize, int rank) {
        try {
            // g covers bid and page but not pageSize or rank: bid 7 with page 2 gives "7" + guKey
            // + "2".
            String g = CFun.CreateGUKey(bid + guKey + page);
            FormBody.Builder form = new FormBody.Builder()
                    .add("act", "chapterlist")
                    .add("bid", String.valueOf(bid))
                    .add("page", String.valueOf(page))
                    .add("pagesize", String.valueOf(PageSize))
                    .add("rank", String.valueOf(rank))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));

            // The reply is mapped to AppChapterList whatever keys it holds.
            JSONObject data = CommonHttpTools.GetJsonObj(getChapterUrl(), form.build());
            if (data != null) {
                Gson gson = new Gson();
                return gson.fromJson(data.toString(), AppChapterList.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取章节详细信息
     *
     * @param bid 图书id
     * @param cid 章节id
     * @param uid 用户Id
     * @param cw  升序还是降序
     * @return 章节信息
     **/
    public static Object GetChapterDetail(int bid, int cid, int uid, int cw) {
        try {
            // g joins cid, guKey and uid. bid and cw are sent but are not part of it.
            String g = CFun.CreateGUKey(cid + guKey + uid);
            FormBody.Builder form = new FormBody.Builder()
                    .add("act", "chapterdetail")
                    .add("bid", String.valueOf(bid))
                    .add("cid", String.valueOf(cid))
                    .add("u", String.valueOf(uid))
                    .add("cw", String.valueOf(cw))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));

            Gson gson = new Gson();
            JSONObject data = CommonHttpTools.GetJsonObj(getChapterUrl(), form.build());
            if (data != null) {
                // errStatus is tested first, so a reply carrying it becomes a ZheStatus even if it
                // also has UId. A reply with UId alone becomes AppBookingInfo, and anything else
                // becomes AppChapterDetail.
                if (data.has("errStatus"))
                    return gson.fromJson(data.toString(), ZheStatus.class);
                else if (data.has("UId")) {
                    return gson.fromJson(data.toString(), AppBookingInfo.class);
                } else
                    return gson.fromJson(data.toString(), AppChapterDetail.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取订阅章节对应的预定信息
     */
    public static Object BookingChapter(int bid, int cid, int uid, int cw) {
        try {
            // Once guKey is appended the expression is a String, so uid and cw are concatenated,
            // not added: cid 12, uid 5 and cw 1 give "12" + guKey + "51".
            String g = CFun.CreateGUKey(cid + guKey + uid + cw);
            // Here cw is sent under the key c, whereas GetChapterDetail sends it as cw.
            FormBody.Builder his = new FormBody.Builder()
                    .add("act", "bookingchapter")
                    .add("bid", String.valueOf(bid))
                    .add("cid", String.valueOf(cid))
                    .add("u", String.valueOf(uid))
                    .add("c", String.valueOf(cw))
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));
            JSONObject data = CommonHttpTools.GetJsonObj(getChapterUrl(), his.build());
            if (data != null) {
                Gson gson = new Gson();
                if (data.has("errStatus")) {
                    return gson.fromJson(data.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(data.toString(), AppChapterDetail.class);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 批量订阅章
     */
    public static ZheStatus BatchBooking(int bid, int cid, int total, int uid) {
        try {
            // g covers cid and uid. bid and total are sent but are not part of it.
            String g = CFun.CreateGUKey(cid + guKey + uid);
            // Same act and fields as BatchBookingGetInfo, except that c is 1 here and 0 there.
            FormBody.Builder his = new FormBody.Builder()
                    .add("act", "batchbooking")
                    .add("bid", String.valueOf(bid))
                    .add("cid", String.valueOf(cid))
                    .add("u", String.valueOf(uid))
                    .add("tot", String.valueOf(total))
                    .add("c", "1")
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));
            JSONObject data = CommonHttpTools.GetJsonObj(getChapterUrl(), his.build());
            if (data != null) {
                Gson gson = new Gson();
                // Any reply, including one with errStatus, is mapped to ZheStatus.
                return gson.fromJson(data.toString(), ZheStatus.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the batchbooking request with c set to 0. Returns a ZheStatus when the reply has
     * errStatus, otherwise an AppBookingInfo built from it.
     */
    public static Object BatchBookingGetInfo(int bid, int cid, int total, int uid) {
        try {
            String g = CFun.CreateGUKey(cid + guKey + uid);
            FormBody.Builder his = new FormBody.Builder()
                    .add("act", "batchbooking")
                    .add("bid", String.valueOf(bid))
                    .add("cid", String.valueOf(cid))
                    .add("u", String.valueOf(uid))
                    .add("tot", String.valueOf(total))
                    .add("c", "0")
                    .add("g", g)
                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));
            JSONObject data = CommonHttpTools.GetJsonObj(getChapterUrl(), his.build());
            if (data != null) {
                Gson gson = new Gson();
                if (data.has("errStatus")) {
                    return gson.fromJson(data.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(data.toString(), AppBookingInfo.class);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Requests comments with aid 0, which the comment field notes describe as a direct comment
     * rather than a reply.
     */
    public static Object getComment(int bid, int page, int pageSize) {
        return getComment(bid, 0, page, pageSize);
    }

    /**
     * 获取图书评论信息
     *
     * @param bid      图书Id
     * @param page     当前页
     * @param pageSize 每页条数
     * @return 评论列表
     * 示例：
     * IdList	    String 	(string[])ID集合，以英文逗号分割
     * TotalCount	Int	    数据总条数
     * PageCount	Int	    总计页数
     * CurentPage	Int	    当前页码
     * PageSize	    Int	    每页大小
     * ErrStatus	Int	    0成功获取，1传入参数错误；2安全认证失败
     * ErrMsg		String	错误提示描述
     * StartIndex	Int	    每页开始条数
     * <p>
     * Comments[]	    评论
     * CId	            Int   	 	评论ID
     * AId	            Int   	 	回复评论ID（0为直接评论目标，大于0为回复）
     * BId              Int         评论书籍ID
     * Content	        String	 	评论
     * CreateTime	    String	 	评论时间
     * FatherName	    String	 	若为回复，则该参数存在，为评论作者昵称
     * UserName	        String	 	评论作者
     * UserNo	        Int	 	    作者标识（暂无）
     * UserHeadImg	    String	 	作者头像
     */
    public static Object getComment(int bid, int aid, int page, int pageSize) {
        try {
            // g is built from bid alone, so aid, page and pageSize are not part of it.
            String g = CFun.CreateGUKey(bid + guKey);
            FormBody.Builder form = new FormBody.Builder()
                    .add("act", "commentlist")
                    .add("bid", String.valueOf(bid))
                    .add("aid", String.valueOf(aid))
                    .add("page", String.valueOf(page))
                    .add("pagesize", String.valueOf(pageSize))
                    .add("g", g)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));
            // Comment lists are posted to the chapter endpoint, not the book endpoint.
            JSONObject data = CommonHttpTools.GetJsonObj(getChapterUrl(), form.build());
            if (data != null) {
                Gson gson = new Gson();
                if (data.has("errStatus")) {
                    return gson.fromJson(data.toString(), ZheStatus.class);
                } else {
                    return gson.fromJson(data.toString(), AppComment.class);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取章节点赞总数
     *
     * @param cid 章节Id
     * @return 点赞总数
     */
    public static ZheStatus GetZanTotal(int cid) {
        try {
            // g comes from cid and guKey only.
            String g = CFun.CreateGUKey(cid + guKey);
            FormBody.Builder form = new FormBody.Builder()
                    .add("act", "getzantotal")
                    .add("cid", String.valueOf(cid))
                    .add("g", g)

                    .add("ai", MApplication.appId)
                    .add("v", String.valueOf(MApplication.currentVesionNumber));
            JSONObject data = CommonHttpTools.GetJsonObj(getChapterUrl(), form.build());
            if (data != null) {
                Gson gson = new Gson();
                // The whole reply is mapped to ZheStatus, with no errStatus branch.
                return gson.fromJson(data.toString(), ZheStatus.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
