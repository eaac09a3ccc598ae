/*
 * Plain data holder with five string properties and matching getters and setters, none of which
 * validate or convert values.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

public class JiYouBean {
	private String jyname;//机油名称
	private String yongliang;//静的使用量
	private String imageurl;
	/**
	 * Price is kept as a string, so any numeric parsing or formatting is left to the caller.
	 */
	private String price;
	
	private String parts_id;
	
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getJyname() {
		return jyname;
	}
	public void setJyname(String jyname) {
		this.jyname = jyname;
	}
	public String getYongliang() {
		return yongliang;
	}
	public void setYongliang(String yongliang) {
		this.yongliang = yongliang;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	
	public String getParts_id() {
		return parts_id;
	}
	public void setParts_id(String parts_id) {
		this.parts_id = parts_id;
	}
	
}
