/*
 * Holds a numeric status code, an optional remark and an object code, and turns the status code
 * into a user-facing Chinese message. getErrorMessage matches errStatus against the
 * StatusCodeConstant values and a few bare literals. A code with no case falls back to errRemark,
 * or to a generic network-failure message when the remark is null or empty.
 */
package com.ixrevex.entities;

import java.io.Serializable;

import com.ixrevex.entities.constant.StatusCodeConstant;

public class ZheStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The value getErrorMessage switches on; 200 means success, and the int default 0 has no case,
	 * so an unset status takes the default branch.
	 */
	private int errStatus;
	
	private String errRemark;
	
	/**
	 * Carried alongside the status but never read by getErrorMessage.
	 */
	private int objCode;
	
	public int getErrStatus() {
		return errStatus;
	}
	public void setErrStatus(int errStatus) {
		this.errStatus = errStatus;
	}
	public String getErrRemark() {
		return errRemark;
	}
	public void setErrRemark(String errRemark) {
		this.errRemark = errRemark;
	}
	
	public int getObjCode() {
		return objCode;
	}
	public void setObjCode(int objCode) {
		this.objCode = objCode;
	}
	
	/**
	 * 获取错误信息
	 */
	public String getErrorMessage(){
		String message;
		// The constants work as case labels because interface fields are implicitly static final;
		// labels must be distinct, so a new case whose value repeats an existing one will not
		// compile.
		switch (errStatus) {
		case StatusCodeConstant.CODE_1:
			message = "来源错误。";
			break;
		case StatusCodeConstant.CODE_2:
			message = "请先登录。";
			break;
		case StatusCodeConstant.CODE_3:
			message = "余额不足，请充值。";
			break;
		case StatusCodeConstant.CODE_4:
			message = "需提示用户订阅信息。";
			break;
		case StatusCodeConstant.CODE_5:
			message = "订阅失败。";
			break;
		case StatusCodeConstant.CODE_6:
			message = "余额不足。";
			break;
		case StatusCodeConstant.CODE_7:
			message = "密码不正确";
			break;
		case StatusCodeConstant.CODE_8:
			message = "用户不存在。";
			break;
		case StatusCodeConstant.CODE_9:
			message = "手机号已被注册！";
			break;
		case StatusCodeConstant.CODE_10:
			message = "安装码错误。";
			break;
		case StatusCodeConstant.CODE_11:
			message = "章节不存在。";
			break;
		case StatusCodeConstant.CODE_12:
			message = "用户被停用。";
			break;
		case StatusCodeConstant.CODE_13:
			message = "验证码发送失败。";
			break;
		case StatusCodeConstant.CODE_14:
			message = "验证码错误。";
			break;
		case StatusCodeConstant.CODE_15:
			message = "该验证码已过期，请重新获取验证码。";
			break;
		case StatusCodeConstant.CODE_16:
			message = "用户已绑定手机号，不能重复绑定。";
			break;
		case StatusCodeConstant.CODE_17:
			message = "手机号码格式错误。";
			break;
		// Codes 18, 21 to 26 and 28 to 32 have no named constant, so they are matched by literal
		// value.
		case 18:
			message = "无支付类型";
			break;
		case StatusCodeConstant.CODE_19:
			message = "您已被禁言";
			break;
		case StatusCodeConstant.CODE_20:
			message = "您已赞过";
			break;
		case 21:
			message = "邮箱重复";
			break;
		case 22:
			message = "邮箱格式错误";
			break;
		case 23:
			message = "用户名格式错误";
			break;
		case 24:
			message = "密码格式错误";
			break;
		case 25:
			message = "书签已存在";
			break;
		case 26:
			message = "密码错误";
			break;
		case StatusCodeConstant.CODE_27:
			message = "手机号码已绑定";
			break;
		case 28:
			message = "帐号已被绑定";
			break;
		case 29:
			message = "用户被禁止访问";
			break;
		case 30:
			message = "已签到";
			break;
		case 31:
			message = "无权签到";
			break;
		case 32:
			message = "短信校验码错误";
			break;
		case StatusCodeConstant.CODE_33:
			message = "暂不能发表反馈";
			break;

		case StatusCodeConstant.CODE_50:
			message = "数据库错误";
			break;

		case StatusCodeConstant.CODE_101:
			message = "无数据";
			break;

		case StatusCodeConstant.CODE_SUCCESS:
			message = "操作成功。";
			break;

		case StatusCodeConstant.CODE_UNKNOWN:
			message = "未知错误";
			break;

		case StatusCodeConstant.DOWN_ERROR_VIP:
			message = "后续无已购章节可进行下载";
			break;

		case StatusCodeConstant.NETWORK_ERROR:
			message = "访问网络失败";
			break;

		case StatusCodeConstant.DOWN_ERROR_FREEBOOK:
			message = "限时免费的vip章无法下载";
			break;
		// Example: code 34 (CODE_PARAMERROR) has no case, so a remark "x" yields "x", while a null
		// or "" remark yields the generic network message.
		default:
			if(errRemark == null || errRemark.equals(""))
				message = "访问网络失败，请检查设置或重试";
			else
				message = errRemark;
			break;
		}
		return message;
	}
	
}
