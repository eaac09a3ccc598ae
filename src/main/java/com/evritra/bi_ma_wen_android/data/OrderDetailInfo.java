/*
 * Holds one order's details for display: order, payment and status values, contact, car, time,
 * address and totals, all as plain strings, plus its parts as BaoyangPart objects. Every field is
 * public and also has a getter and setter. Reading or writing either way reaches the same storage,
 * with no conversion or checks. Values that look numeric, such as amount, gettotal and
 * totalorders, stay text, so a caller doing arithmetic must parse them and handle null or
 * malformed input.
 */
package com.evritra.bi_ma_wen_android.data;

import java.util.ArrayList;

public class OrderDetailInfo {

	/**
	 * Public fields: code may assign them directly, skipping the setters, so the setters cannot
	 * enforce any rule.
	 */
	public String orderid;
	public String paymentstatus;
	public String orderstatus;
	public String brandslogo;
	public String paymentstatustmp;
	public String contacts;
	public String mobile;
	public String paymenttypestmp;
	public String carbrand;
	public String caretype;
	public String carseries;
	public String license;
	public String ordertime;
	public String address;
	public String servicehours;
	public String totalorders;
	public String type;
	public String carmodel;
	public String orderstatustmp;
	public String paymenttypes;
	/**
	 * Kept as text, unlike the double price of BaoyangPart; an empty or null value reaches any
	 * parsing code unchanged.
	 */
	public String amount;
	public String gettotal;

	//配件集合
	public ArrayList<BaoyangPart> partList = new ArrayList<BaoyangPart>();


	public String getPaymentstatus() {
		return paymentstatus;
	}

	public void setPaymentstatus(String paymentstatus) {
		this.paymentstatus = paymentstatus;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getBrandslogo() {
		return brandslogo;
	}

	public void setBrandslogo(String brandslogo) {
		this.brandslogo = brandslogo;
	}

	public String getPaymentstatustmp() {
		return paymentstatustmp;
	}

	public void setPaymentstatustmp(String paymentstatustmp) {
		this.paymentstatustmp = paymentstatustmp;
	}

	public String getCarmodel() {
		return carmodel;
	}

	public void setCarmodel(String carmodel) {
		this.carmodel = carmodel;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderstatustmp() {
		return orderstatustmp;
	}

	public void setOrderstatustmp(String orderstatustmp) {
		this.orderstatustmp = orderstatustmp;
	}

	public String getServicehours() {
		return servicehours;
	}

	public void setServicehours(String servicehours) {
		this.servicehours = servicehours;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getGettotal() {
		return gettotal;
	}

	public void setGettotal(String gettotal) {
		this.gettotal = gettotal;
	}

	public String getCaretype() {
		return caretype;
	}

	public void setCaretype(String caretype) {
		this.caretype = caretype;
	}

	public String getCarbrand() {
		return carbrand;
	}

	public void setCarbrand(String carbrand) {
		this.carbrand = carbrand;
	}

	public String getPaymenttypestmp() {
		return paymenttypestmp;
	}

	public void setPaymenttypestmp(String paymenttypestmp) {
		this.paymenttypestmp = paymenttypestmp;
	}

	public String getPaymenttypes() {
		return paymenttypes;
	}

	public void setPaymenttypes(String paymenttypes) {
		this.paymenttypes = paymenttypes;
	}

	public String getCarseries() {
		return carseries;
	}

	public void setCarseries(String carseries) {
		this.carseries = carseries;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getTotalorders() {
		return totalorders;
	}

	public void setTotalorders(String totalorders) {
		this.totalorders = totalorders;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this order's parts. A
	 * new object starts with an empty list, not null.
	 */
	public ArrayList<BaoyangPart> getPartList() {
		return partList;
	}

	/**
	 * Replaces the list reference; passing null makes later getPartList calls return null instead
	 * of an empty list.
	 */
	public void setPartList(ArrayList<BaoyangPart> partList) {
		this.partList = partList;
	}


}
