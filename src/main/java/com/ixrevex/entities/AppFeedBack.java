/*
 * The user's feedback entries plus a flag that says whether more feedback is allowed.
 */
package com.ixrevex.entities;

import java.util.List;

//我的反馈列表（userutil.aspx act=feedbacklist）
public class AppFeedBack {

    public int canFeedBack; //1 可以继续反馈
    public List<AppFeedBackDetail> FeedBackList;
}
