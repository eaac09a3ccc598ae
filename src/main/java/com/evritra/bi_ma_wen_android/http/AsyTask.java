/*
 * Runs one network call off the UI thread and reports its outcome through an ApiAsyTask callback.
 * doInBackground reads a command string from params[0], picks the matching AppNetWork method and
 * passes the following params to it by position. onPostExecute then turns the returned object into
 * onSucess or onError. A null result and a cancellation both reach the callback as onError(0), so
 * the caller cannot tell them apart.
 */
package com.evritra.bi_ma_wen_android.http;

import android.app.Activity;
import android.os.AsyncTask;

public class AsyTask extends AsyncTask<Object, Void, Object> {
	/**
	 * Receiver of both outcomes; it must be non-null because the callbacks call it without a
	 * check.
	 */
	private ApiAsyTask apiAsyTask;

	public AsyTask(ApiAsyTask apiAsyTas) {
		this.apiAsyTask = apiAsyTas;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Unknown commands and this login command all end at return null, so the caller sees
		// onError(0). Each params entry is read with toString, so a call with too few params
		// throws ArrayIndexOutOfBoundsException.
		if ("get_login".equals(params[0].toString()))// 用户登录
		{
			// login is not handled here; falls through to null
		} else if ("get_comment_list".equals(params[0].toString()))// 购用户留言列表
		{
			return new AppNetWork().getCommentList(params[1].toString(),
					params[2].toString(), params[3].toString());
		} else if ("get_address_list".equals(params[0].toString())) {
			return new AppNetWork().getAddressList(params[1].toString(),
					params[2].toString());
		} else if ("submit_conatcter".equals(params[0].toString())) {
			return new AppNetWork().submitContacter(params[1].toString(),
					params[2].toString(), params[3].toString(),
					params[4].toString(), params[5].toString(),
					params[6].toString(), params[7].toString(),
					params[8].toString());

		} else if ("del_contacter".equals(params[0].toString())) {
			return new AppNetWork().delContacterItem(params[1].toString());
		} else if ("get_order_detail".equals(params[0].toString()))// 获取订单详情
		{
			return new AppNetWork().getOrderDetail(params[1].toString());
		} else if ("get_discover_list".equals(params[0].toString()))// 获取发现 关注列表
		{
			// params[3] must be an Activity; any other object fails the cast.
			return new AppNetWork().getDiscoverList(params[1].toString(),
					params[2].toString(), (Activity) params[3]);
		} else if ("set_default_car".equals(params[0].toString()))// 设置默认车
		{
			return new AppNetWork().setDefaultCar(params[1].toString());
		} else if ("get_area_citys".equals(params[0].toString()))// 获取当前支持城市
		{
			return new AppNetWork().selectAreaList();
		} else if ("cancel_order".equals(params[0].toString()))// 取消订单
		{
			return new AppNetWork().cancelOrder(params[1].toString());
		} else if ("get_part_info".equals(params[0].toString()))// 获取配件信息
		{
			return new AppNetWork().getPartInfo(params[1].toString(),
					params[2].toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result == null)
			apiAsyTask.onError(0);
		else
			apiAsyTask.onSucess(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		apiAsyTask.onError(0);
	}
}
