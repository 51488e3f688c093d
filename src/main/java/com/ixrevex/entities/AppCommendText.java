/*
 * Holds one home-page recommendation as serializable state: the BId of the book plus the display
 * strings ClsName, Title, Author and Remark, all set and read without checks.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//首页的推荐信息
public class AppCommendText implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int BId; //书籍的id
	private String ClsName; //这些大类的名称，故事大集(架空次元) 神灵叙事(玄幻魔法)
	private String Title;
	private String Author;
	/**
	 * Remark, like the other strings, stays null if never set, since no field has a default.
	 */
	private String Remark;
	
	public int getBId() {
		return BId;
	}
	public void setBId(int bId) {
		BId = bId;
	}
	public String getClsName() {
		return ClsName;
	}
	public void setClsName(String clsName) {
		ClsName = clsName;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
}
