/*
 * Status flags for the user's welfare items, plus a sign-in day count.
 */
package com.ixrevex.entities;

//我的福利各项状态（userutil.aspx act=getwelfareinfo）
public class AppWelfareInfo {

    public int GiveLogin;
    public int GiveFirstCZ; //首充
    public int GiveSevenDay;
    public int GiveDayShare;
    public int SignDayTotal;
}
