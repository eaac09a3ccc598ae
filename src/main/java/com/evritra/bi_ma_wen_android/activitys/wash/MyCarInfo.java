/*
 * Serializable data holder for one car: the region code and city, brand, series and model with
 * their ids, plate, purchase time, default flag, logo, engine number, and next service mileage and
 * date. Every field except the int car id is a String, and the accessors store and return values
 * unchanged, with no checks.
 */
package com.evritra.bi_ma_wen_android.activitys.wash;

import java.io.Serializable;

/**
 * Being Serializable lets an instance be written with Java serialization, for example into a
 * Bundle or Intent extra.
 */
public class MyCarInfo implements Serializable {
	private int car_id; // 汽车Id
	private String disCode;// 地区代码
	private String city_name; // 城市名字
	private String isRecord;
	public String getIsRecord() {
		return isRecord;
	}

	public void setIsRecord(String isRecord) {
		this.isRecord = isRecord;
	}

	public String getDisCode() {
		return disCode;
	}

	public void setDisCode(String disCode) {
		this.disCode = disCode;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSeries_id() {
		return series_id;
	}

	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getModel_id() {
		return model_id;
	}

	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCar_license() {
		return car_license;
	}

	public void setCar_license(String car_license) {
		this.car_license = car_license;
	}

	public String getCar_buytime() {
		return car_buytime;
	}

	public void setCar_buytime(String car_buytime) {
		this.car_buytime = car_buytime;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getEngine_no() {
		return engine_no;
	}

	public void setEngine_no(String engine_no) {
		this.engine_no = engine_no;
	}

	public String getNext_baoyang_km() {
		return next_baoyang_km;
	}

	public void setNext_baoyang_km(String next_baoyang_km) {
		this.next_baoyang_km = next_baoyang_km;
	}

	public String getNext_baoyang_date() {
		return next_baoyang_date;
	}

	public void setNext_baoyang_date(String next_baoyang_date) {
		this.next_baoyang_date = next_baoyang_date;
	}
	/**
	 * Declared after the accessors; Java allows this, and the accessors above read and write these
	 * fields.
	 */
	private String brand_id; // 品牌id
	private String brand; // 品牌名称
	private String series_id; // 车系id
	private String series; // 车系名称
	private String model_id; // 车型id
	private String model; // 车型名称
	private String car_license; // 车牌号
	private String car_buytime; // 车购买时间
	/**
	 * Kept as a String rather than a boolean, so callers must compare against the exact text
	 * values they store.
	 */
	private String is_default;// 是否是默认车辆
	private String brand_logo; // 品牌logo
	private String engine_no;// 发动机号
	/**
	 * The next service mileage and date are stored as text, with no number or date parsing.
	 */
	private String next_baoyang_km;
	private String next_baoyang_date;
	
}
