/*
 * A display-only bean filled from the comment list reply. Every field, the score included, is kept
 * as text, so any arithmetic on number needs parsing first.
 */
package com.evritra.bi_ma_wen_android.data;

/**
 * 一条上门服务的用户评价。number 是评分（如 "4.5"），其它都是显示用文字。
 */
public class CommentInfo {
	private String carBrand;	// 车型
	/**
	 * Shown as given.
	 */
	private String carNumber;	// 车牌号
	private String commentStr;	// 评价内容
	private String number;	// 评分
	private String serviceArea;	// 服务区域
	/**
	 * Kept as the server's text, not parsed into a date.
	 */
	private String serviceTime;	// 服务时间

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCommentStr() {
		return commentStr;
	}

	public void setCommentStr(String commentStr) {
		this.commentStr = commentStr;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getServiceArea() {
		return serviceArea;
	}

	public void setServiceArea(String serviceArea) {
		this.serviceArea = serviceArea;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}
}
