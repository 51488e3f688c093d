package com.ixrevex.entities;

import java.io.Serializable;

//兑换日志
public class AppExchangeLog implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Field names begin upper-case, so accessors read as getUId and setUId.
	 */
	private int UId;
	/**
	 * CreateDate is kept as text, not parsed; any ordering or date math must parse it first.
	 */
	private String CreateDate;
	private int BookId;
	private int ChapterId;
	/**
	 * BookMoney and MoneyClass are raw ints; nothing here checks sign or allowed MoneyClass
	 * values.
	 */
	private int BookMoney;
	private int MoneyClass;
	private String BookName;
	private String ChapterName;
  /**
   * Get the UId value.
   *
   * @return the UId
   */
  public int getUId() {
    return UId;
  }

  /**
   * Set the UId value.
   *
   * @param argUId
   */
  public void setUId(int argUId) {
    this.UId = argUId;
  }

  /**
   * Get the CreateDate value.
   *
   * @return the CreateDate
   */
  public String getCreateDate() {
    return CreateDate;
  }

  /**
   * Set the CreateDate value.
   *
   * @param argCreateDate
   */
  public void setCreateDate(String argCreateDate) {
    this.CreateDate = argCreateDate;
  }

  /**
   * Get the BookId value.
   *
   * @return the BookId
   */
  public int getBookId() {
    return BookId;
  }

  /**
   * Set the BookId value.
   *
   * @param argBookId
   */
  public void setBookId(int argBookId) {
    this.BookId = argBookId;
  }

  /**
   * Get the ChapterId value.
   *
   * @return the ChapterId
   */
  public int getChapterId() {
    return ChapterId;
  }

  /**
   * Set the ChapterId value.
   *
   * @param argChapterId
   */
  public void setChapterId(int argChapterId) {
    this.ChapterId = argChapterId;
  }

  /**
   * Get the BookMoney value.
   *
   * @return the BookMoney
   */
  public int getBookMoney() {
    return BookMoney;
  }

  /**
   * Set the BookMoney value.
   *
   * @param argBookMoney
   */
  public void setBookMoney(int argBookMoney) {
    this.BookMoney = argBookMoney;
  }

  /**
   * Get the MoneyClass value.
   *
   * @return the MoneyClass
   */
  public int getMoneyClass() {
    return MoneyClass;
  }

  /**
   * Set the MoneyClass value.
   *
   * @param argMoneyClass
   */
  public void setMoneyClass(int argMoneyClass) {
    this.MoneyClass = argMoneyClass;
  }

  /**
   * Get the BookName value.
   *
   * @return the BookName
   */
  public String getBookName() {
    return BookName;
  }

  /**
   * Set the BookName value.
   *
   * @param argBookName
   */
  public void setBookName(String argBookName) {
    this.BookName = argBookName;
  }

  /**
   * Get the ChapterName value.
   *
   * @return the ChapterName
   */
  public String getChapterName() {
    return ChapterName;
  }

  /**
   * Set the ChapterName value.
   *
   * @param argChapterName
   */
  public void setChapterName(String argChapterName) {
    this.ChapterName = argChapterName;
  }  
  

  /**
   * Whether this entry has no chapter id set.
   * 
   * @return <code>true</code> if ChapterId is 0.
   */
  public boolean isFull() {
    // True exactly when ChapterId is 0; any other value, negative included, gives false.
    return this.ChapterId == 0;
  }
	
}
