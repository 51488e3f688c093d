/*
 * Holds the detail fields of one book as plain serializable state, filled through setters and read
 * through getters with no validation or derived values. Click, FreeChapter, TotalChapter and Words
 * are independent ints, so nothing here keeps FreeChapter at or below TotalChapter.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//首页的书籍信息，点开后的详细页面
public class AppBookDetail implements Serializable{

	/**
	 * Kept at 1L; changing it makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	private int BId;
	private String Name;
	/**
	 * CoverSml and CoverBig are stored exactly as given; a null or empty string passes through
	 * unchanged.
	 */
	private String CoverSml;
	private String CoverBig;
	private int BClass;
	private String Author;
	private String Introduction;
	private int Click;
	private int FreeChapter;
	private int TotalChapter;
	private int Words;
	
	public int getBId() {
		return BId;
	}
	public void setBId(int bId) {
		BId = bId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getCoverSml() {
		return CoverSml;
	}
	public void setCoverSml(String coverSml) {
		CoverSml = coverSml;
	}
	public String getCoverBig() {
		return CoverBig;
	}
	public void setCoverBig(String coverBig) {
		CoverBig = coverBig;
	}
	public int getBClass() {
		return BClass;
	}
	public void setBClass(int bClass) {
		BClass = bClass;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getIntroduction() {
		return Introduction;
	}
	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}
	public int getClick() {
		return Click;
	}
	public void setClick(int click) {
		Click = click;
	}
	public int getFreeChapter() {
		return FreeChapter;
	}
	public void setFreeChapter(int freeChapter) {
		FreeChapter = freeChapter;
	}
	public int getTotalChapter() {
		return TotalChapter;
	}
	public void setTotalChapter(int totalChapter) {
		TotalChapter = totalChapter;
	}
	public int getWords() {
		return Words;
	}
	public void setWords(int words) {
		Words = words;
	}

}
