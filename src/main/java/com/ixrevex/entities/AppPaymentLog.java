/*
 * Holds one payment log entry as serializable state: int amounts BookMoney and BookMoneyGive,
 * strings PayDate, Comment and payClass, and ints PayUsedClass and payId, all passed through
 * accessors without conversion.
 */
package com.ixrevex.entities;

import java.io.Serializable;

//用户的交易记录
public class AppPaymentLog  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int BookMoney;
	/**
	 * PayDate is kept as a String, so no date parsing or format check happens here.
	 */
	private String PayDate;
	private String Comment;
	/**
	 * BookMoneyGive is kept apart from BookMoney; nothing here adds the two into a total.
	 */
	private int BookMoneyGive;
	private int PayUsedClass;
	private int payId;
	private String payClass;
	public int getPayId() {
		return payId;
	}
	public void setPayId(int payId) {
		this.payId = payId;
	}
	public String getPayClass() {
		return payClass;
	}
	public void setPayClass(String payClass) {
		this.payClass = payClass;
	}
	public int getBookMoney() {
		return BookMoney;
	}
	public void setBookMoney(int bookMoney) {
		BookMoney = bookMoney;
	}
	public String getPayDate() {
		return PayDate;
	}
	public void setPayDate(String payDate) {
		PayDate = payDate;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	public int getBookMoneyGive() {
		return BookMoneyGive;
	}
	public void setBookMoneyGive(int bookMoneyGive) {
		BookMoneyGive = bookMoneyGive;
	}
	public int getPayUsedClass() {
		return PayUsedClass;
	}
	public void setPayUsedClass(int payUsedClass) {
		PayUsedClass = payUsedClass;
	}
}
