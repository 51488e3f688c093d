/*
 * One comment held as public fields. It is Serializable so it can travel as an Intent extra.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//一条评论，会放进 Intent 传给评论详情页
public class AppCommentDetail implements Serializable {

    /**
     * A fixed version id, so a serialized comment still reads back after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    public int id;
    public int bookId;
    public String bookName;
    public String title; //非空为捧场评论
    public String author;
    public String date;
    public String content;
    public String logoUrl; //头像
    public int CommentTotal; //回复数
    public int AgreeTotal; //点赞数
}
