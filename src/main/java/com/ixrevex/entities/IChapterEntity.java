package com.ixrevex.entities;

//本地数据库 ichapter 表的一行，也是阅读页当前章节
public class IChapterEntity {

    public int ID; //章节 id，主键
    public int categoryid;
    public int BookID;
    public int IsVipChapter; //1 收费章节
    public int noBooking; //收费章节为1时表示限时免费
    public String ChapterName;
    /**
     * These links are strings, so compare them with equals("0") rather than ==.
     */
    public String PreviousChapterId; //"0" 表示第一章
    public String NextChapterId; //"0" 暂无下一章，"-1" 本地书最后一章
    public String ChapterCategoryName;
    public int Chapter_ID; //表里没有这一列，只在内存中使用
}
