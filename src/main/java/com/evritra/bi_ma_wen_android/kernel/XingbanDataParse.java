/*
 * Turns JSON replies from the server into RequestResult objects or fills caller-supplied lists
 * with them. Every parser first checks the error field and throws KernelException with that code
 * when it is non-zero, so callers handle server errors through one exception path. Fields are
 * copied only after that check. Missing fields fall back to org.json defaults: empty strings from
 * optString, NaN from optDouble and 0 from optInt. List parsers append to the lists they are given
 * rather than clearing them, and parseBaoYangParts also updates the shared UserInfo.
 */
package com.evritra.bi_ma_wen_android.kernel;

import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.data.JiYouBean;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XingbanDataParse {
	private static final String TAG = "XingbanDataParse";

	public static void parseBrandList(JSONObject jsonBody, AdapterList adapterList)
			throws KernelException {
		// Unlike the other parsers, a reply without an error field counts as a failure here,
		// because the default is 101. The others default to 0 and treat a missing field as
		// success.
		int error = jsonBody.optInt("error", 101);
		if (error != 0) {
			throw new KernelException(error, "");
		}
		JSONArray jsonArray = jsonBody.optJSONArray("brand_list");
		// A missing or non-array brand_list is reported with the same code 101.
		if (jsonArray == null)
			throw new KernelException(101, "");
		final int ITEM_COUNT = jsonArray.length();
		for (int item = 0; item < ITEM_COUNT; ++item) {
			JSONObject jsonObject = jsonArray.optJSONObject(item);
			// Non-object entries are skipped, so the adapter can end up with fewer items than the
			// array length, for example 3 items from an array of 4.
			if (jsonObject == null)
				continue;
			RequestResult.BrandItem brandItem = new RequestResult.BrandItem();
			brandItem.brandId = jsonObject.optString("brand_id");
			brandItem.brandName = jsonObject.optString("brand");
			brandItem.prefix = jsonObject.optString("brand_prefix");
			brandItem.brandImage = jsonObject.optString("brand_logo");
			adapterList.addItem(brandItem);
		}
	}

	// *************************************************************
	// 获取保养信息
	// *************************************************************
	public static  RequestResult.XingbanServiceOldPrice parseBaoYangParts(
			JSONObject jsonOrigin, List<Object> xiaoBaoyangPartList,
			List<Object> daBaoyangPartList, List<JiYouBean> jiyoulists)
			throws KernelException, JSONException {

		// Defaults to 0, so a reply lacking an error field is parsed as a success.
		int error = jsonOrigin.optInt("error");
		if (error != 0) {
			throw new KernelException(error,
					jsonOrigin.optString("error_content"));
		}
		UserInfo MyInfo = KernelManager._GetObject().getUserInfo();
		String mobile = jsonOrigin.optString("default_mobile");
		// The stored phone is replaced only for a logged-in user (id above 0) and only when
		// default_mobile is non-empty. An absent key gives an empty string and leaves the phone as
		// it was.
		if (MyInfo.getUserId() > 0 && mobile != null && mobile.length() > 0) {
			MyInfo.setPhone(mobile);
		}

		RequestResult.XingbanServiceOldPrice oldPrice = new RequestResult.XingbanServiceOldPrice();
		// old_price_2 fills daPrice and old_price_1 fills xiaoPrice; a missing price becomes NaN
		// rather than 0.
		oldPrice.daPrice = jsonOrigin.optDouble("old_price_2");
		oldPrice.xiaoPrice = jsonOrigin.optDouble("old_price_1");

		JSONArray array = jsonOrigin.optJSONArray("baoyang1");
		// A missing baoyang1 array gives a count of 0 and adds nothing, rather than raising an
		// error.
		final int PART_NUM = array == null ? 0 : array.length();
		// 小保养项
		for (int i = 0; i < PART_NUM; ++i) {
			// getJSONObject throws JSONException for a non-object entry. That ends the whole
			// parse, with the parts read so far already in the lists.
			JSONObject objPart = array.getJSONObject(i);
			if (objPart == null)
				continue;
			RequestResult.BaoyangPart part = new RequestResult.BaoyangPart();
			part.partId = objPart.optString("parts_id");
			part.partImage = objPart.optString("parts_img");
			part.partKind = objPart.optString("parts_kind");
			part.partName = objPart.optString("parts_name");
			part.partSum = objPart.optString("parts_sum");
			part.price = objPart.optDouble("price");
			part.newPartName = objPart.optString("parts_kindname");
			xiaoBaoyangPartList.add(part);
		}
		array = jsonOrigin.optJSONArray("baoyang2");
		final int DA_PART_NUM = array == null ? 0 : array.length();
		// 大保养
		for (int i = 0; i < DA_PART_NUM; ++i) {
			JSONObject objPart1 = array.getJSONObject(i);
			if (objPart1 == null)
				continue;
			RequestResult.BaoyangPart part1 = new RequestResult.BaoyangPart();
			part1.partId = objPart1.optString("parts_id");
			part1.partImage = objPart1.optString("parts_img");
			part1.partKind = objPart1.optString("parts_kind");
			part1.partName = objPart1.optString("parts_name");
			part1.partSum = objPart1.optString("parts_sum");
			part1.price = objPart1.optDouble("price");
			part1.newPartName = objPart1.optString("parts_kindname");
			daBaoyangPartList.add(part1);
		}
		
		// Oil entries use the same keys as the parts but keep price as a string through optString,
		// so a missing price is an empty string instead of NaN.
		array = jsonOrigin.optJSONArray("oillist");
		final int OIL_NUM = array == null ? 0 : array.length();
		//机油
		for(int k=0;k<OIL_NUM;k++)
		{
			JSONObject onJSONObject = array.getJSONObject(k);
			if(onJSONObject == null)
				continue;
			
			JiYouBean jb = new JiYouBean();
			jb.setImageurl(onJSONObject.optString("parts_img"));
			jb.setJyname(onJSONObject.optString("parts_name"));
			jb.setYongliang(onJSONObject.optString("parts_sum"));
			jb.setPrice(onJSONObject.optString("price"));
			jb.setParts_id(onJSONObject.optString("parts_id"));
			jb.setNewPartName(onJSONObject.optString("parts_kindname"));
			jiyoulists.add(jb);
		}
		

		// The lists are the main output; the returned object carries only the two old prices.
		return oldPrice;
	}

	// ************************************************
	// 获取代金券
	// ************************************************
	public static RequestResult.XingbanCard parseTakeQuan(
			JSONObject jsonObject) throws KernelException {
		int error = jsonObject.optInt("error");
		if (error != 0)
			throw new KernelException(error,
					jsonObject.optString("error_content"));
		RequestResult.XingbanCard xingbanCard = new RequestResult.XingbanCard();
		// card_id is read as an int (0 when absent) and amount as a double (NaN when absent); the
		// other fields are strings.
		xingbanCard.cardId = jsonObject.optInt("card_id");
		xingbanCard.cardName = jsonObject.optString("gift_card_type");
		xingbanCard.cardNo = jsonObject.optString("card_no");
		xingbanCard.cardPrice = jsonObject.optDouble("amount");
		xingbanCard.cardType = jsonObject.optString("card_type");
		return xingbanCard;
	}

	// ***********************************************************
	// 提交服务类型订单
	// ***********************************************************

	public static String parseSubmiteOrder(JSONObject jsonObject, int payType)
			throws KernelException {
		int error = jsonObject.optInt("error");
		if (error != 0)
			throw new KernelException(error,
					jsonObject.optString("error_content"));

		// Returns the new order's id, or an empty string if the reply omits it.
		return jsonObject.optString("orderid");
	}

	// ***********************************************************
	// 获取订单列表
	// ***********************************************************

	public static void parseOrderList(JSONObject jsonObject,
			List<Object> orderList) throws KernelException, JSONException {
		int error = jsonObject.optInt("error");
		if (error != 0)
			throw new KernelException(error,
					jsonObject.optString("error_content"));
		JSONArray array = jsonObject.optJSONArray("order_list");
		final int ORDER_NUM = array == null ? 0 : array.length();
		for (int i = 0; i < ORDER_NUM; ++i) {

			// As in parseBaoYangParts, a non-object entry throws here and stops the loop, with
			// earlier orders kept in orderList.
			JSONObject obj = array.getJSONObject(i);

			if (obj == null)
				continue;
			RequestResult.XingbanOrderItem order = new RequestResult.XingbanOrderItem();
			order.carLogo = obj.optString("car_logo");
			// Brand, series and model are joined with no separator, so "A" + "B" + "C" gives
			// "ABC"; absent parts add nothing.
			order.carModel = obj.optString("car_brand")
					+ obj.optString("car_series") + obj.optString("car_model");
			order.orderId = obj.optString("order_id");
			order.orderStatu = obj.optString("status");
			order.serviceType = obj.optString("baoyang_type");
			order.servieAddress = obj.optString("address");
			order.servieTime = obj.optString("service_time");
			order.mode = obj.optString("mode");
			order.license = obj.optString("license");
			// gettotal, totalorders and amount are kept as strings, not parsed to numbers.
			order.discount = obj.optString("gettotal");
			order.spendMoney = obj.optString("totalorders");
			order.spent = obj.optString("amount");
			order.payType = obj.optString("paymenttypes");
			order.paymentstatustmp = obj.optString("paymentstatustmp");
			orderList.add(order);
		}
	}

	// *********************************************************************
	// 获取订单详情
	// *********************************************************************
	public static RequestResult.XingbanOrderDetail parseOrderDetail(
			JSONObject jsonObject, List<Object> partList)
			throws KernelException, JSONException {

		int error = jsonObject.optInt("error");
		if (error != 0)
			throw new KernelException(error,
					jsonObject.optString("error_content"));
		RequestResult.XingbanOrderDetail orderdetailInfo = new RequestResult.XingbanOrderDetail();
		// Only the scalar order fields come from the top level; the parts come from parts_list and
		// go into the caller's partList.
		orderdetailInfo.orderStatu = jsonObject.optString("status");

		orderdetailInfo.servieTime = jsonObject.optString("service_time");
		orderdetailInfo.servieAddress = jsonObject.optString("address");
		orderdetailInfo.quanInfo = jsonObject.optString("gift_card");
		// service_amount is the only numeric field here and becomes NaN when absent.
		orderdetailInfo.serciePrice = jsonObject.optDouble("service_amount");
		orderdetailInfo.serviceType = jsonObject.optString("service_type");
		orderdetailInfo.payDetail = jsonObject.optString("payment");
		JSONArray array = jsonObject.optJSONArray("parts_list");
		final int PART_NUM = array == null ? 0 : array.length();
		for (int i = 0; i < PART_NUM; ++i) {

			JSONObject obj = array.getJSONObject(i);

			if (obj == null)
				continue;
			// These parts set no newPartName, unlike the ones from parseBaoYangParts.
			RequestResult.BaoyangPart part = new RequestResult.BaoyangPart();
			part.partId = obj.optString("parts_id");
			part.partImage = obj.optString("parts_img");
			part.partKind = obj.optString("parts_kind");
			part.partName = obj.optString("parts_name");
			part.partSum = obj.optString("parts_sum");
			part.price = obj.optDouble("price");
			partList.add(part);
		}

		return orderdetailInfo;
	}

}
