package com.ixrevex.entities;

//章节内容（chapterutil.aspx act=chapterdetail / bookingchapter）
public class AppChapterDetail {

    public int Id;
    public int BId;
    public String Title;
    public String Content;
    public int Vip; //1 收费章节
    public int NoBooking; //Vip为1时，1表示限时免费
    public int PreChapterId; //0 表示第一章
    /**
     * These ids are ints here but strings in IChapterEntity; convert them when copying.
     */
    public int NextChapterId; //0 表示暂无下一章
}
