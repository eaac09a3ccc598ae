package com.evritra.bi_ma_wen_android.kernel;

import java.io.ByteArrayOutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.bratarel.common.helper.Md5Util;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app-wide singleton. Whoever starts first (ActivityMain, or ServiceBiMaWen when no activity
 * runs) calls init with a context; everything else reaches it through _GetObject(). It holds the
 * application context, the database helper, the current user and the WeChat API used for sharing.
 */
public class KernelManager {
	private static final String TAG = "KernelManager";
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	/** The token the server accepts for requests made without a login. */
	private static final String NO_LOGINED_TOKEN = "2743a812321e13ebc96e81f8acdccbf5";
	/** The page shared when a plain text goes to a WeChat friend. */
	private static final String DEFAULT_SHARE_URL = "http://www.carcare.example/Wap/OnSite/CuXiaoFenXiang.aspx?&AppSource=true";
	private static final int THUMB_SIZE = 100;

	private static KernelManager sKernelManager;

	private final Context mContext;
	private final DatabaseHelper mDatabaseHelper;
	private final IWXAPI mWeiXinApi;
	private final boolean mWeiXinRegistered;
	private UserInfo mUserInfo;

	private KernelManager(Context appContext) {
		mContext = appContext;
		mDatabaseHelper = new DatabaseHelper(appContext);
		mWeiXinApi = WXAPIFactory.createWXAPI(appContext, WEIXIN_APP_ID, false);
		mWeiXinRegistered = mWeiXinApi.registerApp(WEIXIN_APP_ID);
	}

	/**
	 * Sets the singleton up with the application context of ctx. Calling it again with the same
	 * application does nothing; a new application (a new process or test) gets a new instance.
	 */
	public static synchronized void init(Context ctx) {
		Context appContext = ctx.getApplicationContext();
		if (sKernelManager != null && sKernelManager.mContext == appContext)
			return;
		if (sKernelManager != null)
			sKernelManager.mDatabaseHelper.close();
		sKernelManager = new KernelManager(appContext);
	}

	public static KernelManager _GetObject() {
		return sKernelManager;
	}

	public Context getContext() {
		return mContext;
	}

	public DatabaseHelper getDatabaseHelper() {
		return mDatabaseHelper;
	}

	/**
	 * The logged-in user, or the local user (id -1). Loaded once from the database; login and
	 * logout change this same object (UserInfo.userLogined / userLogout).
	 */
	public UserInfo getUserInfo() {
		if (mUserInfo == null)
			mUserInfo = UserInfo.getLoginedUser();
		return mUserInfo;
	}

	public String getNoLoginedToken() {
		return NO_LOGINED_TOKEN;
	}

	public String getMyPackName() {
		return mContext.getPackageName();
	}

	// ---------------------------------------------------------------- sharing

	public boolean isWeiXinSupportTimeLine() {
		return mWeiXinRegistered && mWeiXinApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
	}

	/** Shares a link to the WeChat timeline. */
	public void shareWeiXinLinkMessage(String url, String title, String desc) {
		shareWeiXinLinkMessage(url, title, desc, R.drawable.xiche);
	}

	public void shareWeiXinLinkMessage(String url, String title, String desc, int thumbRes) {
		sendWebpage(url, title, desc, thumbRes, buildTransaction("webpage"),
				SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * Shares an order's red-packet page to the timeline. A url ending with "orderid=" gets the id
	 * appended; the transaction "order_id:<id>" lets WXEntryActivity report the shared order.
	 */
	public void shareWeiXinLinkMessage(String url, String title, String desc, String orderId, int thumbRes) {
		sendWebpage(url.endsWith("=") ? url + orderId : url, title, desc, thumbRes, "order_id:" + orderId,
				SendMessageToWX.Req.WXSceneTimeline);
	}

	/** Sends a text (a verify code with the shop) to a WeChat friend, as a link message. */
	public void shareWeiXin2Friend(String msg) {
		sendWebpage(DEFAULT_SHARE_URL, mContext.getString(R.string.app_name), msg,
				R.drawable.home_zhijiao, buildTransaction("text"), SendMessageToWX.Req.WXSceneSession);
	}

	/** Sends a link to a WeChat friend. */
	public void shareWeiXin2Friend(String title, String url, int thumbRes) {
		sendWebpage(url, title, "", thumbRes, buildTransaction("webpage"),
				SendMessageToWX.Req.WXSceneSession);
	}

	/** Opens the phone's SMS app with the text filled in. */
	public void sendSMSMessage(String msg, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", msg);
		activity.startActivity(intent);
	}

	private void sendWebpage(String url, String title, String desc, int thumbRes,
			String transaction, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		msg.thumbData = getThumbData(thumbRes);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = transaction;
		req.message = msg;
		req.scene = scene;
		mWeiXinApi.sendReq(req);
	}

	private byte[] getThumbData(int drawableRes) {
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), drawableRes);
		if (bmp == null)
			return null;
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}

	private static String buildTransaction(String type) {
		return type + System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- look-ups

	public static String getErrorMsg(Context ctx, int code) {
		return getErrorMsg(ctx, code, null);
	}

	/**
	 * The text of R.string.error_<code>; for a code without one, the server's message if given,
	 * otherwise the network error text (error_100).
	 */
	public static String getErrorMsg(Context ctx, int code, String serverMsg) {
		int id = ctx.getResources().getIdentifier("error_" + code, "string", ctx.getPackageName());
		if (id != 0)
			return ctx.getString(id);
		if (serverMsg != null && serverMsg.length() > 0)
			return serverMsg;
		return ctx.getString(R.string.error_100);
	}

	/** The string resource of that name, or "" when there is none. */
	public static String getStringByName(String name) {
		Context ctx = sKernelManager.mContext;
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		return id == 0 ? "" : ctx.getString(id);
	}

	public static String getWashFreeOrderState(int state) {
		return getStringByName("wash_card_state_" + state);
	}

	public static String getWashZheKouOrderState(int state) {
		return getStringByName("zhekou_card_state_" + state);
	}

	public static String getWashType(int type) {
		return getStringByName("wash_type_" + type);
	}

	public static String getCarType(int type) {
		return getStringByName("car_type_" + type);
	}

	/** R.drawable.weather_<id> (two digits, "1" -> weather_01), or null for an unknown id. */
	@SuppressWarnings("deprecation")
	public static Drawable getWeatherDrawable(String weatherId) {
		Context ctx = sKernelManager.mContext;
		String name = weatherId != null && weatherId.length() == 1 ? "0" + weatherId : weatherId;
		int id = ctx.getResources().getIdentifier("weather_" + name, "drawable", ctx.getPackageName());
		return id == 0 ? null : ctx.getResources().getDrawable(id);
	}

	// ---------------------------------------------------------------- helpers

	public static String getStringMD5(String str) {
		return Md5Util.md5Hex(str);
	}

	/** shop_baidumap is "lng,lat" (Baidu order). */
	public static double getLatitudeFromeString(String baiduMap) {
		return getCoordinate(baiduMap, 1);
	}

	public static double getLongitudeFromeString(String baiduMap) {
		return getCoordinate(baiduMap, 0);
	}

	private static double getCoordinate(String baiduMap, int index) {
		if (baiduMap == null)
			return 0;
		String[] parts = baiduMap.split(",");
		return parts.length == 2 ? string2Double(parts[index], 0) : 0;
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean isPhoneNum(String num) {
		return num != null && num.matches("1\\d{10}");
	}

	/** Compares city names, ignoring a trailing 市 ("上海" and "上海市" are the same city). */
	public static boolean isSameCity(String city1, String city2) {
		if (city1 == null || city2 == null)
			return false;
		String c1 = city1.trim(), c2 = city2.trim();
		if (c1.endsWith("市"))
			c1 = c1.substring(0, c1.length() - 1);
		if (c2.endsWith("市"))
			c2 = c2.substring(0, c2.length() - 1);
		return c1.length() > 0 && c1.equals(c2);
	}

	public static void showTrace(Exception e) {
		Log.e(TAG, "exception", e);
	}

	public static int string2Int(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static long string2Long(String str, long defValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static float string2Float(String str, float defValue) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static double string2Double(String str, double defValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
