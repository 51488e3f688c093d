package com.ixrevex.entities;

//书架上方的公告条目（indexad.aspx 的 adList，由 AdUtils 手工填充）
public class AdInfo {

    /**
     * Field names need not match the JSON keys, since AdUtils copies each value by hand.
     */
    public int ClassId; //cId，点击后打开的书籍 id
    public String imgUrl;
    public String className; //cName，显示的文字
}
