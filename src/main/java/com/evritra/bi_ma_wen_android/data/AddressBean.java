/*
 * Filled field by field from the address list reply. The order form uses recordId as the order's
 * address id, aid as its district id and ctid as the city for the time picker.
 */
package com.evritra.bi_ma_wen_android.data;

import java.io.Serializable;

/**
 * 服务地址：联系人、电话和所在城市、区域。所有值都是字符串，isdefault 为 "1" 表示默认地址。
 */
public class AddressBean implements Serializable {
	/**
	 * Sent as the order's district id.
	 */
	private String aid;	// 地址id
	/**
	 * Sent as the order's address record id. Null there means no address chosen.
	 */
	private String recordId;	// 本地记录id
	private String name;	// 联系人
	private String sex;	// 性别
	private String phone;	// 电话
	private String ctid;	// 城市id
	private String cityname;	// 城市名
	private String areaname;	// 区域名
	private String address;	// 详细地址
	/**
	 * Compared with "1" using equals on the constant, so a null value simply means not default.
	 */
	private String isdefault;	// "1" = 默认地址

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCtid() {
		return ctid;
	}

	public void setCtid(String ctid) {
		this.ctid = ctid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}
}
