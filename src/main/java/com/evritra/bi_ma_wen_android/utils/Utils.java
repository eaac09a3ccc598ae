package com.evritra.bi_ma_wen_android.utils;

/**
 * Names of the SharedPreferences files shared by several screens. They differ from the
 * "local_car" and "config_info" files, whose keys are not the same.
 */
public class Utils {
	/** The default car: license, brand, series, model, brandId, seriesId, modelId, carId. */
	public static final String SHARED_XML_CAR = "com.evritra.bi_ma_wen_android.default_car";
	/** The default on-site service address. */
	public static final String SHARED_XML_ADDRESS = "com.evritra.bi_ma_wen_android.default_address";
	/** The last weather reply. */
	public static final String SHARED_XML_WEATHER = "com.evritra.bi_ma_wen_android.weather";
}
