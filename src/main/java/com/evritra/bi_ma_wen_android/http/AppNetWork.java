package com.evritra.bi_ma_wen_android.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.util.Log;

import com.bratarel.common.helper.StreamUtils;
import com.evritra.bi_ma_wen_android.data.AddressBean;
import com.evritra.bi_ma_wen_android.data.AreaCityInfo;
import com.evritra.bi_ma_wen_android.data.BaoyangPart;
import com.evritra.bi_ma_wen_android.data.CommentInfo;
import com.evritra.bi_ma_wen_android.data.OrderDetailInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

/**
 * The synchronous calls AsyTask runs in the background: each posts a form to the backend and turns
 * the JSON reply into what the screens expect. A failed request or a reply with an error gives
 * null (AsyTask then reports an error), except where a code is returned as text.
 */
public class AppNetWork {
	private static final String TAG = "AppNetWork";
	private static final String URL_API = "http://api.example/mobileV3/appjson.ashx";
	private static final int TIMEOUT = 15000;

	/** Xingban comments: "scores" (average), "total" (count) and "array" (ArrayList of CommentInfo). */
	public Hashtable<String, Object> getCommentList(String token, String pageSize, String pageIndex) {
		JSONObject json = post(140008, token, "page_size", pageSize, "page_index", pageIndex);
		if (json == null || json.optInt("error", 101) != 0)
			return null;
		ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();
		JSONArray array = json.optJSONArray("comment_list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			CommentInfo comment = new CommentInfo();
			comment.setCommentStr(item.optString("comment"));
			comment.setNumber(item.optString("score"));
			comment.setCarNumber(item.optString("car_license"));
			comment.setCarBrand(item.optString("car_brand"));
			comment.setServiceTime(item.optString("service_time"));
			comment.setServiceArea(item.optString("service_area"));
			list.add(comment);
		}
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		result.put("scores", json.optString("scores", "0"));
		result.put("total", json.optString("total", "0"));
		result.put("array", list);
		return result;
	}

	/** The user's service addresses (command 70011, as XingbanDataPackage.addressInfo). */
	public ArrayList<AddressBean> getAddressList(String token, String userId) {
		JSONObject json = post(70011, token, "userid", userId, "user_id", userId,
				"mobile", KernelManager._GetObject().getUserInfo().getAccount());
		if (json == null || json.optInt("error", 101) != 0)
			return null;
		ArrayList<AddressBean> list = new ArrayList<AddressBean>();
		JSONArray array = json.optJSONArray("address_list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			AddressBean address = new AddressBean();
			address.setRecordId(item.optString("record_id"));
			address.setName(item.optString("name"));
			address.setPhone(item.optString("phone"));
			address.setSex(item.optString("sex"));
			address.setCtid(item.optString("ct_id"));
			address.setCityname(item.optString("city_name"));
			address.setAid(item.optString("a_id"));
			address.setAreaname(item.optString("area_name"));
			address.setAddress(item.optString("address"));
			address.setIsdefault(item.optString("is_default"));
			list.add(address);
		}
		return list;
	}

	/** Saves an address (recordId "-1" creates one): "1" when saved, else the error code. */
	public String submitContacter(String recordId, String name, String phone, String sex, String cityId,
			String districtId, String address, String isDefault) {
		return codeOf(post(70012, null, "record_id", recordId, "name", name, "phone", phone, "sex", sex,
				"city_id", cityId, "dist_id", districtId, "address", address, "is_default", isDefault), "1");
	}

	/** Deletes an address: "6" when deleted, else the error code. */
	public String delContacterItem(String recordId) {
		return codeOf(post(70013, null, "record_id", recordId), "6");
	}

	/** Makes a car the default one: "6" when done, else the error code. */
	public String setDefaultCar(String carId) {
		return codeOf(post(60007, null, "car_id", carId), "6");
	}

	/** The regions of the traffic-violation query, each with its cities. */
	public ArrayList<AreaCityInfo> selectAreaList() {
		JSONObject json = post(70014, null);
		if (json == null || json.optInt("error", 101) != 0)
			return null;
		return parseAreas(json.optJSONArray("area_list"));
	}

	private ArrayList<AreaCityInfo> parseAreas(JSONArray array) {
		ArrayList<AreaCityInfo> list = new ArrayList<AreaCityInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			AreaCityInfo area = new AreaCityInfo();
			area.setName(item.optString("name"));
			area.setCode(item.optString("code"));
			area.setCitys(parseAreas(item.optJSONArray("citys")));
			list.add(area);
		}
		return list;
	}

	/** An on-site order with its parts (command 160012, as XingbanDataPackage.getOrderDetail). */
	public OrderDetailInfo getOrderDetail(String orderId) {
		JSONObject json = post(160012, KernelManager._GetObject().getNoLoginedToken(), "orderid", orderId);
		if (json == null || json.optInt("error") != 0)
			return null;
		OrderDetailInfo detail = new OrderDetailInfo();
		detail.setOrderid(orderId);
		detail.setOrderstatus(json.optString("status"));
		detail.setServicehours(json.optString("service_time"));
		detail.setAddress(json.optString("address"));
		detail.setAmount(json.optString("service_amount"));
		detail.setType(json.optString("service_type"));
		detail.setPaymenttypestmp(json.optString("payment"));
		JSONArray array = json.optJSONArray("parts_list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			BaoyangPart part = new BaoyangPart();
			part.partId = item.optString("parts_id");
			part.partImage = item.optString("parts_img");
			part.partKind = item.optString("parts_kind");
			part.partName = item.optString("parts_name");
			part.partSum = item.optString("parts_sum");
			part.price = item.optDouble("price", 0);
			detail.getPartList().add(part);
		}
		return detail;
	}

	/** Cancels an order: the error code as text ("0" when cancelled). */
	public String cancelOrder(String orderId) {
		return codeOf(post(20001, null, "order_id", orderId), "0");
	}

	/** The maintenance articles (command 40020): a list of maps with title, url, part_id and price. */
	public Object getDiscoverList(String type, String page, Activity activity) {
		JSONObject json = post(40020, null, "type", type, "page_index", page);
		if (json == null || json.optInt("error", 101) != 0)
			return null;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		JSONArray array = json.optJSONArray("discover_list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null)
				continue;
			Map<String, String> article = new LinkedHashMap<String, String>();
			for (String key : new String[] { "title", "url", "part_id", "price" })
				article.put(key, item.optString(key));
			list.add(article);
		}
		return list;
	}

	/** No backend command exists for part info; gives null (an error for the caller). */
	public Object getPartInfo(String partId, String modelId) {
		return null;
	}

	/** ok when the reply's error is 0, else the error code; null when the request failed. */
	private String codeOf(JSONObject json, String ok) {
		if (json == null)
			return null;
		int error = json.optInt("error", 101);
		return error == 0 ? ok : String.valueOf(error);
	}

	/**
	 * Posts message, the user fields and the given key/value pairs (which win over the user fields)
	 * as a UTF-8 form. token null means the user's token, or the no-login token when logged out.
	 * Returns null on failure.
	 */
	private JSONObject post(int message, String token, String... fields) {
		HttpURLConnection conn = null;
		try {
			UserInfo user = KernelManager._GetObject().getUserInfo();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("message", String.valueOf(message));
			if (token == null)
				token = user.getUserId() > 0 ? user.getToken() : KernelManager._GetObject().getNoLoginedToken();
			params.put("token", token);
			if (user.getUserId() > 0) {
				params.put("user_id", String.valueOf(user.getUserId()));
				params.put("userid", String.valueOf(user.getUserId()));
			}
			params.put("city_id", user.getCityId());
			for (int i = 0; i + 1 < fields.length; i += 2)
				params.put(fields[i], fields[i + 1]);
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> field : params.entrySet()) {
				if (field.getValue() == null)
					continue;
				if (form.length() > 0)
					form.append('&');
				form.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
			}

			conn = (HttpURLConnection) new URL(URL_API).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() / 100 != 2)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			StreamUtils.copy(in, body);
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "message " + message + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
