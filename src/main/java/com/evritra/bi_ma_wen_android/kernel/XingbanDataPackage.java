/*
 * Builds the loopj RequestParams form bodies for maintenance, voucher, order and address requests.
 * Each static builder fills in a message code, user fields from the current UserInfo held by
 * KernelManager._GetObject(), its own arguments and a token. It then returns the params for the
 * caller to send. Every builder except getOrderDetail reads getUserInfo, so a user record must be
 * in place before calling them.
 */
package com.evritra.bi_ma_wen_android.kernel;

import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.loopj.android.http.RequestParams;

public class XingbanDataPackage {
	@SuppressWarnings("unused")
	private static String TAG = "XingbanDataPackage";

	public static RequestParams getXingbanBaoyangInfo(String modeId) {
		RequestParams result = new RequestParams();
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		// Message codes are passed as int in some builders and as String in others.
		result.put("message", 140004);
		result.put("userid", myInfo.getUserId());
		result.put("carmodel_id", modeId);
		result.put("token", KernelManager._GetObject().getNoLoginedToken());
		return result;
	}

	public static RequestParams takeQuan(String phone, String cardNo,
			String i_baoyang_type) {
		RequestParams result = new RequestParams();
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		result.put("message", 140007);
		result.put("user_id", myInfo.getUserId());
		result.put("mobile", myInfo.getAccount());
		result.put("ticketnum", cardNo);
		System.out.println("代金券的  输入字段" + cardNo);
		// Unlike the other builders, this one takes its token from the user record rather than
		// from getNoLoginedToken.
		result.put("token", myInfo.getToken());
		System.out.println("baoyang_type" + i_baoyang_type);
		result.put("baoyang_type", i_baoyang_type);

		return result;
	}

	public static RequestParams submitOrder(RequestResult.XingbanOrderSubmit orderInfo,
			RequestResult.XingbanCard quan, RequestResult.GiftCardItem gitfcard, String part,
			String zhifu,String Choosepart) {
		RequestParams result = new RequestParams();
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		result.put("message", "140010");
		result.put("user_id", myInfo.getUserId());

		result.put("addressid", orderInfo.addressRecordId);
		result.put("carid", orderInfo.carRecordId);
		
		result.put("baoyang_type", orderInfo.baoyangType);
		result.put("has_parts", orderInfo.hasParts);

		result.put("payid", zhifu);
		
		
		// RequestParams keeps one value per key, so this put replaces the baoyang_type set above.
		// It becomes Choosepart when that is given, otherwise orderInfo.baoyangType again.
		if (Choosepart==null) {
			result.put("baoyang_type", orderInfo.baoyangType);
		} else {
			result.put("baoyang_type", Choosepart);
		}

		// Card fields are sent only when a gift card is chosen; without one the request carries no
		// card_no, card_id or card_type.
		if (gitfcard != null) {
			result.put("card_no", gitfcard.ticketnum);
			result.put("card_id",gitfcard.hongbao_id);
			result.put("card_type", gitfcard.hongbao_type);
		}
		
		result.put("service_time", orderInfo.serviceTime);
		result.put("origin","Andr");
		// partids comes from the part argument, not from orderInfo.partIds, which is only printed.
		result.put("partids",part);
		System.out.println("提交过程中打印    parts"+orderInfo.partIds);
		result.put("token", KernelManager._GetObject()
				.getNoLoginedToken());
		return result;
	}

	public static RequestParams addressInfo() {
		RequestParams result = new RequestParams();
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		result.put("message", "70011");
		result.put("userid", myInfo.getUserId());
		result.put("mobile", myInfo.getAccount());
		result.put("token", KernelManager._GetObject()
				.getNoLoginedToken());
		return result;

	}

	public static RequestParams getOrderList() {
		RequestParams result = new RequestParams();
		UserInfo myInfo = KernelManager._GetObject().getUserInfo();
		result.put("message", 160010);
		result.put("user_id", myInfo.getUserId());
		result.put("token", KernelManager._GetObject()
				.getNoLoginedToken());
		return result;
	}

	/**
	 * Needs no user record: only the order id and the token are sent.
	 */
	public static RequestParams getOrderDetail(String orderId) {
		RequestParams result = new RequestParams();
		result.put("message", 160012);
		result.put("orderid", orderId);
		result.put("token", KernelManager._GetObject()
				.getNoLoginedToken());
		return result;
	}
}
