/*
 * Plain field holder for a purchase prompt: the chapter to buy, its price and the two balances.
 */
package com.ixrevex.entities;

//需要订购时返回的价格与余额信息（chapterdetail / batchbooking）
public class AppBookingInfo {

    public int CId; //要订购的章节
    public String Title;
    public int Words;
    public int Price;
    public int MoneyAvailable; //书币余额
    public int MoneyGiveAvailable; //赠送书币余额
}
