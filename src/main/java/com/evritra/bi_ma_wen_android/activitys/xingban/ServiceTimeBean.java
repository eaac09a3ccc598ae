/*
 * A plain holder with no logic. usabletime is null until set, and the getter returns the held list
 * itself.
 */
package com.evritra.bi_ma_wen_android.activitys.xingban;

import java.util.List;

/**
 * 某一天的日期和当天可预约的时间段。
 */
public class ServiceTimeBean {
	private String date;	// 日期
	private List<String> usabletime;	// 可预约时间段

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<String> getUsabletime() {
		return usabletime;
	}

	public void setUsabletime(List<String> usabletime) {
		this.usabletime = usabletime;
	}
}
