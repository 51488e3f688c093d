/*
 * Plain field holder for one book's detail page: text info, counters, pricing, first and last
 * chapter ids, chapter total, and related books as AppBookDetail entries.
 */
package com.ixrevex.entities;

import java.util.List;

//书籍详情页（bookutil.aspx act=detail）
public class AppBookDetailMore {

    public String Name;
    public String Author;
    public String Introduction; //可含 HTML
    public String BClassName;
    public int Click;
    public int Words;
    public int BookPrice; //大于0表示整本订购
    public int UnitPrice;
    public int FlowerTotal;
    public int Status; //1 完结
    public String OnlineDate;
    public int TotalChapter;
    public int FirstCid;
    public int LastCid;
    public String CoverBigUrl;
    public List<AppBookDetail> RelateBooks;
}
