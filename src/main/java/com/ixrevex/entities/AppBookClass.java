/*
 * Carries one home-page category record as plain serializable state; every field has an unchecked
 * getter and setter, and the three int constants give named values for ParentId and SexClass that
 * the class itself never applies.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//首页的大类，包括一级一二级类
public class AppBookClass implements Serializable{

	public static final int PARENTID_FIRST = 0;
	/**
	 * SexClass values; setSexClass accepts any int, so nothing here limits the field to these two.
	 */
	public static final int SEXCLASS_MALE = 1;
	public static final int SEXCLASS_FEMALE = 2;
	
	private static final long serialVersionUID = 1L;
	
	private int BId;
	private String Name;
	private int ClassId;
	private int SexClass;
	private int BookTotal;
	private int ParentId;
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
	public int getClassId() {
		return ClassId;
	}
	public void setClassId(int classId) {
		ClassId = classId;
	}
	public int getSexClass() {
		return SexClass;
	}
	public void setSexClass(int sexClass) {
		SexClass = sexClass;
	}
	public int getBookTotal() {
		return BookTotal;
	}
	public void setBookTotal(int bookTotal) {
		BookTotal = bookTotal;
	}
	public int getParentId() {
		return ParentId;
	}
	public void setParentId(int parentId) {
		ParentId = parentId;
	}
}
