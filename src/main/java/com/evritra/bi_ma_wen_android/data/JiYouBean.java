/*
 * Holds one oil entry's image link, name, amount used, price and part id, plus a newPartName, all
 * as strings with a getter and setter each. Nothing is converted or checked, so any arithmetic on
 * price or amount needs the caller to parse the text.
 */
package com.evritra.bi_ma_wen_android.data;

public class JiYouBean {

	private String imageurl;			//图片链接                    	
	private String jyname;				//机油名称                
	private String yongliang;			//用量                   
	private String price;				//价格				
	private String parts_id;			//配件id
	/**
	 * Has no descriptive comment; it is read and written only through its own accessors.
	 */
	private String newPartName;

	public String getNewPartName() {
		return newPartName;
	}

	public void setNewPartName(String newPartName) {
		this.newPartName = newPartName;
	}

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
