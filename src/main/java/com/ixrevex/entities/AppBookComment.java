/*
 * One recommendation section of the book-store channel, read through getters. A section carries
 * both a cover list and a text-only list.
 */
package com.ixrevex.entities;

import java.util.List;

//书城频道的一个推荐栏目（bookcmt.aspx act=get 的 data）
public class AppBookComment {

    private int SmlClass; //1编辑推荐 2热血推荐 3潜力推荐 4最新推荐 5本月热销
    private List<AppCommendImg> ImgCommend;
    private List<AppCommendText> TextCommend;

    public int getSmlClass() {
        return SmlClass;
    }

    public List<AppCommendImg> getImgCommend() {
        return ImgCommend;
    }

    public List<AppCommendText> getTextCommend() {
        return TextCommend;
    }
}
