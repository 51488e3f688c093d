/*
 * Plain holder for the ranking overview: six string fields, each with a matching LastDate field,
 * for three list kinds in Man and Girl variants.
 */
package com.ixrevex.entities;

//排行榜概览（bookrankinfo.aspx act=get）
public class AppBookRankInfo {

    public String HotMan;
    public String HotManLastDate;
    public String HotGirl;
    public String HotGirlLastDate;
    public String SearchMan;
    public String SearchManLastDate;
    public String SearchGirl;
    public String SearchGirlLastDate;
    public String OverMan;
    public String OverManLastDate;
    public String OverGirl;
    public String OverGirlLastDate;
}
