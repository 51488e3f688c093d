/*
 * A bookmark as a plain bean, one row of the local bookmark table. It holds a display name and an
 * info text, and identifies the book both by an md5 string and file path and by book and chapter
 * ids. It also keeps a position and a float progress inside that book, and the time the bookmark
 * was added. All values are filled through setters before the row is saved, and read back through
 * getters.
 */
package com.ixrevex.entities;

import java.util.Date;

//书签，存放在本地数据库 bookmark 表
public class BookMarkEntity {

    private int id;
    private String markName;
    private String bookmd5;
    private String info;
    private int pos;
    private float progress;
    private String filepath;
    private int bookid;
    private int chapterid;
    /**
     * The getter returns and the setter stores this same Date instance, so changing the returned
     * object changes the bookmark.
     */
    private Date addtime;

    public void setId(int id) {
        this.id = id;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getBookmd5() {
        return bookmd5;
    }

    public void setBookmd5(String bookmd5) {
        this.bookmd5 = bookmd5;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public Date getAddtime() {
        return addtime;
    }

    public void setAddtime(Date addtime) {
        this.addtime = addtime;
    }
}
