package com.ixrevex.entities;

//本地数据库 ibook 表的一行
public class IBookEntity {

    public int ID; //书籍 id，主键
    public int CategoryID;
    public int SiteBookID;
    public String Name;
    public String CategoryName;
    public String Author;
    /**
     * Stored as text, unlike the int Status of AppBookDetailMore; convert it when copying.
     */
    public String IsFinished;
    public int showviped; //自动订阅标记
    public String ImageUrl;
    public String Information; //简介
    public int ChapterCount; //表里没有这一列，只在内存中使用
}
