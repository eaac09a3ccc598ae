/*
 * Turns each app command into a loopj RequestParams map ready to post. Every public builder goes
 * through create with a numeric command code and an alternating key/value list. create reads the
 * current user from the KernelManager singleton to add the shared fields, then hands the pairs to
 * put, which turns them into strings and skips nulls. Car-related builders add brand, series and
 * model through putCar and modelId, often from the user's local car rather than from an argument.
 * KernelManager.init must have run first, because every builder reaches the singleton through
 * _GetObject and a null instance would throw.
 */
package com.evritra.bi_ma_wen_android.kernel;

import android.app.Activity;

import com.evritra.bi_ma_wen_android.activitys.wash.MyCarInfo;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.loopj.android.http.RequestParams;

/**
 * Builds the request parameters of the app's commands. Every request carries "message" (the
 * command), "token" (the user's, or the no-login token when logged out), "user_id" and "userid"
 * when logged in, and the user's "city_id"; then the command's own fields. Null fields are left out.
 */
public class DataPackage {
	/**
	 * The fixed page_size for the paged lists that take only a page index (messages and shop
	 * comments). The free-wash and discount lists send the page size held in their request objects
	 * instead.
	 */
	private static final int PAGE_SIZE = 20;

	/** The common part: message, token, user ids and city, then the given key/value pairs. */
	private static RequestParams create(Object message, Object... fields) {
		RequestParams params = new RequestParams();
		UserInfo user = user();
		params.put("message", String.valueOf(message));
		// Only a positive id counts as logged in. The local user (id -1) and an id of 0 take the
		// no-login token branch, and then neither user id key is sent.
		if (user.getUserId() > 0) {
			// The same id is sent under both user_id and userid.
			params.put("user_id", String.valueOf(user.getUserId()));
			params.put("userid", String.valueOf(user.getUserId()));
			params.put("token", user.getToken());
		} else {
			params.put("token", KernelManager._GetObject().getNoLoginedToken());
		}
		// The user's city goes on every request. getCityPoll, getAimagsCityHandle and getDate also
		// pass their own city_id pair, which put adds after this one.
		params.put("city_id", user.getCityId());
		// The command's own pairs are added last, after all the common fields.
		put(params, fields);
		return params;
	}

	private static void put(RequestParams params, Object... fields) {
		// Reads fields as key, value, key, value. The i + 1 bound drops a trailing key that has no
		// value, so ("a", 1, "b") sends only a=1. Each key is cast to String, so a non-String key
		// throws ClassCastException.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			// A null value drops the whole pair instead of sending "null". Any other value goes
			// through String.valueOf, so a float score of 4.5f becomes "4.5" and an int page of 2
			// becomes "2".
			if (fields[i + 1] != null)
				params.put((String) fields[i], String.valueOf(fields[i + 1]));
		}
	}

	private static UserInfo user() {
		return KernelManager._GetObject().getUserInfo();
	}

	/** brand_id, series_id and model_id of a car, from its items or else its flat fields. */
	private static void putCar(RequestParams params, CarInfo car) {
		// With no car, the request goes out with no car fields at all.
		if (car == null)
			return;
		// Each id comes from the car's info object when that object is set, otherwise from the
		// flat getter. A car with brand info but no series info sends brandInfo.brandId and
		// getSeries_id(). A null from either source leaves that key out through put.
		put(params, "brand_id", car.getBrandInfo() != null ? car.getBrandInfo().brandId : car.getBrand_id(),
				"series_id", car.getSeriesInfo() != null ? car.getSeriesInfo().seriesId : car.getSeries_id(),
				"model_id", modelId(car));
	}

	private static String modelId(CarInfo car) {
		// Returns null for a null car, so callers can pass user().getLocalCar() directly, and put
		// then leaves model_id out.
		if (car == null)
			return null;
		return car.getModelInfo() != null ? car.getModelInfo().modelId : car.getModel_id();
	}

	// ---------------------------------------------------------------- generic and account

	/** A command without fields, with the caller's token. */
	public static RequestParams getRequestParam(int message, String token) {
		RequestParams params = create(message);
		// Replaces the token that create chose (the user's or the no-login one) with the caller's,
		// since a second put on the same String key overwrites the first.
		params.put("token", token);
		return params;
	}

	public static RequestParams getCheckCodeParam(String account, int message) {
		// The one account value is sent under both account and mobile.
		return create(message, "account", account, "mobile", account);
	}

	public static RequestParams getLoginParam(String account, String password) {
		return create(10001, "account", account, "password", password);
	}

	public static RequestParams getDynLoginParam(String account, String checkCode) {
		return create(10004, "account", account, "check_code", checkCode);
	}

	public static RequestParams getRegistParam(String account, String checkCode, String password) {
		return create(10006, "account", account, "check_code", checkCode, "password", password);
	}

	public static RequestParams getUserInfoParam() {
		return create(10002);
	}

	public static RequestParams getLogined(int message) {
		return create(message);
	}

	public static RequestParams getLoginedRequestParam(int message, String baoType) {
		return create(message, "baoyang_type", baoType);
	}

	public static RequestParams getDrawing(RequestResult.Withdrawal w) {
		return create(160003, "draw_type", w.bmwDrawType, "draw_account", w.bmwDrawAccount,
				"draw_bank", w.bmwDrawBank, "draw_name", w.bmwDrawName, "draw_money", w.bmwDrawMoney);
	}

	public static RequestParams getMessageList(int pageIndex) {
		// page_index is sent as given, starting wherever the caller counts from. page_size is
		// always PAGE_SIZE.
		return create(160004, "page_index", pageIndex, "page_size", PAGE_SIZE);
	}

	// ---------------------------------------------------------------- maintenance orders

	public static RequestParams getMyDaiParam(int message) {
		return create(message);
	}

	public static RequestParams getCancelOrder(String orderId) {
		return create(20001, "order_id", orderId);
	}

	public static RequestParams getOrderDetailParam(String orderId) {
		return create(20005, "order_id", orderId);
	}

	public static RequestParams getShopInfoByOrderIdParam(String orderId) {
		return create(20006, "order_id", orderId);
	}

	public static RequestParams getSubmitCommentParam(String orderId, String comment, float score) {
		return create(20008, "order_id", orderId, "comment", comment, "score", score);
	}

	public static RequestParams getFangAnShopParam(String orderId) {
		UserInfo user = user();
		// The position comes from the cached user object, not from the caller.
		return create(20009, "order_id", orderId, "latitude", user.latitude, "longitude", user.longitude);
	}

	public static RequestParams getFangAnOrderGiftcardsParam(String orderId, int fangAnId) {
		return create(20010, "order_id", orderId, "choose_id", fangAnId);
	}

	public static RequestParams getSubmitDesireOrderParam(RequestResult.DesireOrderSubmit o) {
		return create(20011, "order_id", o.orderId, "choose_id", o.fangAnId, "car_license", o.license,
				"service_time", o.serviceTime, "user_mobile", o.userPhone,
				"user_contact_name", o.userContactName, "note", o.note, "card_id", o.giftcardId);
	}

	public static RequestParams getTaoCanOrderGiftcardsParam(String shopId, String partIds) {
		return create(20012, "shop_id", shopId, "parts_ids", partIds);
	}

	public static RequestParams getSubmitTaoCanOrderParam(RequestResult.TaoCanOrderSubmit o) {
		RequestParams params = create(20013, "shop_id", o.bmwShopId, "parts_ids", o.bmwParts,
				"card_id", o.bmwQuan, "car_license", o.bmwLicense, "car_buytime", o.bmwBuyTime,
				"crun", o.bmwLuCheng, "service_time", o.bmwServiceTime, "user_mobile", o.bmwPhone,
				"user_contact_name", o.bmwName, "note", o.bmwNote);
		// The brand, series and model come from the user's local car, not from the order object.
		// Without a local car they are left out.
		putCar(params, user().getLocalCar());
		return params;
	}

	// ---------------------------------------------------------------- cars, brands, models

	public static RequestParams getCarListParam() {
		return create(60001);
	}

	public static RequestParams getAddNewCar(CarInfo car, String source) {
		RequestParams params = create(60002, "car_license", car.getLicense(),
				"car_buytime", car.getLicenseTime(), "source", source);
		putCar(params, car);
		return params;
	}

	public static RequestParams getModifyCar(CarInfo car) {
		RequestParams params = create(60003, "car_id", car.getId(), "car_license", car.getLicense(),
				"car_buytime", car.getLicenseTime());
		putCar(params, car);
		return params;
	}

	public static RequestParams getDeleteCarParam(long carId) {
		return create(60004, "car_id", carId);
	}

	/** Saves a car: carId 0 adds it, otherwise modifies it; city is the violation-query region. */
	public static RequestParams getXiuGaiCar(CarInfo car, String engineNo, int carId, Activity activity,
			MyCarInfo city, boolean isDefault) {
		// is_default is sent as "1" or "0". A carId of 0 is still sent as "0", because only null
		// values are dropped.
		RequestParams params = create(60005, "car_id", carId, "car_license", car.getLicense(),
				"engine_no", engineNo, "is_default", isDefault ? "1" : "0");
		putCar(params, car);
		// The region code and city name are only sent when a region was chosen.
		if (city != null)
			put(params, "discode", city.getDisCode(), "cityname", city.getCity_name());
		return params;
	}

	public static RequestParams getCarWeiZhangInfo(String license, String engineNo, MyCarInfo car) {
		RequestParams params = create(60006, "car_license", license, "engine_no", engineNo);
		// car_id here is taken from the region record, not from a separate argument.
		if (car != null)
			put(params, "discode", car.getDisCode(), "car_id", car.getCar_id());
		return params;
	}

	public static RequestParams getSeriesParam(String brandId) {
		return create(140002, "brand_id", brandId);
	}

	public static RequestParams getModelParam(String seriesId) {
		return create(140003, "series_id", seriesId);
	}

	// ---------------------------------------------------------------- cities, areas, weather

	public static RequestParams getProvince() {
		return create(70001);
	}

	public static RequestParams getCityInfo(String provinceId) {
		return create(70002, "province_id", provinceId);
	}

	public static RequestParams getDistrictParam() {
		return create(70004);
	}

	public static RequestParams getAreaParam(String districtId) {
		return create(70005, "dist_id", districtId);
	}

	public static RequestParams getCityPoll(String cityId) {
		return create(70006, "city_id", cityId);
	}

	public static RequestParams getAimagsCityHandle(String cityId) {
		return create(70007, "city_id", cityId);
	}

	public static RequestParams getWeatherParam(String city) {
		return create(70008, "city", city);
	}

	// ---------------------------------------------------------------- maintenance shops

	public static RequestParams getDiagParts() {
		// The local car is read once, so putCar and the mileage below describe the same car.
		CarInfo car = user().getLocalCar();
		RequestParams params = create(40002);
		putCar(params, car);
		// Mileage is only added when there is a local car. Otherwise the request carries just the
		// common fields.
		if (car != null)
			put(params, "crun", car.getCrun());
		return params;
	}

	public static RequestParams getBaoJiaShopsParam(RequestResult.RequestBaoYangShop s) {
		UserInfo user = user();
		// The command code is taken from s rather than fixed here. model_id is that of the user's
		// local car, or left out when there is none.
		return create(s.bmwMessageId, "page_index", s.bmwPageIndex, "order_by", s.bmwOrder,
				"dist_id", s.bmwDistrict, "area_id", s.bmwArea, "parts_ids", s.bmwPartIds,
				"latitude", user.latitude, "longitude", user.longitude, "model_id", modelId(user.getLocalCar()));
	}

	public static RequestParams getShopTaoCanParam(String shopId, String partsIds) {
		// As in getBaoJiaShopsParam, model_id follows the user's local car and disappears without
		// one.
		return create(50001, "shop_id", shopId, "parts_ids", partsIds, "model_id", modelId(user().getLocalCar()));
	}

	public static RequestParams getTaoCanDetailParam(String shopId, String taoCanId) {
		return create(50002, "shop_id", shopId, "taocan_id", taoCanId);
	}

	public static RequestParams getShopJianJieParam(String shopId) {
		return create(50003, "shop_id", shopId);
	}

	public static RequestParams getShopPhotoListParam(String shopId) {
		return create(50004, "shop_id", shopId);
	}

	public static RequestParams getCoupon(int couponId) {
		return create(50006, "coupon_id", couponId);
	}

	// ---------------------------------------------------------------- free wash

	public static RequestParams getWeekFree(RequestResult.SubmitFreeWashInfo i) {
		return create(80001, "order_by", i.orderBy, "page_index", i.pageIndex, "page_size", i.pageSize,
				"distance", i.distance, "dist_id", i.distId, "area_id", i.areaId,
				"latitude", i.latitude, "longitude", i.longitude);
	}

	public static RequestParams getDepanFree(RequestResult.SubmitFreeWashInfo i) {
		// Builds the complete week-list request first, so both commands share the same filter and
		// position fields.
		RequestParams params = getWeekFree(i);
		// Overwrites message "80001" with "80002" and adds search_date. This works because the
		// String put replaces the existing key instead of adding a second one.
		put(params, "message", 80002, "search_date", i.searchDate);
		return params;
	}

	public static RequestParams getToadyFreeWash(RequestResult.SubmitFreeWashInfo i) {
		// Unlike getWeekFree, this command sends only position, sort and paging, with no distance
		// or district filters.
		return create(80010, "latitude", i.latitude, "longitude", i.longitude, "order_by", i.orderBy,
				"page_index", i.pageIndex, "page_size", i.pageSize);
	}

	public static RequestParams getDrawFreeWash(int ticketId) {
		return create(80005, "free_id", ticketId);
	}

	public static RequestParams getSubmitFreeWash(RequestResult.SubmitGetWashCard c) {
		return create(80006, "free_id", c.cardId, "shop_id", c.shopId, "car_license", c.carLicense,
				"latitude", c.latitude, "longitude", c.longitude);
	}

	/** messageId is 80007 for a free-wash shop, 90003 for a discount shop. */
	public static RequestParams getDetailsWashShop(String shopId, int imgWidth, int messageId) {
		// img_width goes out as a decimal string, for example 720 becomes "720".
		return create(messageId, "shop_id", shopId, "img_width", imgWidth);
	}

	public static RequestParams getMyFreeWashCards(int orderType) {
		return create(80008, "order_type", orderType);
	}

	public static RequestParams getTakeFreeWash(double latitude, double longitude, String mobile) {
		return create(80009, "latitude", latitude, "longitude", longitude, "mobile", mobile);
	}

	public static RequestParams submitWashComment(RequestResult.SubmitWashComment c) {
		return create(80011, "order_id", c.orderId, "sub_order_id", c.subOrderId, "order_type", c.orderType,
				"score", c.score, "comment", c.comment, "satisfy", c.satisfy, "shop_id", c.shopId);
	}

	public static RequestParams getShare() {
		return create(80012);
	}

	public static RequestParams getShopCommentList(String shopId, int pageIndex) {
		return create(80013, "shop_id", shopId, "page_index", pageIndex, "page_size", PAGE_SIZE);
	}

	// ---------------------------------------------------------------- discount wash, red packets

	public static RequestParams getZheKouListParam(RequestResult.ZheKouBaseReturn r) {
		UserInfo user = user();
		// The coordinates come from the user object, not from r, unlike getWeekFree, which takes
		// them from its request object.
		return create(90001, "car_type", r.bmwCarType, "wash_type", r.bmwWashType, "order_by", r.bmwOrder,
				"page_index", r.bmwPageIndex, "page_size", r.bmwPageSize, "distance", r.bmwDistance,
				"dist_id", r.bmwDistId, "area_id", r.areaId,
				"latitude", user.latitude, "longitude", user.longitude);
	}

	public static RequestParams getZheKouLike() {
		UserInfo user = user();
		return create(90002, "latitude", user.latitude, "longitude", user.longitude);
	}

	public static RequestParams affirmZheKouCard(int ticketId) {
		return create(90004, "ticket_id", ticketId);
	}

	/** pay_type 3: the order is paid with WeChat unless the balance and red packet cover it. */
	public static RequestParams buyZheKouCard(RequestResult.BuyZheKouCard c) {
		// The buy count, price, balance and red-packet amounts are all sent as the strings of
		// whatever values c holds.
		return create(90005, "ticket_id", c.bmwTicketId, "buy_count", c.bmwBuyCount, "price", c.bmwPrice,
				"user_money", c.bmwAmount, "hongbao_amount", c.bmwRedPacketuse, "pay_type", 3,
				"mobile", c.bmwPhone);
	}

	public static RequestParams paymentMethod(RequestResult.PaymentStatus s) {
		// Reports a payment outcome for an order. pay_status and trade_no are passed through
		// unchanged from s.
		return create(90007, "order_id", s.bmworder, "pay_status", s.bmwstatus, "trade_no", s.bmwtrade);
	}

	public static RequestParams getMyZheKouWashCards(int orderType) {
		return create(90008, "order_type", orderType);
	}

	public static RequestParams refundZhekouWashCard(int ticketId, String subOrderId) {
		return create(90009, "ticket_id", ticketId, "sub_order_id", subOrderId);
	}

	public static RequestParams paymentHongBao(String orderId) {
		return create(90010, "order_id", orderId);
	}

	public static RequestParams paymentgetHongBao() {
		return create(90011);
	}

	// ---------------------------------------------------------------- on-site service

	/** The free service-time slots for an on-site order. */
	public static RequestParams getDate(Activity activity, String cityId, RequestResult.XingbanOrderSubmit sub,
			int baoyangType) {
		// This explicit city_id is added after the user's city_id that create puts. district_id,
		// addressid and carid come from the on-site order in sub.
		return create(140005, "city_id", cityId, "baoyang_type", baoyangType, "district_id", sub.districtId,
				"addressid", sub.addressRecordId, "carid", sub.carRecordId);
	}
}
