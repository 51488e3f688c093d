/*
 * One table-of-contents entry: chapter id, name and the charge flag.
 */
package com.ixrevex.entities;

//目录中的一章
public class AppChapterItem {

    public int CId;
    public String CName;
    public int Vip; //1 收费章节
}
