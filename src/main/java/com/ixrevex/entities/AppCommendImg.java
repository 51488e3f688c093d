/*
 * Public fields for one recommended book that is shown with its cover.
 */
package com.ixrevex.entities;

//带封面的推荐书籍
public class AppCommendImg {

    public int BId;
    public String Name;
    public String Author;
    public String Cover;
    public String Description;
    public int BigClass; //所属频道
}
