/*
 * citys starts as an empty list, so a node without children can be iterated without a null check
 * unless setCitys was given null.
 */
package com.evritra.bi_ma_wen_android.data;

import java.util.ArrayList;

/**
 * 地区→城市两级树中的一个节点：省份带下属城市列表，城市的 citys 为空。
 */
public class AreaCityInfo {
	private String code;	// 地区代码
	private String name;	// 名称
	private ArrayList<AreaCityInfo> citys = new ArrayList<AreaCityInfo>();	// 下属城市

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<AreaCityInfo> getCitys() {
		return citys;
	}

	public void setCitys(ArrayList<AreaCityInfo> citys) {
		this.citys = citys;
	}
}
