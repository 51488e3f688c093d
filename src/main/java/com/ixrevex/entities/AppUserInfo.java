package com.ixrevex.entities;

import java.io.Serializable;

//用户信息
public class AppUserInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
  /**
   * Field names mix cases, so accessors come out as getuId, getuName, getuPhone and getuFrom, with
   * lower-case u.
   */
  private int uId;
  /**
   * TotalMoney and TotalGiveMoney are kept apart; nothing here adds them or keeps them
   * non-negative.
   */
  private int TotalMoney;
  private int TotalGiveMoney;
  private String uName;
  /**
   * Accessors are getniceName and setniceName, exactly as spelled, with no upper-case N.
   */
  private String niceName;
  private String uPhone;
  private String LogoUrl;
  /**
   * ExpireDate is plain text; comparing it to a date needs parsing first.
   */
  private String ExpireDate;
  /**
   * uFrom is a bare int with no allowed range checked here.
   */
  private int uFrom;
  /**
   * Get the uFrom value.
   *
   * @return the uFrom
   */
  public int getuFrom() {
    return uFrom;
  }
  /**
   * Set the uFrom value.
   *
   * @param argUFrom
   */
  public void setuFrom(int argUFrom) {
    this.uFrom = argUFrom;
  }
  /**
   * Get the uPhone value.
   *
   * @return the uPhone
   */
  public String getuPhone() {
    return uPhone;
  }
  /**
   * Set the uPhone value.
   *
   * @param argUPhone
   */
  public void setuPhone(String argUPhone) {
    this.uPhone = argUPhone;
  }
  /**
   * Get the niceName value.
   *
   * @return the niceName
   */
  public String getniceName() {
    return niceName;
  }
  /**
   * Set the niceName value.
   *
   * @param argnickname
   */
  public void setniceName(String argnickname) {
    this.niceName = argnickname;
  }
  /**
   * Get the uId value.
   *
   * @return the uId
   */
  public int getuId() {
    return uId;
  }
  /**
   * Set the uId value.
   *
   * @param argUId
   */
  public void setuId(int argUId) {
    this.uId = argUId;
  }
  /**
   * Get the TotalMoney value.
   *
   * @return the TotalMoney
   */
  public int getTotalMoney() {
    return TotalMoney;
  }
  /**
   * Set the TotalMoney value.
   *
   * @param argTotalMoney
   */
  public void setTotalMoney(int argTotalMoney) {
    this.TotalMoney = argTotalMoney;
  }
  /**
   * Get the uName value.
   *
   * @return the uName
   */
  public String getuName() {
    return uName;
  }
  /**
   * Set the uName value.
   *
   * @param argUName
   */
  public void setuName(String argUName) {
    this.uName = argUName;
  }
  /**
   * Get the TotalGiveMoney value.
   *
   * @return the TotalGiveMoney
   */
  public int getTotalGiveMoney() {
    return TotalGiveMoney;
  }
  /**
   * Set the TotalGiveMoney value.
   *
   * @param argTotalGiveMoney
   */
  public void setTotalGiveMoney(int argTotalGiveMoney) {
    this.TotalGiveMoney = argTotalGiveMoney;
  }
  /**
   * Get the LogoUrl value.
   *
   * @return the LogoUrl
   */
  public String getLogoUrl() {
    return LogoUrl;
  }
  /**
   * Set the LogoUrl value.
   *
   * @param argLogoUrl
   */
  public void setLogoUrl(String argLogoUrl) {
    this.LogoUrl = argLogoUrl;
  }
  /**
   * Get the ExpireDate value.
   *
   * @return the ExpireDate
   */
  public String getExpireDate() {
    return ExpireDate;
  }
  /**
   * Set the ExpireDate value.
   *
   * @param argExpireDate
   */
  public void setExpireDate(String argExpireDate) {
    this.ExpireDate = argExpireDate;
  }
}
