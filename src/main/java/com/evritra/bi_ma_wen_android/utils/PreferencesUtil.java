/*
 * Persists single string settings in Android SharedPreferences, with one save/get pair per key.
 * Every method opens a private preferences file by name: most entries go in "bimawenjuwu", while
 * the CHE_XI and CHE_XIID entries go in "gongxin". Savers write with commit(), which blocks until
 * the write ends and returns whether it succeeded. Getters read with getString and an empty-string
 * default. Each call reassigns the shared static sharedPreferences field before using it, so no
 * call order is needed, but the field only reflects the file opened by the latest call. delCheList
 * wipes "bimawenjuwu" but not "gongxin".
 */
package com.evritra.bi_ma_wen_android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every member is static, so all state lives in the preferences files and in the shared field
 * below.
 */
public class PreferencesUtil {
	
	/**
	 * These are the preference keys; each string must stay distinct within its file, because two
	 * keys with the same text would read and overwrite one entry.
	 */
	private static final String ITEMCOUNT = "itemcount";
	private static final String ZAICITY = "zaicity";
	private static final String FAXIANLUN = "faxianlun";
	private static final String TIAO_Z = "tiao_zhuan";
	private static final String CHELIST = "chelist";
	private static final String CITYNAME = "cityname";
	private static final String CITYID = "cityid";
	private static final String DISTRICTID = "districtid";
	private static final String ADDRESS = "address";
	private static final String VERSION_NAME = "version_name";
	private static final String FENXIANG = "fenxiang";
	private static final String PHONE = "phone";
	private static final String DIZHI = "dizhi";
	private static final String SS = "ss";
	private static final String CAR_ID = "car_id";
	private static final String CHE_SERIES = "series";
	private static final String CHE_SERIESID = "seriesid";
	private static final String CHE_XING = "che_xing";
	private static final String CHE_XI = "che_xi";
	private static final String CHE_XIID = "xi_id";
	private static final String CHE_XINGID = "xing_id";
	private static final String BYJLMODEID = "byjlmodeid";

	/**
	 * Public and overwritten by every method with the file it opens, so after saveCheXi it points
	 * at "gongxin" and after getCityname at "bimawenjuwu"; it is null until the first call.
	 */
	public static SharedPreferences sharedPreferences;
	
	/**
	 * Writes the ZAICITY entry that getzaicitylun reads back; it returns commit()'s result, which
	 * is false if the write to disk failed.
	 */
	public static boolean savezaicitylun(Context context, String charSequence) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(ZAICITY, charSequence).commit();
		return bool;
	}

	// 获取最近访问的城市
	public static String getzaicitylun(Context context) {
		// Context is not null-checked here, unlike in saveChelist, so a null context throws
		// NullPointerException on getSharedPreferences.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String citylun = sharedPreferences.getString(ZAICITY, "");
		return citylun;
	}
	
	
	
	/**
	 * Stores the FAXIANLUN entry that getfaxianlun returns; a new value replaces the previous one
	 * rather than appending to it.
	 */
	public static boolean savefaxianlun(Context context, String content) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(FAXIANLUN, content).commit();
		return bool;
	}

	// 爱车分享评论的版本号
	public static String getfaxianlun(Context context) {
		// Returns "" when nothing has been saved yet, so callers cannot tell an absent entry from
		// an explicitly saved empty string.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String faxianlun = sharedPreferences.getString(FAXIANLUN, "");
		return faxianlun;
	}

	// 清空"bimawenjuwu"中保存的全部数据
	public static void delCheList(Context context){
		// Opens the same "bimawenjuwu" file through a local variable, which leaves the shared
		// static field untouched.
		SharedPreferences sp = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// On commit, clear() drops every key in this file, including the car id, city, address,
		// phone and version entries; the CHE_XI and CHE_XIID entries live in "gongxin" and
		// survive. Example: after saveCheXi(ctx, "A") and delCheList(ctx), getCheXi returns "A"
		// while getCheXing returns "".
		edit.clear();
		// The commit result is discarded, so callers get no signal if clearing fails.
		edit.commit();
	}
	
	
	//存入车信息
	public static boolean saveChelist(Context context, String chelist) {
		// Starts as false, so a null context returns false without touching storage.
		boolean bool = false;
		// Only this saver checks for a null context; the matching getter does not.
		if (context != null) {
			sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
			bool = sharedPreferences.edit().putString(CHELIST, chelist).commit();
		}
		return bool;
	}

	// 获取车信息
	public static String getChelist(Context context) {
		// Returns "" until saveChelist has committed a value, and returns "" again after
		// delCheList.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String chelist = sharedPreferences.getString(CHELIST, "");
		return chelist;
	}
	
	//存城市名称
	public static boolean saveCityname(Context context, String cityname) {
		// Each saver builds a fresh editor and commits one key, so saving the city name and the
		// city id takes two separate disk writes, and either one can land without the other.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(CITYNAME, cityname).commit();
		return bool;
	}
	//取城市名称
	public static String getCityname(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String cityname = sharedPreferences.getString(CITYNAME, "");
		return cityname;
	}
	//存城市id
	public static boolean saveCityid(Context context, String cityid) {
		// Stored separately from CITYNAME; nothing here keeps the name and the id consistent with
		// each other.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(CITYID, cityid).commit();
		return bool;
	}
	//取城市id
	public static String getCityid(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String cityid = sharedPreferences.getString(CITYID, "");
		return cityid;
	}
   
	/**
	 * Same pattern as the other savers: one key, one synchronous commit, and the result is
	 * returned.
	 */
	public static boolean savebyjlmodeid(Context context, String byjlmodeid) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(BYJLMODEID, byjlmodeid).commit();
		return bool;
	}
	public static String getbyjlmodeid(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String byjlmodeid = sharedPreferences.getString(BYJLMODEID, "");
		return byjlmodeid;
	}
	
	//办证地点
	public static boolean savedistrictid(Context context, String districtid) {
		// Writes the DISTRICTID entry; like every getter, getdistrictid returns "" when it is
		// unset.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(DISTRICTID, districtid).commit();
		return bool;
	}
	public static String getdistrictid(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String districtid = sharedPreferences.getString(DISTRICTID, "");
		return districtid;
	}
	
	
	
	//地址信息
	public static boolean saveAddress(Context context, String address) {
		// ADDRESS ("address") and DIZHI ("dizhi", written by savedihzi) are two separate entries;
		// writing one does not change the other.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(ADDRESS, address).commit();
		return bool;
	}

	// 获取存入的地址信息
	public static String getAddress(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String address = sharedPreferences.getString(ADDRESS, "");
		return address;
	}
	
	
	
	//存入版本信息
	public static boolean saveVersionName(Context context, String versionName) {
		// The version name is kept in the same file, so delCheList erases it too.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(VERSION_NAME, versionName).commit();
		return bool;
	}

	// 获取版本信息
	public static String getVersionName(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String versionName = sharedPreferences.getString(VERSION_NAME, "");
		return versionName;
	}
	

	/**
	 * Writes the FENXIANG entry that getfenxiang reads.
	 */
	public static boolean savefenxiang(Context context, String fenxiang) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(FENXIANG, fenxiang).commit();
		return bool;
	}

	// 获取分享信息
	public static String getfenxiang(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String fenxiang = sharedPreferences.getString(FENXIANG, "");
		return fenxiang;
	}
	
	/**
	 * Writes the PHONE entry; the value is stored as given, with no format check.
	 */
	public static boolean savephone(Context context, String phone) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(PHONE, phone).commit();
		return bool;
	}

	// 获取电话
	public static String getphone(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		// Returns the stored string directly, with the same "" default as the other getters.
		return sharedPreferences.getString(PHONE, "");
	}

	/**
	 * Writes DIZHI; getdizhi is the matching reader, despite the different spelling of the two
	 * method names.
	 */
	public static boolean savedihzi(Context context, String dihzi) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(DIZHI, dihzi).commit();
		return bool;
	}

	
	// 获取地址
	public static String getdizhi(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		return sharedPreferences.getString(DIZHI, "");
	}
	
	//页面来源标识
	public static boolean savess(Context context, String ss) {
		// Writes the SS entry that getss reads; saving it again replaces any earlier value.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(SS, ss).commit();
		return bool;
	}

	// 获取页面来源标识
	public static String getss(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		return sharedPreferences.getString(SS, "");
	}
	
	
	
	
	
	//爱车信息
	public static boolean saveCarId(Context context, String carid) {
		// Writes the CAR_ID ("car_id") entry, which delCheList clears along with the rest of
		// "bimawenjuwu".
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit().putString(CAR_ID, carid).commit();
		return bool;
	}

	// 获取车id
	public static String getCarId(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String carid = sharedPreferences.getString(CAR_ID, "");
		return carid;
	}
	
	
	//爱车用于车纠错的标识
	public static boolean saveTiaoZhuan(Context context, String tiaozhuan) {
		// Writes TIAO_Z, whose key text is "tiao_zhuan"; getTiaoZhuan reads it.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",
				Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit()
				.putString(TIAO_Z, tiaozhuan).commit();
		return bool;
	}

	// 获取跳转标识
	public static String getTiaoZhuan(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		return sharedPreferences.getString(TIAO_Z, "");
	}
	
	
	
	
	//车系列
	public static boolean saveCheSeries(Context context, String series) {
		// CHE_SERIES ("series") and CHE_SERIESID ("seriesid") are saved by separate calls, so one
		// can be committed without the other.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",
				Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit()
				.putString(CHE_SERIES, series).commit();
		return bool;
	}

	// 获取车系列
	public static String getCheSeries(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String series = sharedPreferences.getString(CHE_SERIES, "");
		return series;
	}
	//车系列id
	public static boolean saveCheSeriesId(Context context, String seriesId) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",
				Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit()
				.putString(CHE_SERIESID, seriesId).commit();
		return bool;
	}

	// 获取车系列id
	public static String getCheSeriesIds(Context context) {
		// This is the reader for saveCheSeriesId, although its name, getCheSeriesIds, ends with a
		// trailing s.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String seriesID = sharedPreferences.getString(CHE_SERIESID, "");
		return seriesID;
	}
	//车型
	public static boolean saveCheXing(Context context, String chexing) {
		// Writes the CHE_XING entry to "bimawenjuwu"; its id entry, CHE_XINGID, is in the same
		// file.
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",
				Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit()
				.putString(CHE_XING, chexing).commit();
		return bool;
	}

	// 获车型
	public static String getCheXing(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		String carname = sharedPreferences.getString(CHE_XING, "");
		return carname;
	}
	
	//车系
	public static boolean saveCheXi(Context context, String chexi) {
		// Unlike the methods around it, this saver and getCheXi use the "gongxin" file, so the
		// value is only reachable through getCheXi, and delCheList does not remove it.
		sharedPreferences = context.getSharedPreferences("gongxin",
				Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit()
				.putString(CHE_XI, chexi).commit();
		return bool;
	}

	// 获车系
	public static String getCheXi(Context context) {
		// Also reassigns the shared field, here to the "gongxin" file.
		sharedPreferences = context.getSharedPreferences("gongxin",Context.MODE_PRIVATE);
		String chexi = sharedPreferences.getString(CHE_XI, "");
		return chexi;
	}
	//车系id
	public static boolean saveCheXiId(Context context, String chexiID) {
		// CHE_XIID (key "xi_id") also goes to "gongxin" and is read by getCheXiId.
		sharedPreferences = context.getSharedPreferences("gongxin",
				Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit()
				.putString(CHE_XIID, chexiID).commit();
		return bool;
	}

	// 获车系id
	public static String getCheXiId(Context context) {
		sharedPreferences = context.getSharedPreferences("gongxin",Context.MODE_PRIVATE);
		String chexiID = sharedPreferences.getString(CHE_XIID, "");
		return chexiID;
	}
	//车型id
	public static boolean saveCheXingId(Context context, String chexingId) {
		// Back in "bimawenjuwu": CHE_XINGID uses the key "xing_id", which is distinct from the
		// "gongxin" key "xi_id".
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",
				Context.MODE_PRIVATE);
		boolean bool = sharedPreferences.edit()
				.putString(CHE_XINGID, chexingId).commit();
		return bool;
	}

	// 获车型id
	public static String getCheXingId(Context context) {
		sharedPreferences = context.getSharedPreferences("bimawenjuwu",Context.MODE_PRIVATE);
		// Returns "" if saveCheXingId has not committed a value or if the file has been cleared.
		return sharedPreferences.getString(CHE_XINGID, "");
	}

}
