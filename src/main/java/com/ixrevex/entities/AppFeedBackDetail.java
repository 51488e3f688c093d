/*
 * One feedback entry with its date, plus the reply with its date.
 */
package com.ixrevex.entities;

//一条反馈及回复
public class AppFeedBackDetail {

    public String CreateDate;
    public String Detail;
    public String Confirm; //回复内容，null 表示未回复
    public String ConfirmDate;
}
