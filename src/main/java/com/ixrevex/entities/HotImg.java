/*
 * Holds one featured-book entry for display: Cover, BId, Name, Author and Description, each stored
 * and returned unchanged through its getter and setter.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//名人推荐 平台或许的 热门推荐的
public class HotImg implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String Cover;
	private int BId;
	private String Name;
	private String Author;
	private String Description;
	/**
	 * Getters return the stored String reference itself; a Cover that was never set stays null.
	 */
	public String getCover() {
		return Cover;
	}
	public void setCover(String cover) {
		Cover = cover;
	}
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
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
}
