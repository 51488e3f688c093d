/*
 * Holds a favourited entry with the same Cover, BId, Name, Author and Description fields as HotImg
 * plus FirstChapterId and LastChapterId; it is a separate class, not a subclass, so converting
 * between the two means copying fields one by one.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//收藏的图片信息
public class HotImgFav implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String Cover;
	private int BId;
	private String Name;
	private String Author;
	private String Description;
	/**
	 * The two chapter ids are independent ints that default to 0; nothing checks that
	 * FirstChapterId is not above LastChapterId.
	 */
	private int FirstChapterId;
	private int LastChapterId;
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
	public String getCover() {
		return Cover;
	}
	public void setCover(String cover) {
		Cover = cover;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public int getFirstChapterId() {
		return FirstChapterId;
	}
	public void setFirstChapterId(int firstChapterId) {
		FirstChapterId = firstChapterId;
	}
	public int getLastChapterId() {
		return LastChapterId;
	}
	public void setLastChapterId(int lastChapterId) {
		LastChapterId = lastChapterId;
	}
	
}
