/*
 * One page of chapter entries plus paging info: the page count and a last-page flag.
 */
package com.ixrevex.entities;

import java.util.List;

//一页目录（chapterutil.aspx act=chapterlist）
public class AppChapterList {

    public int BId;
    public int PageCount;
    public boolean IsLastPage;
    public List<AppChapterItem> ChapterList;
}
