/*
 * Carries the update state for one shelved book: the bId, statusOver and LastChapterId values,
 * each stored and returned unchanged through its accessor pair.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//加入书架后 需要检查update的信息
public class AppBookUpdateInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int bId;
	private int statusOver;
	private int LastChapterId;
	
	/**
	 * Named getbId, so bean introspection reports the property as bId.
	 */
	public int getbId() {
		return bId;
	}
	public void setbId(int bId) {
		this.bId = bId;
	}
	public int getStatusOver() {
		return statusOver;
	}
	public void setStatusOver(int statusOver) {
		this.statusOver = statusOver;
	}
	public int getLastChapterId() {
		return LastChapterId;
	}
	public void setLastChapterId(int lastChapterId) {
		LastChapterId = lastChapterId;
	}

}
