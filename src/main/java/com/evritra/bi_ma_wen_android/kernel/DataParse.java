/*
 * Turns JSON responses from the app's server into model objects, caller-owned lists and adapters,
 * the shared UserInfo and several SharedPreferences entries. Each static method takes one decoded
 * JSONObject; most first read its "error" field and stop when it is non-zero, then walk one named
 * JSONArray and fill a list or result object that the caller owns. Two error styles sit side by
 * side: one group returns an int code (the server's code, 101 for a missing error field or array,
 * 100 when an exception is caught), the other throws KernelException carrying the code. Methods
 * that read error with optInt and no default treat a missing field as success, unlike those that
 * default it to 101. Several methods also write shared state: the user singleton from
 * KernelManager, the default-car and weather preference files, and the city and brand-prefix
 * caches.
 */
package com.evritra.bi_ma_wen_android.kernel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evritra.bi_ma_wen_android.activitys.me.FragmentGiftCardList;
import com.evritra.bi_ma_wen_android.activitys.me.FragmentNewCarList;
import com.evritra.bi_ma_wen_android.activitys.me.WeiZhangInfo;
import com.evritra.bi_ma_wen_android.activitys.publics.BrandAdapter;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWashHome;
import com.evritra.bi_ma_wen_android.activitys.wash.FragmentWeiZhang;
import com.evritra.bi_ma_wen_android.activitys.wash.MyCarInfo;
import com.evritra.bi_ma_wen_android.common.AdapterList;
import com.evritra.bi_ma_wen_android.common.TAdapterList;
import com.evritra.bi_ma_wen_android.data.CarInfo;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.RequestResult;
import com.evritra.bi_ma_wen_android.data.ShopInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.evritra.bi_ma_wen_android.utils.PreferencesUtil;
import com.evritra.bi_ma_wen_android.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParse {

    private static final String TAG = DataParse.class.getSimpleName();


    /**
     * Appends one ModelItem per object in model_list, skipping entries that are not objects, and
     * returns 0 on success. A missing error field counts as 101, and a missing model_list also
     * returns 101 even when error was 0. The adapter is not cleared first, so a caller that wants
     * a fresh list has to empty it before calling.
     */
    public static int parseModelList(JSONObject jObject, AdapterList adapterList) {

        int error = 101;
        try {
            error = jObject.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jSeriesArray = jObject.optJSONArray("model_list");
            if (jSeriesArray == null) {
                return 101;
            }
            int COUNT = jSeriesArray.length();

            for (int i = 0; i < COUNT; ++i) {
                JSONObject jModel = jSeriesArray.optJSONObject(i);
                if (jModel != null) {
                    RequestResult.ModelItem model = new RequestResult.ModelItem();
                    model.modelId = jModel.optString("model_id");
                    model.modelName = jModel.optString("model");
                    // The position argument is recomputed from getCount() before every insert, so
                    // it moves along as the list grows instead of staying at one fixed index;
                    // parseSeriesList and parseBrandList add their items the same way.
                    adapterList.addItem(adapterList.getCount() - 1, model);
                }
            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null jObject or adapter, is
            // reported as 100; models added before the exception stay in the adapter.
            error = 100;
        }

        return error;
    }


    /**
     * Same flow as parseModelList over series_list, producing SeriesItem entries from series_id
     * and series. The result is 0, the server's code (101 when absent), 101 for a missing array or
     * 100 when an exception is caught.
     */
    public static int parseSeriesList(JSONObject jObject, AdapterList adapterList) {
        int error = 101;
        try {
            error = jObject.optInt("error", 101);
            if (error != 0) {
                return error;
            }
            JSONArray jSeriesArray = jObject.optJSONArray("series_list");
            if (jSeriesArray == null) {
                return 101;
            }
            int COUNT = jSeriesArray.length();
            for (int i = 0; i < COUNT; ++i) {
                JSONObject jSeries = jSeriesArray.optJSONObject(i);
                if (jSeries != null) {
                    RequestResult.SeriesItem series = new RequestResult.SeriesItem();
                    series.seriesId = jSeries.optString("series_id");
                    series.seriesName = jSeries.optString("series");
                    adapterList.addItem(adapterList.getCount() - 1, series);
                }
            }
        } catch (Exception e) {
            error = 100;
        }

        return error;
    }

    /**
     * Stores the login result in the shared UserInfo singleton and then marks the user logged in.
     * A non-zero or missing error throws KernelException with an empty message before UserInfo is
     * touched, so a failed login leaves the previous account, id and token in place.
     */
    public static void parseLogin(JSONObject jObject) throws KernelException {
        int error = jObject.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        UserInfo userInfo = KernelManager._GetObject().getUserInfo();

        userInfo.setAccount(jObject.optString("account"));
        userInfo.setUserId(jObject.optInt("user_id"));
        // The token kept locally is the MD5 digest of a fixed prefix concatenated with verify_id,
        // so the raw verify_id from the response is not what gets stored.
        userInfo.setToken(KernelManager.getStringMD5("<TOKEN_SALT>" + jObject.optString("verify_id")));
        // Called last so the logged-in state is set only after account, user id and token have all
        // been assigned.
        userInfo.userLogined();
    }

    /**
     * Copies account and check_code into the caller's holder only when error is 0; for any other
     * code the holder keeps its previous values and the code is returned unchanged, with 100 only
     * when an exception is caught.
     */
    public static int parseLoginCheckCode(JSONObject jCodeData, RequestResult.LoginCheckCode checkCode) {

        int error = 101;
        try {
            error = jCodeData.optInt("error", 101);
            if (error == 0) {
                checkCode.account = jCodeData.optString("account");
                checkCode.checkCode = jCodeData.optString("check_code");
            }
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Appends BrandItem entries from brand_list and, as a side effect, saves the distinct
     * brand_prefix values through PreferencesUtil. Errors are thrown as KernelException carrying
     * the server's code, or 101 when brand_list is missing; in both cases nothing is added and
     * nothing is saved.
     */
    public static void parseBrandList(JSONObject jObject, AdapterList adapterList, Context context) throws KernelException {
        int error = jObject.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        JSONArray jBrandArray = jObject.optJSONArray("brand_list");
        if (jBrandArray == null) {
            throw new KernelException(101, "");
        }

        int COUNT = jBrandArray.length();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < COUNT; ++i) {
            JSONObject jBrand = jBrandArray.optJSONObject(i);
            if (jBrand != null) {
                RequestResult.BrandItem brand = new RequestResult.BrandItem();
                brand.brandId = jBrand.optString("brand_id");
                System.out.println("车型的品牌——————" + jBrand.optString("brand"));
                brand.brandName = jBrand.optString("brand");
                System.out.println("车型的id——————" + brand.brandId);
                brand.prefix = jBrand.optString("brand_prefix");
                brand.brandImage = jBrand.optString("brand_logo");


                // Keeps the prefixes unique in first-seen order; contains() is a linear scan over
                // the prefixes collected so far, so the cost grows with the number of distinct
                // prefixes rather than with the number of brands.
                if (!list.contains(jBrand.optString("brand_prefix"))) {
                    list.add(jBrand.optString("brand_prefix"));
                }
                System.out.println("这代码看到信息阵阵的难受" + (adapterList.getCount() - 1));
                adapterList.addItem(adapterList.getCount() - 1, brand);
            }
        }

        // The prefixes are joined with no separator: brands whose prefixes arrive as A, A, B, C
        // produce the saved string ABC.
        String[] sss = list.toArray(new String[list.size()]);
        StringBuffer sb = new StringBuffer();
        for (String data : sss) {
            sb.append(data);
        }

        String str = new String(sb);
        System.out.println("你好，这是个str" + str);
        PreferencesUtil.savess(context, str);

    }

    /**
     * Builds one CarInfo per car_list object, nesting fresh BrandItem, SeriesItem and ModelItem
     * holders filled from the flat car fields, and appends them with addItem. Unlike the brand and
     * series parsers it adds at the end, with no position argument. Codes follow the same scheme:
     * 0, the server's code, 101 for a missing array, 100 on an exception.
     */
    public static int parseCarList(JSONObject jObject, AdapterList adapterList) {
        int error = 101;
        try {
            error = jObject.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jCarArray = jObject.optJSONArray("car_list");
            if (jCarArray == null) {
                return 101;
            }

            // Declared outside the loop but reassigned for every car, so each adapter entry is a
            // distinct object and no two entries share brand, series or model holders.
            CarInfo carItem = null;

            int COUNT = jCarArray.length();
            for (int i = 0; i < COUNT; ++i) {
                JSONObject jCar = jCarArray.optJSONObject(i);
                if (jCar != null) {
                    carItem = new CarInfo();

                    RequestResult.BrandItem brand = new RequestResult.BrandItem();
                    brand.brandId = jCar.optString("brand_id");
                    brand.brandName = jCar.optString("brand");
                    carItem.setBrandInfo(brand);

                    RequestResult.SeriesItem series = new RequestResult.SeriesItem();
                    series.seriesId = jCar.optString("series_id");
                    series.seriesName = jCar.optString("series");
                    carItem.setSeriesInfo(series);

                    RequestResult.ModelItem model = new RequestResult.ModelItem();
                    model.modelId = jCar.optString("model_id");
                    model.modelName = jCar.optString("model");
                    carItem.setModelInfo(model);

                    carItem.setLicense(jCar.optString("car_license"));

                    carItem.setId(jCar.optInt("car_id"));

                    carItem.setLicenseTime(jCar.optString("car_buytime"));

                    adapterList.addItem(carItem);
                }
            }
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Replaces the BrandAdapter's contents with the parsed cars: mDatas and parseDate are emptied,
     * cars are added in response order through addItem, and parseDate is then rebuilt from mDatas.
     * The clearing happens only after the error and array checks pass, so a failed response leaves
     * both previous lists intact.
     */
    public static int parseEasyCarListwash(JSONObject jObject, BrandAdapter adapterList) {
        int error = 101;
        try {
            error = jObject.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jCarArray = jObject.optJSONArray("car_list");
            if (jCarArray == null) {
                return 101;
            }
            int COUNT = jCarArray.length();
            adapterList.mDatas.clear();
            adapterList.parseDate.clear();
            System.out.println("打印一下各种      清空集合陈公公了没" + adapterList);

            for (int i = 0; i < COUNT; i++) {
                JSONObject jCar = jCarArray.optJSONObject(i);
                if (jCar != null) {
                    MyCarInfo mcinfo = new MyCarInfo();
                    mcinfo.setBrand(jCar.optString("brand"));
                    mcinfo.setBrand_id(jCar.optString("brand_id"));
                    mcinfo.setSeries(jCar.optString("series"));
                    mcinfo.setSeries_id(jCar.optString("series_id"));
                    mcinfo.setModel(jCar.optString("model"));
                    mcinfo.setModel_id(jCar.optString("model_id"));
                    mcinfo.setCar_id(jCar.optInt("car_id"));
                    mcinfo.setCar_license(jCar.optString("car_license"));
                    mcinfo.setBrand_logo(jCar.optString("brand_logo"));
                    mcinfo.setEngine_no(jCar.optString("engine_no"));

                    if (jCar.optString("next_baoyang_date") != null) {
                        mcinfo.setNext_baoyang_date(jCar.optString("next_baoyang_date"));
                    }
                    mcinfo.setNext_baoyang_km(jCar.optString("next_baoyang_km"));
                    // The reverse pass below reads mDatas, so it sees whatever addItem stored
                    // there for each car.
                    adapterList.addItem(mcinfo);
                }
            }


            // parseDate holds the parsed cars in reverse order
            if (adapterList.mDatas.size() >= 0) {
                // Walks mDatas from its last index down to 0: cars A, B, C give parseDate C, B, A;
                // with no cars the loop starts at -1 and adds nothing.
                for (int j = adapterList.mDatas.size() - 1; j >= 0; j--) {
                    adapterList.parseDate.add(adapterList.mDatas.get(j));
                }
            }

            System.out.println("解析的内容,看是不是双倍" + adapterList.mDatas.size());

        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Refills the wash-home adapter from the data array and then syncs the default car into the
     * SHARED_XML_CAR preferences file. mDatas is cleared only after the error and array checks, so
     * a failed response keeps both the old list and the old stored car. Codes are 0, the server's
     * code, 101 for a missing array and 100 on an exception.
     */
    public static int parseCarListwash(JSONObject jObject, FragmentWashHome.WashlistAdapter adapterList, Context context) {
        int error = 101;
        try {
            error = jObject.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jCarArray = jObject.optJSONArray("data");
            if (jCarArray == null) {
                return 101;
            }
            int COUNT = jCarArray.length();
            adapterList.mDatas.clear();

            for (int i = 0; i < COUNT; i++) {
                JSONObject jCar = jCarArray.optJSONObject(i);
                if (jCar != null) {
                    MyCarInfo mcinfo = new MyCarInfo();
                    mcinfo.setBrand(jCar.optString("brand"));
                    mcinfo.setBrand_id(jCar.optString("brand_id"));
                    mcinfo.setSeries(jCar.optString("series"));
                    mcinfo.setSeries_id(jCar.optString("series_id"));
                    mcinfo.setModel(jCar.optString("model"));
                    mcinfo.setModel_id(jCar.optString("model_id"));
                    mcinfo.setCar_id(jCar.optInt("car_id"));
                    mcinfo.setCar_license(jCar.optString("car_license"));
                    // This endpoint sends the logo under logo and the district code under discove,
                    // unlike the brand_logo key read by parseEasyCarListwash; city name and the
                    // default and record flags are read here as well.
                    mcinfo.setBrand_logo(jCar.optString("logo"));
                    mcinfo.setEngine_no(jCar.optString("engine_no"));
                    mcinfo.setCity_name(jCar.optString("cityname"));
                    mcinfo.setDisCode(jCar.optString("discove"));

                    if (jCar.optString("next_baoyang_date") != null) {
                        mcinfo.setNext_baoyang_date(jCar.optString("next_baoyang_date"));
                    }
                    mcinfo.setNext_baoyang_km(jCar.optString("next_baoyang_km"));
                    mcinfo.setIs_default(jCar.optString("is_default"));
                    mcinfo.setIsRecord(jCar.optString("isrecord"));
                    adapterList.addItem(mcinfo);
                }
            }

            // store the default car in preferences, or clear them when there is no car
            if (adapterList.mDatas.size() > 0) {
                // Scans from the end and rewrites the file for every car whose is_default is "1",
                // so when several are flagged the one nearest the front wins: with flags at
                // indices 1 and 3, index 3 is written first, then cleared and replaced by index 1.
                // If cars exist but none is flagged, the file keeps its previous contents.
                for (int j = adapterList.mDatas.size() - 1; j >= 0; j--) {
                    if ("1".equals(adapterList.mDatas.get(j).getIs_default())) {


                        SharedPreferences mySharedPreferences = context.getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor myEditor = mySharedPreferences.edit();

                        // The clear is committed on its own first, so no key from the previously
                        // stored car remains beside the new values written below.
                        myEditor.clear();
                        myEditor.commit();

                        myEditor.putString("license", adapterList.mDatas.get(j).getCar_license());
                        myEditor.putString("brand", adapterList.mDatas.get(j).getBrand());
                        myEditor.putString("series", adapterList.mDatas.get(j).getSeries());
                        myEditor.putString("model", adapterList.mDatas.get(j).getModel());
                        myEditor.putString("engine", adapterList.mDatas.get(j).getEngine_no());
                        myEditor.putString("brandId", adapterList.mDatas.get(j).getBrand_id());
                        myEditor.putString("seriesId", adapterList.mDatas.get(j).getSeries_id());
                        myEditor.putString("modelId", adapterList.mDatas.get(j).getModel_id());

                        // The car id is an int in the model but is stored as a string, like every
                        // other key in this preferences file.
                        myEditor.putString("carId", String.valueOf(adapterList.mDatas.get(j).getCar_id()));
                        myEditor.commit();
                    }
                }
            } else {
                SharedPreferences mySharedPreferences = context.getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
                SharedPreferences.Editor myEditor = mySharedPreferences.edit();

                myEditor.clear();
                myEditor.commit();
            }

        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Same flow as parseCarListwash for the new-car list adapter, including the default-car sync
     * into SHARED_XML_CAR and the wipe when the list is empty. It reads the district code from
     * discover rather than discove and does not set next_baoyang_km.
     */
    public static int parseCarListwashtwo(JSONObject jObject, FragmentNewCarList.WashlistAdapter adapterList, Context context) {
        int error = 101;
        try {
            error = jObject.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jCarArray = jObject.optJSONArray("data");
            if (jCarArray == null) {
                return 101;
            }
            int COUNT = jCarArray.length();
            adapterList.mDatas.clear();

            for (int i = 0; i < COUNT; i++) {
                JSONObject jCar = jCarArray.optJSONObject(i);
                if (jCar != null) {
                    MyCarInfo mcinfo = new MyCarInfo();
                    mcinfo.setBrand(jCar.optString("brand"));
                    mcinfo.setBrand_id(jCar.optString("brand_id"));
                    mcinfo.setSeries(jCar.optString("series"));
                    mcinfo.setSeries_id(jCar.optString("series_id"));
                    mcinfo.setModel(jCar.optString("model"));
                    mcinfo.setModel_id(jCar.optString("model_id"));
                    mcinfo.setCar_id(jCar.optInt("car_id"));
                    mcinfo.setCar_license(jCar.optString("car_license"));
                    mcinfo.setBrand_logo(jCar.optString("logo"));
                    mcinfo.setEngine_no(jCar.optString("engine_no"));
                    mcinfo.setCity_name(jCar.optString("cityname"));
                    mcinfo.setDisCode(jCar.optString("discover"));

                    if (jCar.optString("next_baoyang_date") != null) {
                        mcinfo.setNext_baoyang_date(jCar.optString("next_baoyang_date"));
                    }
                    mcinfo.setIs_default(jCar.optString("is_default"));
                    mcinfo.setIsRecord(jCar.optString("isrecord"));
                    adapterList.addItem(mcinfo);
                }
            }

            // When several cars are flagged default the one with the lowest index ends up in
            // preferences, since each match clears and rewrites the file; when none is flagged the
            // file is left as it was.
            if (adapterList.mDatas.size() > 0) {
                for (int j = adapterList.mDatas.size() - 1; j >= 0; j--) {
                    if ("1".equals(adapterList.mDatas.get(j).getIs_default())) {
                        SharedPreferences mySharedPreferences = context.getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor myEditor = mySharedPreferences.edit();

                        myEditor.clear();
                        myEditor.commit();

                        myEditor.putString("license", adapterList.mDatas.get(j).getCar_license());
                        myEditor.putString("brand", adapterList.mDatas.get(j).getBrand());
                        myEditor.putString("series", adapterList.mDatas.get(j).getSeries());
                        myEditor.putString("model", adapterList.mDatas.get(j).getModel());
                        myEditor.putString("engine", adapterList.mDatas.get(j).getEngine_no());
                        myEditor.putString("brandId", adapterList.mDatas.get(j).getBrand_id());
                        myEditor.putString("seriesId", adapterList.mDatas.get(j).getSeries_id());
                        myEditor.putString("modelId", adapterList.mDatas.get(j).getModel_id());

                        myEditor.putString("carId", String.valueOf(adapterList.mDatas.get(j).getCar_id()));
                        myEditor.commit();
                    }
                }
            } else {
                SharedPreferences mySharedPreferences = context.getSharedPreferences(Utils.SHARED_XML_CAR, Activity.MODE_PRIVATE);
                SharedPreferences.Editor myEditor = mySharedPreferences.edit();

                myEditor.clear();
                myEditor.commit();
            }


        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Appends one WeiZhangInfo per entry in lists to the adapter. No error field is read: the
     * result is 101 when lists is missing, 0 when it is empty or fully parsed, and 100 if an
     * exception interrupts the loop, in which case the entries added before it remain.
     */
    public static int parseCarWeiZhangInfo(JSONObject jObject, FragmentWeiZhang.WzAdapter adapterList) {
        int error = 100;
        try {
            JSONArray jCarArray = jObject.optJSONArray("lists");
            if (jCarArray == null) {
                return 101;
            }
            int COUNT = jCarArray.length();
            System.out.println("___打印信息违章总数_____ " + COUNT);
            if (COUNT == 0) {
                return 0;
            }
            for (int i = 0; i < COUNT; i++) {
                JSONObject jCar = jCarArray.optJSONObject(i);
                if (jCar != null) {
                    WeiZhangInfo mcinfo = new WeiZhangInfo();
                    mcinfo.setDate(jCar.optString("date"));
                    mcinfo.setAct(jCar.optString("act"));
                    mcinfo.setArea(jCar.optString("area"));
                    mcinfo.setFen(jCar.optString("fen"));
                    mcinfo.setMoney(jCar.optString("money"));
                    adapterList.addItem(mcinfo);
                }
            }
            System.out.println("解析的内容,看是不是双倍" + adapterList.mDatas);
            error = 0;
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Same parsing as parseCarWeiZhangInfo but into a plain List, and without the early return for
     * an empty array; the result is 0 for any lists array that parses, 101 when it is missing and
     * 100 on an exception.
     */
    public static int parseCarWeiZhangInfoxi(JSONObject jObject, List<WeiZhangInfo> adapterList) {
        int error = 100;
        try {
            JSONArray jCarArray = jObject.optJSONArray("lists");
            if (jCarArray == null) {
                return 101;
            }
            int COUNT = jCarArray.length();


            for (int i = 0; i < COUNT; i++) {
                JSONObject jCar = jCarArray.optJSONObject(i);
                if (jCar != null) {
                    WeiZhangInfo mcinfo = new WeiZhangInfo();
                    mcinfo.setDate(jCar.optString("date"));
                    System.out.println("________违章解析___" + jCar.optString("date"));
                    mcinfo.setAct(jCar.optString("act"));
                    System.out.println("________违章解析___" + jCar.optString("act"));
                    mcinfo.setArea(jCar.optString("area"));
                    System.out.println("________违章解析___" + jCar.optString("area"));
                    mcinfo.setFen(jCar.optString("fen"));

                    mcinfo.setMoney(jCar.optString("money"));
                    adapterList.add(mcinfo);
                }
            }
            System.out.println("解析的内容,看是不是双倍" + adapterList.toString());
            error = 0;
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Refreshes the shared UserInfo from the profile response and persists it. A non-zero or
     * missing error throws KernelException with the server's error_message before any user field
     * changes.
     */
    public static void parseUserInfo(JSONObject jUserData) throws KernelException {

        int error = jUserData.optInt("error", 101);

        if (error != 0) {
            throw new KernelException(error, jUserData.optString("error_message"));
        }

        UserInfo userInfo = KernelManager._GetObject().getUserInfo();
        userInfo.setMoney(jUserData.optDouble("user_amount"));
        userInfo.setScore(jUserData.optInt("user_point"));
        userInfo.daiBaoJia = jUserData.optInt("order_baojia");
        userInfo.daiPinLun = jUserData.optInt("order_comment");
        userInfo.daiQueRen = jUserData.optInt("order_confirm");
        userInfo.daiXiaoFei = jUserData.optInt("order_baoyang");
        userInfo.setUserName(jUserData.optString("user_name"));
        userInfo.newMessageNum = jUserData.optInt("user_message_count");
        // Only this amount has an explicit default of 0; the other optDouble reads in this method
        // give NaN when their key is absent.
        userInfo.baoYangQuanPrice = jUserData.optDouble("user_cash_coupon", 0);
        userInfo.washFreeCardNum = jUserData.optInt("wash_free_order_count");
        userInfo.washZheKouCardNum = jUserData.optInt("wash_ticket_order_count");
        userInfo.washRedPacket = jUserData.optDouble("user_hongbao_amount");

        CarInfo serverCar = userInfo.getDefaultCar();
        CarInfo localCar = userInfo.getLocalCar();

        RequestResult.BrandItem brand = new RequestResult.BrandItem();
        brand.brandId = jUserData.optString("brand_id");
        brand.brandName = jUserData.optString("brand");
        brand.brandImage = jUserData.optString("brand_logo");

        RequestResult.SeriesItem series = new RequestResult.SeriesItem();
        series.seriesId = jUserData.optString("series_id");
        series.seriesName = jUserData.optString("series");

        RequestResult.ModelItem model = new RequestResult.ModelItem();
        model.modelId = jUserData.optString("model_id");
        model.modelName = jUserData.optString("model");

        // The server's default car is updated only when both brand_id and series_id are present
        // and non-empty; otherwise the stored default car, if any, is left as it was and the
        // brand, series and model holders built above are discarded.
        if (jUserData.optString("brand_id").length() != 0 && jUserData.optString("series_id").length() != 0) {

            if (serverCar == null) {
                // Created on demand so a user with no default car gets one the first time the
                // profile carries a brand and series.
                serverCar = new CarInfo();
                userInfo.setDefaultCar(serverCar);
            }
            serverCar.setBrandInfo(brand);
            serverCar.setSeriesInfo(series);
            serverCar.setModelInfo(model);
            serverCar.setLicense(jUserData.optString("car_license"));
        }

        // The local car is seeded from the server car only when none exists yet, so this method
        // does not overwrite a local car that is already present.
        if (localCar == null) {
            if (serverCar != null) {
                //服务器默认车辆信息不为空，则拷贝一份到本地车辆信息
                localCar = serverCar.copy();
                userInfo.setLocalCar(localCar);
            }
        }

        // Saves the counters, the default car and any newly seeded local car together in one call.
        userInfo.save();
    }

    /**
     * On success writes the server-assigned carid into the caller's CarInfo, so a newly created
     * car picks up its id. Returns 0, the server's code (101 when absent) or 100 when an exception
     * is caught.
     */
    public static int parseModifyCar(JSONObject jData, CarInfo car) {
        int error = 101;
        try {
            error = jData.optInt("error", 101);
            if (error == 0) {
                int carid = jData.optInt("carid");

                car.setId(carid);

                MyCarInfo mcinfo = new MyCarInfo();

                mcinfo.setBrand(car.getBrand());
                mcinfo.setSeries(car.getSeries());
                mcinfo.setModel(car.getModel());
                mcinfo.setCar_license(car.getLicense());

            }
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Returns the response's error code, or 101 when the field is missing; nothing else in the
     * response is read.
     */
    public static int parseDeleteCar(JSONObject jData) {
        int error = 100;
        try {
            error = jData.optInt("error", 101);
        } catch (Exception e) {
            //ignore
        }
        return error;
    }

    /**
     * Replaces the order list with the entries of order_list, each an OrderItem with car, id,
     * times, service text, shop and verify code. Codes follow the 0, server, 101, 100 scheme.
     */
    public static int parseDaiXiaoFeiOrders(JSONObject jData, AdapterList orderList) {

        int error = 101;
        try {
            error = jData.optInt("error", 101);
            if (error != 0) {
                return error;
            }
            JSONArray jsonArray = jData.optJSONArray("order_list");
            if (jsonArray == null) {
                return 101;
            }

            // Runs only after the error and array checks pass, so a failed response keeps the
            // previous orders in the list.
            orderList.removeAll();

            int COUNT = jsonArray.length();
            for (int i = 0; i < COUNT; i++) {
                JSONObject jOrder = jsonArray.optJSONObject(i);
                if (jOrder != null) {
                    RequestResult.OrderItem order = new RequestResult.OrderItem();
                    order.orderCar = jOrder.optString("car_name");
                    order.orderId = jOrder.optString("order_id");
                    order.orderTime = jOrder.optString("order_time");
                    order.service = jOrder.optString("order_desc");
                    order.serviceTime = jOrder.optString("service_time");
                    order.shopName = jOrder.optString("shop_name");
                    order.verifyCode = jOrder.optString("verify_code");
                    orderList.addItem(order);
                }
            }

        } catch (Exception e) {
            error = 100;
        }

        return error;
    }

    /**
     * Like parseDeleteCar, reports only the error code, 101 when absent.
     */
    public static int parseCancelOrder(JSONObject jCancelData) {
        int error = 100;
        try {
            error = jCancelData.optInt("error", 101);
        } catch (Exception e) {
            //ignore
        }
        return error;
    }

    /**
     * Fills the caller's plan summary and replaces shopList with one FangAnItem per choose_list
     * entry. A missing or non-zero error, or a missing choose_list, throws KernelException before
     * fangInfo or the list is touched.
     */
    public static void parseFangAnShopList(JSONObject jFangAnData, AdapterList shopList, RequestResult.FangInfo fangInfo) throws KernelException {
        int error = jFangAnData.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        JSONArray jsonArray = jFangAnData.optJSONArray("choose_list");
        if (jsonArray == null) {
            throw new KernelException(101, "");
        }

        fangInfo.bmwCarInfo = jFangAnData.optString("my_car_info");
        fangInfo.bmwCrun = jFangAnData.optInt("crun");
        fangInfo.bmwProject = jFangAnData.optString("service_item");

        shopList.removeAll();

        int COUNT = jsonArray.length();
        for (int i = 0; i < COUNT; i++) {

            JSONObject jShop = jsonArray.optJSONObject(i);
            if (jShop != null) {
                RequestResult.FangAnItem fangItem = new RequestResult.FangAnItem();
                fangItem.fangAnId = jShop.optInt("choose_id");
                fangItem.bmw4sPrice = jShop.optDouble("s4_price");
                // shop_distance is divided by 1000 before it is stored, so 2500 becomes 2.5; a
                // missing value is NaN and stays NaN.
                fangItem.bmwDistance = jShop.optDouble("shop_distance") / 1000;
                fangItem.bmwMyPrice = jShop.optDouble("bmw_price");
                fangItem.bmwSavePrice = jShop.optDouble("save_price");
                fangItem.solutions = jShop.optString("solutions");

                fangItem.shopInfo.bmwOrderNum = jShop.optInt("shop_order_num");
                fangItem.shopInfo.bmwShopHead = jShop.optString("shop_img");
                fangItem.shopInfo.bmwScore = jShop.optDouble("shop_order_score");
                fangItem.shopInfo.bmwShopId = jShop.optString("shop_id");
                fangItem.shopInfo.bmwShopName = jShop.optString("shop_name");
                fangItem.shopInfo.bmwTel = jShop.optString("shop_tel");
                fangItem.shopInfo.bmwAddress = jShop.optString("shop_address");
                fangItem.shopInfo.bmwServiceBrand = jShop.optString("shop_brands");
                // Latitude and longitude are both taken from the single shop_baidumap string
                // through KernelManager helpers.
                fangItem.shopInfo.latitude = KernelManager.getLatitudeFromeString(jShop.optString("shop_baidumap"));
                fangItem.shopInfo.longitude = KernelManager.getLongitudeFromeString(jShop.optString("shop_baidumap"));
                // Opening hours are the open and close times joined by a dash, so 08:00 and 18:00
                // give 08:00-18:00.
                fangItem.shopInfo.bmwOpeningHours = String.format("%s-%s", jShop.optString(
                        "shop_open_time"), jShop.optString("shop_close_time"));

                shopList.addItem(fangItem);
            }
        }
    }

    /**
     * Appends one BaoYangShopItem per shop_taocan_list entry and fills the shop count and part
     * name on the caller's summary. The summary fields are set before the array check, so they are
     * filled even when the list is absent, and that case still returns 0.
     */
    public static int parseBaoJiaShopList(JSONObject jData, AdapterList adapterList, RequestResult.BaoYangShop baoYangInfo) {
        int error = 101;
        try {
            error = jData.optInt("error", 101);
            if (error == 0) {
                JSONArray jsonArray = jData.optJSONArray("shop_taocan_list");

                baoYangInfo.bmwShopNum = jData.optInt("shop_total");
                baoYangInfo.bmwPartsName = jData.optString("parts_itemname");

                if (jsonArray == null) {
                    return error;
                }

                int COUNT = jsonArray.length();
                for (int i = 0; i < COUNT; i++) {
                    JSONObject jShop = jsonArray.optJSONObject(i);
                    if (jShop != null) {
                        RequestResult.BaoYangShopItem item = new RequestResult.BaoYangShopItem();
                        item.bmwPrice = jShop.optDouble("choose_minprice");
                        item.bmwDistance = jShop.optDouble("shop_distance") / 1000;
                        item.shopInfo.bmwCommentNum = jShop.optInt("shop_comment_num");
                        item.shopInfo.bmwOrderNum = jShop.optInt("shop_order_num");
                        item.shopInfo.bmwShopHead = jShop.optString("shop_pic");
                        item.shopInfo.bmwScore = jShop.optDouble("shop_order_score");
                        item.shopInfo.bmwShopId = jShop.optString("shop_id");
                        item.shopInfo.bmwShopName = jShop.optString("shop_name");
                        item.shopInfo.bmwTel = jShop.optString("shop_tel");
                        item.shopInfo.bmwAddress = jShop.optString("shop_address");
                        item.shopInfo.bmwServiceBrand = jShop.optString("shop_all_service_brand");
                        item.shopInfo.latitude = KernelManager.getLatitudeFromeString(jShop.optString("shop_baidumap"));
                        item.shopInfo.longitude = KernelManager.getLongitudeFromeString(jShop.optString("shop_baidumap"));
                        item.shopInfo.bmwOpeningHours = String.format("%s-%s", jShop.optString(
                                "shop_open_time"), jShop.optString("shop_close_time"));
                        adapterList.addItem(item);
                    }
                }
            }
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Prepares an order form: copies the order fields into orderInfo, replaces giftcardsList with
     * the cards from giftcard_list, and reconciles phone, contact name and licence with the
     * locally stored user and car. Both error checks throw KernelException before anything is
     * changed.
     */
    public static void parseFangAnOrderGiftcards(JSONObject jCardList, AdapterList giftcardsList, RequestResult.OrderServiceInfo orderInfo) throws KernelException {
        int error = jCardList.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        JSONArray jsonArray = jCardList.optJSONArray("giftcard_list");
        if (jsonArray == null) {
            throw new KernelException(101, "");
        }

        orderInfo.bmwAmount = jCardList.optDouble("user_amount");
        orderInfo.bmwLicense = jCardList.optString("car_license");
        orderInfo.bmwServiceTime = jCardList.optString("service_time");
        orderInfo.bmwServiceType = jCardList.optString("service_type");
        orderInfo.bmwShopId = jCardList.optString("shop_id");
        orderInfo.bmwShopName = jCardList.optString("shop_name");
        orderInfo.bmwTel = jCardList.optString("user_mobile");
        orderInfo.bmwUserName = jCardList.optString("user_contact_name");

        giftcardsList.removeAll();

        int COUNT = jsonArray.length();
        for (int i = 0; i < COUNT; i++) {
            JSONObject jCard = jsonArray.optJSONObject(i);
            if (jCard != null) {
                RequestResult.GiftcardsItem item = new RequestResult.GiftcardsItem(
                        jCard.optString("card_id"), jCard.optString("card_name"), jCard.optDouble("card_amount"));
                giftcardsList.addItem(item);
            }
        }


        // The local car is read before the user is saved; the licence handling below works on this
        // instance.
        UserInfo userInfo = KernelManager._GetObject().getUserInfo();
        CarInfo car = userInfo.getLocalCar();

        // Phone and contact name are copied to the user only when the response holds non-empty
        // values, so an empty field does not erase what the user already has.
        if (orderInfo.bmwTel != null && orderInfo.bmwTel.length() > 0) {
            userInfo.setPhone(orderInfo.bmwTel);
        }
        if (orderInfo.bmwUserName != null && orderInfo.bmwUserName.length() > 0) {
            userInfo.setContactName(orderInfo.bmwUserName);
        }
        userInfo.save();


        // The licence moves in one of two directions: a licence from the server fills a local car
        // that has none and saves it, while a missing server licence is replaced in orderInfo by
        // the local car's licence when it has one. A local licence that is already set is left
        // unchanged.
        if (orderInfo.bmwLicense != null && orderInfo.bmwLicense.length() > 0) {
            if (car != null && (car.getLicense() == null || car.getLicense().length() == 0)) {
                car.setLicense(orderInfo.bmwLicense);
                CarInfo.saveLocalCar(car);
            }
        } else {
            if (car != null) {
                if (car.getLicense() != null && car.getLicense().length() > 0) {
                    orderInfo.bmwLicense = car.getLicense();
                }
            }
        }

    }

    /**
     * Returns draw_id, or 0 when absent, after the error check that throws KernelException.
     */
    public static int parseDrawMoney(JSONObject jData) throws KernelException {
        int error = jData.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        return jData.optInt("draw_id");
    }

    /**
     * Returns order_id after the error check, which throws KernelException for a non-zero or
     * missing code.
     */
    public static String parseSubmitOrder(JSONObject jSubmitData) throws KernelException {
        int error = jSubmitData.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        } else {
            return jSubmitData.optString("order_id");
        }
    }

    /**
     * Fills a caller-owned OrderDetail, including its nested shop info, from one flat response
     * object; a non-zero or missing error throws before any field is written.
     */
    public static void parseOrderDetail(JSONObject jOrderData, RequestResult.OrderDetail detail) throws KernelException {
        int error = jOrderData.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        // Prices are read with optInt, so a fractional value is truncated: 99.5 becomes 99.
        detail.bmwNeedPay = jOrderData.optInt("need_pay_price");
        detail.bmwNote = jOrderData.optString("note");
        detail.bmwOrderId = jOrderData.optString("order_id");
        detail.bmwOrderTime = jOrderData.optString("order_time");
        detail.bmwOrderType = jOrderData.optInt("order_isdemand");
        detail.bmwPayed = jOrderData.optInt("order_payed_price");
        detail.bmwPrice = jOrderData.optInt("order_price");
        detail.bmwServiceTime = jOrderData.optString("service_time");
        detail.bmwServiceType = jOrderData.optString("service_type");
        detail.bmwVerfiyCode = jOrderData.optString("verify_code");

        detail.bmwShopInfo.bmwCommentNum = jOrderData.optInt("shop_comment_num");
        detail.bmwShopInfo.bmwOrderNum = jOrderData.optInt("shop_order_num");
        detail.bmwServiceType = jOrderData.optString("service_type");
        detail.bmwShopInfo.bmwAddress = jOrderData.optString("shop_address");
        detail.bmwShopInfo.bmwShopId = jOrderData.optString("shop_id");
        detail.bmwShopInfo.bmwShopName = jOrderData.optString("shop_name");
        detail.bmwShopInfo.bmwScore = jOrderData.optDouble("shop_score");
        detail.bmwShopInfo.bmwTel = jOrderData.optString("shop_tel");
        detail.bmwShopInfo.bmwShopHead = jOrderData.optString("shop_img");
        detail.bmwShopInfo.latitude = KernelManager.getLatitudeFromeString(jOrderData.optString("shop_baidumap"));
        detail.bmwShopInfo.longitude = KernelManager.getLongitudeFromeString(jOrderData.optString("shop_baidumap"));

        // bmwServiceItem holds a List of ProjectItem when the order type is 0 and the plain
        // service_item_desc string otherwise, so code that reads it has to check which of the two
        // it got.
        if (detail.bmwOrderType == 0) {
            JSONArray jProjectList = jOrderData.optJSONArray("service_item");
            // A missing service_item gives an empty list rather than null.
            int COUNT = jProjectList == null ? 0 : jProjectList.length();
            List<RequestResult.ProjectItem> projectList = new ArrayList<>();
            detail.bmwServiceItem = projectList;
            for (int i = 0; i < COUNT; i++) {
                JSONObject jProject = jProjectList.optJSONObject(i);
                if (jProject != null) {
                    RequestResult.ProjectItem project = new RequestResult.ProjectItem(4);
                    project.bmwDesc = jProject.optString("parts_desc");
                    project.bmwName = jProject.optString("parts_name");
                    project.bmwPrice = jProject.optDouble("parts_price");
                    projectList.add(project);
                }
            }
        } else {
            detail.bmwServiceItem = jOrderData.optString("service_item_desc");
        }
    }

    /**
     * Copies shop summary fields into the caller's ShopInfo only when error is 0; returns the
     * code, 101 when missing, or 100 when an exception is caught.
     */
    public static int parseOrderShopInfo(JSONObject jShopData, ShopInfo shopInfo) {
        int error = 101;
        try {
            error = jShopData.optInt("error", 101);
            if (error == 0) {
                shopInfo.bmwOrderNum = jShopData.optInt("shop_order_num");
                shopInfo.bmwShopHead = jShopData.optString("shop_img");
                shopInfo.bmwScore = jShopData.optDouble("shop_order_score");
                shopInfo.bmwShopId = jShopData.optString("shop_id");
                shopInfo.bmwShopName = jShopData.optString("shop_name");
                shopInfo.bmwCommentNum = jShopData.optInt("shop_comment_num");
            }
        } catch (Exception e) {
            error = 100;
        }

        return error;
    }


    /**
     * Builds a TaoCanDetail from the first entry of shop_choose_list and appends to adapterList
     * that choice's parts followed by at most two reviews. The list is not cleared, and
     * getPartInfo runs before the review loop, so parts come before comments. A non-zero error
     * throws with error_message; a missing shop_choose_list throws 101.
     */
    public static RequestResult.TaoCanDetail parseShopTaoCanList(JSONObject jObject,
                                                                 List<IAdapterItem> adapterList,
                                                                 int partViewType, int commentViewType) throws KernelException {
        int error = jObject.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, jObject.optString("error_message"));
        }

        JSONArray jsonArray = jObject.optJSONArray("shop_choose_list");
        if (jsonArray == null) {
            throw new KernelException(101, "");
        }

        RequestResult.TaoCanDetail taoCanDetail = new RequestResult.TaoCanDetail();

        // Only the first choice is used; further entries are ignored, and an empty array leaves
        // the prices at their defaults and adds no parts.
        JSONObject jPartsData = jsonArray.optJSONObject(0);

        if (jPartsData != null) {
            taoCanDetail.bmwPartIds = jPartsData.optString("parts_ids");
            // The explicit 0 defaults keep these prices from becoming NaN when a key is missing.
            taoCanDetail.bmw4sPrice = jPartsData.optDouble("stand_price", 0);
            taoCanDetail.bmwMyPrice = jPartsData.optDouble("bmw_price", 0);
            taoCanDetail.bmwSavedPrice = jPartsData.optDouble("save_price", 0);
            taoCanDetail.bmwNote = jPartsData.optString("shop_note");
            taoCanDetail.bmwGongShiPrice = jPartsData.optDouble("gongshi_price", 0);

            // Throws KernelException 101 when the choice has no choose_parts_item, which aborts
            // the parse after the prices above were set on a detail the caller does not receive.
            getPartInfo(jPartsData, adapterList, partViewType);
        }

        jsonArray = jObject.optJSONArray("shop_review_list");

        // A response without reviews still returns the detail, with its parts already in the list.
        if (jsonArray == null) {
            return taoCanDetail;
        }

        // at most two reviews are shown
        int COUNT;
        if (jsonArray.length() > 2) {
            COUNT = 2;
        } else {
            COUNT = jsonArray.length();
        }

        for (int j = 0; j < COUNT; ++j) {
            // The view type for comment rows comes from the caller, so one list can mix part rows
            // and comment rows that the adapter tells apart.
            RequestResult.ShopComment shopComment = new RequestResult.ShopComment(commentViewType);
            jPartsData = jsonArray.optJSONObject(j);
            shopComment.bmwBrand = String.format("%s %s", jPartsData.optString("car_brand"), jPartsData.optString("car_model"));
            shopComment.bmwBrandImage = jPartsData.optString("car_logo");
            shopComment.bmwContent = jPartsData.optString("comment_context");
            shopComment.bmwLicense = jPartsData.optString("car_no");
            shopComment.bmwTime = jPartsData.optString("comment_time");
            shopComment.bmwScore = jPartsData.optDouble("score");
            adapterList.add(shopComment);
        }

        return taoCanDetail;

    }


    /**
     * Appends one ProjectItem per choose_parts_item entry using the caller's view type, storing
     * parts_brand as the description and defaulting the price to 0. A missing array throws
     * KernelException 101 before anything is added.
     */
    private static void getPartInfo(JSONObject jobj, List<IAdapterItem> adapterList, int partViewType) throws KernelException {
        JSONArray jPartsDetail = jobj.optJSONArray("choose_parts_item");

        if (jPartsDetail == null) {
            throw new KernelException(101, "");
        }

        int PART_COUNT = jPartsDetail.length();
        for (int i = 0; i < PART_COUNT; i++) {
            JSONObject jParts = jPartsDetail.optJSONObject(i);
            RequestResult.ProjectItem partItem = new RequestResult.ProjectItem(partViewType);
            partItem.bmwDesc = jParts.optString("parts_brand");
            partItem.bmwName = jParts.optString("parts_name");
            partItem.bmwPartImage = jParts.optString("parts_img");
            partItem.bmwPrice = jParts.optDouble("parts_price", 0.0);
            adapterList.add(partItem);
        }
    }


    /**
     * Fills the detail's prices and note, appends one ProjectItem per part to items and adds a
     * labour row last. Returns 0, the server's code (101 when absent), 101 for a missing
     * choose_parts_item or 100 when an exception is caught.
     */
    public static int parseTaoCanDetail(JSONObject jTaoCanDetail, AdapterList items, RequestResult.TaoCanDetail taoCanDetail) {
        int error = 101;
        try {
            error = jTaoCanDetail.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jPartsDetail = jTaoCanDetail.optJSONArray("choose_parts_item");

            if (jPartsDetail == null) {
                return 101;
            }

            taoCanDetail.bmw4sPrice = jTaoCanDetail.optDouble("stand_price");
            taoCanDetail.bmwMyPrice = jTaoCanDetail.optDouble("bmw_price");
            taoCanDetail.bmwSavedPrice = jTaoCanDetail.optDouble("save_price");
            taoCanDetail.bmwNote = jTaoCanDetail.optString("shop_note");

            // Read before the loop but used only after it, so the labour row lands after every
            // part; when the key is absent optDouble gives NaN, which fails the greater-than-zero
            // test and adds no row.
            double gongshiPrice = jTaoCanDetail.optDouble("gongshi_price");

            int PART_COUNT = jPartsDetail.length();
            for (int i = 0; i < PART_COUNT; ++i) {
                JSONObject jParts = jPartsDetail.optJSONObject(i);
                if (jParts != null) {
                    RequestResult.ProjectItem item = new RequestResult.ProjectItem(0);
                    item.bmwName = jParts.optString("parts_name");
                    item.bmwPrice = jParts.optDouble("parts_price");
                    item.bmwDesc = jParts.optString("parts_brand");
                    items.addItem(item);
                }
            }

            // labour cost is listed as an extra item
            if (gongshiPrice > 0) {
                RequestResult.ProjectItem item = new RequestResult.ProjectItem(0);
                item.bmwName = "工时";
                item.bmwPrice = gongshiPrice;
                item.bmwDesc = "";
                items.addItem(item);
            }
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }


    /**
     * Builds a two-level tree in the adapter: entries with parent_id 0 become top-level
     * ProjectClass items, and every other entry becomes a ProjectSubClass attached to the class
     * whose id equals its parent_id. The adapter is not cleared, so classes already in it with
     * matching ids are reused and extended.
     */
    public static int parseProjectClass(JSONObject jProjectData, AdapterList adapter) {
        int error = 101;
        try {
            error = jProjectData.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jClassArray = jProjectData.optJSONArray("baoyang_item");
            if (jClassArray == null) {
                return 101;
            }
            int classCount = jClassArray.length();

            for (int i = 0; i < classCount; ++i) {
                JSONObject jClass = jClassArray.optJSONObject(i);
                if (jClass != null) {
                    RequestResult.ProjectClass bigClass;
                    int parentId = jClass.optInt("parent_id");
                    int classId = jClass.optInt("type_id");
                    if (parentId == 0) {
                        // A class may already exist as a placeholder made by an earlier child; it
                        // is reused and given its name here, so children listed before their
                        // parent still end up under it.
                        bigClass = getBigClass(classId, adapter);

                        if (bigClass == null) {
                            bigClass = new RequestResult.ProjectClass(classId);
                            adapter.addItem(bigClass);
                        }
                        bigClass.bmwName = jClass.optString("type_name");
                    } else {
                        bigClass = getBigClass(parentId, adapter);
                        if (bigClass == null) {
                            // Placeholder for a parent not seen yet; it has no name until the
                            // parent's own entry arrives, and stays nameless if it never does.
                            bigClass = new RequestResult.ProjectClass(parentId);
                            adapter.addItem(bigClass);
                        }

                        // Each subclass keeps a reference back to its parent class along with its
                        // own id and name.
                        RequestResult.ProjectSubClass subclass = new RequestResult.ProjectSubClass(classId, jClass.optString("type_name"), bigClass);
                        subclass.bmwPartId = jClass.optString("partkind_id");
                        bigClass.subClassList.add(subclass);
                    }
                }
            }
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }


    /**
     * Linear search of the adapter for a ProjectClass with the given id, returning the first match
     * or null. Every item is cast to ProjectClass, so the adapter has to hold only ProjectClass
     * items; otherwise a ClassCastException is thrown, which parseProjectClass reports as 100.
     */
    private static RequestResult.ProjectClass getBigClass(int classId, AdapterList adapter) {
        RequestResult.ProjectClass prjClass;
        int COUNT = adapter.getCount();

        for (int i = 0; i < COUNT; ++i) {
            prjClass = (RequestResult.ProjectClass) adapter.getItem(i);
            if (classId == prjClass.bmwId) {
                return prjClass;
            }
        }

        return null;
    }

    /**
     * On success overwrites the user's contact name and phone with the response values and saves;
     * unlike parseFangAnOrderGiftcards, empty values are written too.
     */
    public static int parseDesireUserInfo(JSONObject jUserData) {
        int error = 101;
        try {
            error = jUserData.optInt("error", 101);
            if (error == 0) {
                UserInfo userInfo = KernelManager._GetObject().getUserInfo();
                userInfo.setContactName(jUserData.optString("user_contact_name"));
                userInfo.setPhone(jUserData.optString("user_mobile"));

                userInfo.save();
            }
        } catch (Exception e) {
            error = 100;
        }

        return error;
    }

    /**
     * Appends DistrictInfo entries from district_list without clearing the adapter; codes follow
     * the 0, server, 101, 100 scheme.
     */
    public static int parseDistrictList(JSONObject jData, AdapterList adapter) {
        int error = 101;
        try {
            error = jData.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jArray = jData.optJSONArray("district_list");
            if (jArray == null) {
                return 101;
            }
            int COUNT = jArray.length();

            for (int i = 0; i < COUNT; ++i) {
                JSONObject jDist = jArray.optJSONObject(i);
                if (jDist != null) {
                    CityInfo.DistrictInfo dist = new CityInfo.DistrictInfo();
                    dist.setDistrictId(jDist.optString("dist_id"));
                    dist.setDistrictName(jDist.optString("dist_name"));
                    adapter.addItem(dist);
                }
            }

        } catch (Exception e) {
            error = 100;
        }

        return error;
    }

    /**
     * Appends AreaInfo entries from area_list, throwing KernelException for a non-zero or missing
     * error or a missing array.
     */
    public static void parseAreaList(JSONObject jArea, AdapterList adapter) throws KernelException {

        int error = jArea.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        JSONArray jArray = jArea.optJSONArray("area_list");
        if (jArray == null) {
            throw new KernelException(101, "");
        }

        int COUNT = jArray.length();

        for (int i = 0; i < COUNT; ++i) {
            JSONObject jAreaName = jArray.optJSONObject(i);
            if (jAreaName != null) {
                CityInfo.AreaInfo area = new CityInfo.AreaInfo();
                area.setAreaId(jAreaName.optString("area_id"));
                area.setAreaName(jAreaName.optString("area_name"));
                adapter.addItem(area);
            }
        }
    }

    /**
     * Appends flat ProjectSubClass entries, each with a null parent, carrying the type id and name
     * plus the partkind id and name; codes follow the 0, server, 101, 100 scheme.
     */
    public static int parseProjectPartList(JSONObject jData, ArrayList<RequestResult.ProjectSubClass> list) {
        int error = 101;
        try {
            error = jData.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jArray = jData.optJSONArray("data_item_list");
            if (jArray == null) {
                return 101;
            }

            int COUNT = jArray.length();

            for (int i = 0; i < COUNT; ++i) {
                JSONObject jPart = jArray.optJSONObject(i);
                if (jPart != null) {
                    RequestResult.ProjectSubClass part = new RequestResult.ProjectSubClass(jPart.optInt("type_id"),
                            jPart.optString("type_name"), null);
                    part.bmwPartId = jPart.optString("partkind_id");
                    part.bmwPartName = jPart.optString("partkind_name");
                    list.add(part);
                }
            }

        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Returns the shop_info text after the error check.
     */
    public static String parseShopDesc(JSONObject jDescData) throws KernelException {
        int error = jDescData.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }
        return jDescData.optString("shop_info");
    }

    /**
     * Appends one PartInfo per parts_item entry with its bind type, bound flag, chosen flag and
     * price; codes follow the 0, server, 101, 100 scheme.
     */
    public static int parseDiagPartList(JSONObject jPartList, List<IAdapterItem> items) {
        int error = 101;
        try {
            error = jPartList.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jPartArray = jPartList.optJSONArray("parts_item");
            if (jPartArray == null) {
                return 101;
            }

            int COUNT = jPartArray.length();
            for (int i = 0; i < COUNT; ++i) {
                JSONObject jItem = jPartArray.optJSONObject(i);
                if (jItem != null) {
                    RequestResult.PartInfo part = new RequestResult.PartInfo(jItem.optString("part_id"), jItem.optString("part_name"));
                    part.bmwBindType = jItem.optString("bind_type");
                    part.bmwBinded = jItem.optInt("binded");
                    // A need_change of exactly 1 marks the part as chosen; a missing key defaults
                    // to 0 and any other value leaves it unchosen.
                    part.bmwChoosed = (1 == jItem.optInt("need_change", 0));
                    // The price is read with optInt, so a fractional price is truncated.
                    part.bmwPrice = jItem.optInt("part_price");
                    items.add(part);
                }
            }

        } catch (Exception e) {
            error = 100;
        }

        return error;
    }

    /**
     * Fills the shop's overall score, comment count and four sub-scores, then appends up to
     * countLimit comments to the adapter. The scores are written before shop_comment_list is
     * checked, so they are kept even when that check throws KernelException 101.
     */
    public static void parseShopCommentList(JSONObject jData, AdapterList adapterList,
                                            ShopInfo shopInfo,
                                            int viewType, int countLimit) throws KernelException {
        int error = jData.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }

        shopInfo.bmwScore = jData.optDouble("shop_order_score");
        shopInfo.bmwCommentNum = jData.optInt("shop_comment_num");

        shopInfo.bmwQuality = jData.optInt("shop_order_score_pingzhi");
        shopInfo.bmwService = jData.optInt("shop_order_score_fuwu");
        shopInfo.bmwClean = jData.optInt("shop_order_score_zhengjie");
        shopInfo.bmwProductivity = jData.optInt("shop_order_score_xiaolv");

        JSONArray jsonArray = jData.optJSONArray("shop_comment_list");
        if (jsonArray == null) {
            throw new KernelException(101, "");
        }

        int COUNT = jsonArray.length();
        // A countLimit of 0 or less means no limit; with 15 comments and a limit of 5, only the
        // first 5 are added.
        if (countLimit > 0 && COUNT > countLimit) {
            COUNT = countLimit;
        }

        for (int i = 0; i < COUNT; ++i) {
            JSONObject jComment = jsonArray.optJSONObject(i);
            if (jComment != null) {
                RequestResult.ShopComment shopComment = new RequestResult.ShopComment(viewType);
                shopComment.bmwContent = jComment.optString("comment");
                shopComment.bmwLicense = jComment.optString("car_license");
                shopComment.bmwTime = jComment.optString("post_date");
                shopComment.bmwScore = jComment.optDouble("order_score");
                shopComment.bmwBrand = String.format("%s %s", jComment.optString("car_brand"), jComment.optString("car_model"));
                shopComment.bmwBrandImage = jComment.optString("car_logo");
                adapterList.addItem(shopComment);
            }
        }
    }


    /**
     * Appends one ShopPhoto per img_list entry, built from its img field; codes follow the 0,
     * server, 101, 100 scheme.
     */
    public static int parsePhotoList(JSONObject jData, AdapterList adapter) {
        int error = 101;
        try {
            error = jData.optInt("error", 101);
            if (error != 0) {
                return error;
            }

            JSONArray jImgList = jData.optJSONArray("img_list");
            if (jImgList == null) {
                return 101;
            }

            int COUNT = jImgList.length();
            for (int i = 0; i < COUNT; i++) {
                JSONObject jImg = jImgList.optJSONObject(i);
                if (jImg != null) {
                    RequestResult.ShopPhoto photo = new RequestResult.ShopPhoto(jImg.optString("img"));
                    adapter.addItem(photo);
                }
            }
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Appends cities from city_list to the adapter and then saves the adapter's whole data list
     * through CityInfo.saveCityList, so cities already in the adapter are saved along with the new
     * ones. An exception from saving is caught and reported as 100 even though the cities were
     * added.
     */
    public static int parseCityList(JSONObject jCity, AdapterList adapter) {

        int error = 101;

        try {
            error = jCity.optInt("error", 101);
            if (error != 0) {
                return error;
            }
            JSONArray jCityArray = jCity.optJSONArray("city_list");
            if (jCityArray == null) {
                return 101;
            }

            CityInfo city;
            int COUNT = jCityArray.length();
            for (int i = 0; i < COUNT; ++i) {
                JSONObject jCityInfo = jCityArray.optJSONObject(i);

                if (jCityInfo != null) {
                    city = new CityInfo();
                    city.setCityId(jCityInfo.optString("city_id"));
                    city.setCityName(jCityInfo.optString("city_name"));
                    adapter.addItem(city);
                }
            }

            CityInfo.saveCityList(adapter.getDataList());
        } catch (Exception e) {
            error = 100;
        }
        return error;
    }

    /**
     * Variant for a plain list that throws KernelException instead of returning a code; it also
     * saves the whole list, passing 0 as the second argument of saveCityList.
     */
    public static void parseCityList(JSONObject jCity, List<CityInfo> adapter) throws KernelException {
        int error = jCity.optInt("error", 101);
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jCityArray = jCity.optJSONArray("city_list");

        if (jCityArray == null) {
            throw new KernelException(101, "");
        }

        CityInfo city;
        int COUNT = jCityArray.length();
        for (int i = 0; i < COUNT; ++i) {
            JSONObject jCityInfo = jCityArray.optJSONObject(i);

            if (jCityInfo != null) {
                city = new CityInfo();
                city.setCityId(jCityInfo.optString("city_id"));
                city.setCityName(jCityInfo.optString("city_name"));
                adapter.add(city);
            }
        }

        CityInfo.saveCityList(adapter, 0);
    }


    /**
     * Turns a weather response into a WeatherResult and mirrors every field into the
     * SHARED_XML_WEATHER preferences file. No error field is checked, so any response object
     * produces a result.
     */
    public static RequestResult.WeatherResult parseWeatherResult(JSONObject jResponse, Activity context) throws KernelException {
        SharedPreferences mySharedPreferences = context.getSharedPreferences(Utils.SHARED_XML_WEATHER, Activity.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // The file is cleared and committed before the new values are written, so only this
        // response's fields remain afterwards.
        myEditor.clear();
        myEditor.commit();

        RequestResult.WeatherResult weather = new RequestResult.WeatherResult();
        weather.date = jResponse.optString("date");
        weather.wind = jResponse.optString("wind");
        weather.temperature = jResponse.optString("temperature");
        weather.weather = jResponse.optString("weather");
        // The response key is Week with a capital W, while the preference key written below is
        // week.
        weather.week = jResponse.optString("Week");
        weather.washIndex = jResponse.optString("washIndex");
        weather.weatherId = jResponse.optString("weatherId");
        weather.updateTime = jResponse.optString("updateTime");
        myEditor.putString("date", weather.date);
        myEditor.putString("wind", weather.wind);
        myEditor.putString("temperature", weather.temperature);
        myEditor.putString("weather", weather.weather);
        myEditor.putString("week", weather.week);
        myEditor.putString("washIndex", weather.washIndex);
        myEditor.putString("weatherId", weather.weatherId);
        myEditor.putString("updateTime", weather.updateTime);

        myEditor.commit();
        return weather;
    }


    /**
     * Reads hongbao_list into the adapter, keeping the response order in huan and a reordered list
     * in mDatas. The error check uses optInt without a default, so a missing field counts as
     * success; a non-zero code throws with error_message. When hongbao_list is empty, neither huan
     * nor mDatas is replaced.
     */
    public static void parseBaoYangGiftCardList(JSONObject jData, FragmentGiftCardList.HongbaolistAdapter cardList) throws KernelException, JSONException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, jData.optString("error_message"));
        }
        JSONArray jCardArray = jData.optJSONArray("hongbao_list");
        if (jCardArray.length() > 0) {
            int COUNT = jCardArray.length();

            cardList.huan = new ArrayList<>();
            List<RequestResult.GiftCardItem> items = new ArrayList<>();
            List<RequestResult.GiftCardItem> ti = new ArrayList<>();


            for (int i = 0; i < COUNT; i++) {
                // getJSONObject, unlike optJSONObject, throws JSONException for an entry that is
                // not an object, and the getString reads below throw when their key is missing;
                // the exception leaves the method with huan partly filled.
                JSONObject jCard = jCardArray.getJSONObject(i);
                if (jCard != null) {
                    RequestResult.GiftCardItem card = new RequestResult.GiftCardItem();
                    card.bmwDate = String.format("%s - %s", jCard.optString("start_date"), jCard.optString("end_date"));
                    card.bmwState = jCard.optInt("status");

                    card.quanDate = jCard.getString("hongbao_expire_date");
                    card.jiaGe = jCard.getString("hongbao_amount");
                    card.zhuantai = jCard.getString("hongbao_status");
                    card.hongbao_type = jCard.getString("hongbao_type");
                    card.hongbao_id = jCard.getString("hongbao_id");
                    card.bmwUseCondition = jCard.optString("hongbao_conditions");
                    card.ticketnum = jCard.optString("ticketnum");
                    card.hongbao_depiction = jCard.optString("hongbao_depiction");
                    card.hongbao_name = jCard.optString("hongbao_name");

                    // Each card goes into both huan, which keeps the response order, and ti, which
                    // becomes the list of remaining cards once the state-0 cards are taken out.
                    cardList.huan.add(card);
                    ti.add(card);

                }
            }
            System.out.println("ti集合的长度" + ti.size());
            System.out.println("原装 huan集合的长度" + cardList.huan.size());

            // cards with state 0 come first, the rest follow in their original order
            for (int j = 0; j < cardList.huan.size(); j++) {
                System.out.println("循环打印i_______的值看看是在社么情况下停止的" + j);
                // For cards a, b, c, d with states 1, 0, 2, 0, items gets b and d and ti keeps a
                // and c, so mDatas ends as b, d, a, c.
                if (cardList.huan.get(j).bmwState == 0) {
                    items.add(cardList.huan.get(j));
                    ti.remove(cardList.huan.get(j));
                }
            }

            for (RequestResult.GiftCardItem item : cardList.huan) {
                System.out.println("huan" + item.jiaGe);
            }
            for (RequestResult.GiftCardItem item : ti) {
                items.add(item);
            }
            for (RequestResult.GiftCardItem item : items) {
                System.out.println("-------sdfjasklfa----" + item.bmwState);
            }
            // mDatas is replaced by a new list rather than refilled, so any other reference to the
            // old list still sees the previous cards.
            cardList.mDatas = items;


        }


    }

    /**
     * Appends messages, each followed by a divider ListItem, to the caller's list and returns
     * user_message_count, the server's total, which can differ from the number parsed. Along the
     * way it keeps the highest message_id in UserInfo.newMessageId and then saves the user. A
     * missing error field counts as success.
     */
    public static int parseMessageList(JSONObject jMessageData, List<Object> messageList) throws KernelException, JSONException {
        int error = jMessageData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, jMessageData.optString("error_message"));
        }

        int totalCount = jMessageData.optInt("user_message_count");
        JSONArray jMessages = jMessageData.optJSONArray("user_message_list");

        // A missing user_message_list is treated as empty; the user is still saved and the total
        // still returned.
        int COUNT = jMessages == null ? 0 : jMessages.length();

        RequestResult.MessageItem message;
        UserInfo userInfo = KernelManager._GetObject().getUserInfo();

        long messageId;

        for (int i = 0; i < COUNT; ++i) {
            JSONObject jData = jMessages.getJSONObject(i);
            if (jData != null) {
                message = new RequestResult.MessageItem();
                String context = jData.optString("content");

                parseMessageFromContext(context, message);

                message.bmwSender = jData.optString("sender");
                message.bmwTime = jData.optString("create_time");
                messageId = jData.optLong("message_id");
                // newMessageId only grows: an id lower than the stored one is ignored, so parsing
                // an older page does not move it back.
                if (messageId > userInfo.newMessageId) {
                    userInfo.newMessageId = messageId;
                }
                messageList.add(message);
                messageList.add(new RequestResult.ListItem(0, 1, 0));
            }
        }
        userInfo.save();


        // drop the trailing divider
        if (messageList.size() > 0) {
            messageList.remove(messageList.size() - 1);
        }

        return totalCount;
    }

    private static void parseMessageFromContext(String context, RequestResult.MessageItem message) {
        int httpPos = context.indexOf("http://");
        if (httpPos < 0) {
            message.bmwContext = context;
        } else {
            // Searches from one past the link start; a link that reaches the end of the text uses
            // the text length as its end.
            int spacePos = context.indexOf(' ', httpPos + 1);
            if (spacePos < 0) {
                spacePos = context.length();
            }

            message.bmwUrl = context.substring(httpPos, spacePos);
            message.bmwContext = context.substring(0, httpPos);
        }
    }


    /**
     * Appends one WashItem per shop_list entry to washList and returns shop_count, the server's
     * total, which can exceed the number of items in this page. When shop_list is missing nothing
     * is added and 0 is returned. A missing error field counts as success.
     */
    public static int parseToadyFreeWash(JSONObject jData, List<RequestResult.WashItem> washList)
            throws KernelException, JSONException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jWashList = jData.optJSONArray("shop_list");

        int COUNT;
        int TOTALCOUNT = 0;
        if (jWashList != null) {
            COUNT = jWashList.length();
            TOTALCOUNT = jData.optInt("shop_count");
            for (int i = 0; i < COUNT; ++i) {
                JSONObject jWash = jWashList.getJSONObject(i);
                if (jWash != null) {
                    RequestResult.WashItem wash = new RequestResult.WashItem(
                            jWash.optInt("wash_type"), 0);
                    wash.shopInfo.bmwShopName = jWash.optString("shop_name");
                    wash.shopInfo.bmwScore = jWash.optDouble("shop_order_score");
                    wash.shopInfo.bmwShopId = jWash.optString("shop_id");
                    wash.shopInfo.bmwShopHead = jWash.optString("shop_pic");
                    wash.shopInfo.bmwOrderNum = jWash.optInt("shop_order_num");
                    wash.distance = jWash.optDouble("shop_distance") / 1000;
                    wash.shopInfo.latitude = KernelManager.getLatitudeFromeString(jWash.optString("shop_baidumap"));
                    wash.shopInfo.longitude = KernelManager.getLongitudeFromeString(jWash.optString("shop_baidumap"));
                    wash.ticketId = jWash.optInt("free_id");
                    wash.shopInfo.bmwArea = jWash.optString("shop_distarea");
                    wash.dateNote = jWash.optString("date_note");
                    wash.expireDays = jWash.optInt("expire_days");
                    wash.giveCola = jWash.optInt("give_cola");
                    wash.discount = jWash.optInt("shop_coupon");
                    washList.add(wash);
                }
            }
        }

        return TOTALCOUNT;
    }

    /**
     * Same shape as parseToadyFreeWash, but items carry start and end dates instead of free_id and
     * are built with 1 as the second WashItem argument; in this overload the list comes first
     * among the parameters.
     */
    public static int parseWeekFreeWash(List<RequestResult.WashItem> washList, JSONObject jData)
            throws KernelException, JSONException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jWashList = jData.optJSONArray("shop_list");

        int COUNT;
        int TOTALCOUNT = 0;
        if (jWashList != null) {
            COUNT = jWashList.length();
            TOTALCOUNT = jData.optInt("shop_count");

            for (int i = 0; i < COUNT; ++i) {
                JSONObject jWash = jWashList.getJSONObject(i);
                if (jWash != null) {
                    RequestResult.WashItem wash = new RequestResult.WashItem(
                            jWash.optInt("wash_type"), 1);
                    wash.shopInfo.bmwShopId = jWash.optString("shop_id");
                    wash.shopInfo.bmwShopName = jWash.optString("shop_name");
                    wash.shopInfo.bmwShopHead = jWash.optString("shop_pic");
                    wash.shopInfo.bmwOrderNum = jWash.optInt("shop_order_num");
                    wash.shopInfo.bmwScore = jWash.optDouble("shop_order_score");
                    wash.distance = jWash.optDouble("shop_distance") / 1000;
                    wash.shopInfo.latitude = KernelManager.getLatitudeFromeString(jWash.optString("shop_baidumap"));
                    wash.shopInfo.longitude = KernelManager.getLongitudeFromeString(jWash.optString("shop_baidumap"));
                    wash.startDate = jWash.optString("start_date");
                    wash.endDate = jWash.optString("end_date");
                    wash.shopInfo.bmwArea = jWash.optString("shop_distarea");
                    wash.dateNote = jWash.optString("date_note");
                    wash.expireDays = jWash.optInt("expire_days");
                    wash.giveCola = jWash.optInt("give_cola");
                    wash.discount = jWash.optInt("shop_coupon");

                    washList.add(wash);
                }
            }
        }

        return TOTALCOUNT;
    }

    /**
     * Overload of parseWeekFreeWash that fills a TAdapterList through addItem; the field mapping
     * and the returned shop_count are the same as in the List version.
     */
    public static int parseWeekFreeWash(JSONObject jData, TAdapterList<RequestResult.WashItem> washList)
            throws KernelException, JSONException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jWashList = jData.optJSONArray("shop_list");

        int COUNT;
        int TOTALCOUNT = 0;
        if (jWashList != null) {
            COUNT = jWashList.length();
            TOTALCOUNT = jData.optInt("shop_count");
            for (int i = 0; i < COUNT; ++i) {
                JSONObject jWash = jWashList.getJSONObject(i);
                if (jWash != null) {

                    RequestResult.WashItem wash = new RequestResult.WashItem(
                            jWash.optInt("wash_type"), 1);
                    wash.shopInfo.bmwShopId = jWash.optString("shop_id");
                    wash.shopInfo.bmwShopName = jWash.optString("shop_name");
                    wash.shopInfo.bmwShopHead = jWash.optString("shop_pic");
                    wash.shopInfo.bmwOrderNum = jWash.optInt("shop_order_num");
                    wash.shopInfo.bmwScore = jWash.optDouble("shop_order_score");
                    wash.distance = jWash.optDouble("shop_distance") / 1000;
                    wash.shopInfo.latitude = KernelManager.getLatitudeFromeString(jWash.optString("shop_baidumap"));
                    wash.shopInfo.longitude = KernelManager.getLongitudeFromeString(jWash.optString("shop_baidumap"));
                    wash.startDate = jWash.optString("start_date");
                    wash.endDate = jWash.optString("end_date");
                    wash.shopInfo.bmwArea = jWash.optString("shop_distarea");
                    wash.dateNote = jWash.optString("date_note");
                    wash.expireDays = jWash.optInt("expire_days");
                    wash.giveCola = jWash.optInt("give_cola");
                    wash.discount = jWash.optInt("shop_coupon");

                    washList.addItem(wash);
                }
            }
        }

        return TOTALCOUNT;
    }


    /**
     * Returns takeId, 0 when absent, after the error check.
     */
    public static int parseTakeFreeWash(JSONObject jTakeData) throws KernelException {
        int error = jTakeData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        return jTakeData.optInt("takeId");
    }

    /**
     * Copies contact name, note, phone, licence, price, ticket id and second_time into the
     * caller's holder and only then checks error, so the holder is filled from the response even
     * when KernelException is thrown.
     */
    public static void parseWashUserInfo(JSONObject jUserInfo, RequestResult.WashCardUserInfo userInfo) throws KernelException {
        int error = jUserInfo.optInt("error");


        userInfo.contactName = jUserInfo.optString("contactName");
        userInfo.note = jUserInfo.optString("wash_note");
        userInfo.phone = jUserInfo.optString("mobile");
        userInfo.license = jUserInfo.optString("car_license");
        userInfo.orderPrice = jUserInfo.optDouble("order_price");
        userInfo.ticketId = jUserInfo.optInt("ticket_id");
        userInfo.secondTime = jUserInfo.optInt("second_time");

        if (error != 0) {
            throw new KernelException(error, "");
        }
    }


    /**
     * Builds a FreeWashOrderDetail; the date note is read from DateNote, a different spelling from
     * the date_note key used by the list parsers.
     */
    public static RequestResult.FreeWashOrderDetail parseGetFreeWashOrder(JSONObject jOrderData) throws KernelException {
        int error = jOrderData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.FreeWashOrderDetail detail = new RequestResult.FreeWashOrderDetail();
        detail.orderId = jOrderData.optString("order_id");
        detail.verifyCode = jOrderData.optString("verify_code");
        detail.startDate = jOrderData.optString("start_use_date");
        detail.endDate = jOrderData.optString("end_use_date");
        detail.washNote = jOrderData.optString("wash_note");
        detail.dateNote = jOrderData.optString("DateNote");


        return detail;
    }

    /**
     * Returns the city id and per-day counts day1 to day7 in a WeekFreeCount; missing days read as
     * 0.
     */
    public static RequestResult.WeekFreeCount parseMianMeiMethod(JSONObject jOrderData) throws KernelException {
        int error = jOrderData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.WeekFreeCount detail = new RequestResult.WeekFreeCount();
        detail.cityId = jOrderData.optString("city_id");
        detail.day1 = jOrderData.optInt("day1");
        detail.day2 = jOrderData.optInt("day2");
        detail.day3 = jOrderData.optInt("day3");
        detail.day4 = jOrderData.optInt("day4");
        detail.day5 = jOrderData.optInt("day5");
        detail.day6 = jOrderData.optInt("day6");
        detail.day7 = jOrderData.optInt("day7");


        return detail;
    }

    /**
     * Appends shops from shop_list to a TAdapterList and returns shop_count. Unlike
     * parseWeekFreeWash it builds items with 0 as the second WashItem argument, keeps free_id as
     * the ticket id and records the shop's autherized flag; no start or end dates are read.
     */
    public static int parseWeekFree(JSONObject jweekfree, TAdapterList<RequestResult.WashItem> weekfree)
            throws JSONException, KernelException {
        int error = jweekfree.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jWeekFree = jweekfree.optJSONArray("shop_list");

        int COUNT;
        int TOTALCOUNT = 0;
        if (jWeekFree != null) {
            COUNT = jWeekFree.length();
            TOTALCOUNT = jweekfree.optInt("shop_count");
            for (int week = 0; week < COUNT; ++week) {
                JSONObject jWeek = jWeekFree.getJSONObject(week);

                if (jWeek != null) {
                    RequestResult.WashItem item = new RequestResult.WashItem(
                            jWeek.optInt("wash_type"), 0);
                    item.shopInfo.bmwShopId = jWeek.optString("shop_id");
                    item.shopInfo.bmwShopName = jWeek.optString("shop_name");
                    item.shopInfo.bmwShopHead = jWeek.optString("shop_pic");
                    item.shopInfo.bmwOrderNum = jWeek.optInt("shop_order_num");
                    item.shopInfo.bmwScore = jWeek.optDouble("shop_order_score");
                    item.distance = jWeek.optDouble("shop_distance") / 1000;
                    item.shopInfo.bmwArea = jWeek.optString("shop_distarea");
                    item.shopInfo.latitude = KernelManager.getLatitudeFromeString(jWeek.optString("shop_baidumap"));
                    item.shopInfo.longitude = KernelManager.getLongitudeFromeString(jWeek.optString("shop_baidumap"));

                    item.ticketId = jWeek.optInt("free_id");
                    item.dateNote = jWeek.optString("date_note");
                    item.expireDays = jWeek.optInt("expire_days");
                    item.discount = jWeek.optInt("shop_coupon");
                    item.shopInfo.bmwAutherized = jWeek.optInt("autherized");
                    weekfree.addItem(item);
                }
            }
        }

        return TOTALCOUNT;
    }


    /**
     * Same as parseWeekFree with start and end dates added to each item; returns shop_count, or 0
     * when shop_list is missing.
     */
    public static int parseDepanFree(JSONObject jdepanfree, TAdapterList<RequestResult.WashItem> depanfree)
            throws JSONException, KernelException {
        int error = jdepanfree.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jDepanFree = jdepanfree.optJSONArray("shop_list");

        int COUNT;
        int TOTALCOUNT = 0;
        if (jDepanFree != null) {
            COUNT = jDepanFree.length();
            TOTALCOUNT = jdepanfree.optInt("shop_count");
            for (int depanweek = 0; depanweek < COUNT; ++depanweek) {
                JSONObject jdepan = jDepanFree.getJSONObject(depanweek);

                if (jdepan != null) {
                    RequestResult.WashItem item = new RequestResult.WashItem(
                            jdepan.optInt("wash_type"), 0);
                    item.shopInfo.bmwShopId = jdepan.optString("shop_id");
                    item.shopInfo.bmwShopName = jdepan.optString("shop_name");
                    item.shopInfo.bmwOrderNum = jdepan.optInt("shop_order_num");
                    item.shopInfo.bmwShopHead = jdepan.optString("shop_pic");
                    item.shopInfo.bmwScore = jdepan.optDouble("shop_order_score");
                    item.distance = jdepan.optDouble("shop_distance") / 1000;
                    item.shopInfo.bmwArea = jdepan.optString("shop_distarea");
                    item.shopInfo.latitude = KernelManager.getLatitudeFromeString(jdepan.optString("shop_baidumap"));
                    item.shopInfo.longitude = KernelManager.getLongitudeFromeString(jdepan.optString("shop_baidumap"));
                    item.ticketId = jdepan.optInt("free_id");

                    item.dateNote = jdepan.optString("date_note");

                    item.expireDays = jdepan.optInt("expire_days");

                    item.startDate = jdepan.optString("start_date");
                    item.endDate = jdepan.optString("end_date");

                    item.discount = jdepan.optInt("shop_coupon");
                    item.shopInfo.bmwAutherized = jdepan.optInt("autherized");
                    depanfree.addItem(item);
                }
            }
        }

        return TOTALCOUNT;
    }


    /**
     * Appends priced wash offers: besides the shop fields each item carries ticket_id, the ticket
     * and market prices and max_buy_count. Returns shop_count, or 0 when shop_list is missing.
     */
    public static int parseZheKouList(List<RequestResult.WashItem> washList, JSONObject jData)
            throws KernelException, JSONException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jWashList = jData.optJSONArray("shop_list");

        int COUNT;
        int TotalCount = 0;
        if (jWashList != null) {
            COUNT = jWashList.length();
            TotalCount = jData.optInt("shop_count");
            for (int i = 0; i < COUNT; i++) {
                JSONObject jWash = jWashList.getJSONObject(i);
                if (jWash != null) {
                    RequestResult.WashItem washItem = new RequestResult.WashItem(
                            jWash.optInt("wash_type"), 0);

                    washItem.shopInfo.bmwShopName = jWash.optString("shop_name");
                    washItem.shopInfo.bmwScore = jWash.optDouble("shop_order_score");
                    washItem.shopInfo.bmwShopId = jWash.optString("shop_id");
                    washItem.shopInfo.bmwShopHead = jWash.optString("shop_pic");
                    washItem.shopInfo.bmwOrderNum = jWash.optInt("shop_order_num");
                    washItem.distance = jWash.optDouble("shop_distance") / 1000;
                    washItem.shopInfo.latitude = KernelManager.getLatitudeFromeString(jWash.optString("shop_baidumap"));
                    washItem.shopInfo.longitude = KernelManager.getLongitudeFromeString(jWash.optString("shop_baidumap"));
                    washItem.ticketId = jWash.optInt("ticket_id");
                    washItem.bmwPrice = jWash.optDouble("ticket_price");
                    washItem.standPrice = jWash.optDouble("market_price");
                    washItem.maxCount = jWash.optInt("max_buy_count");
                    washItem.shopInfo.bmwArea = jWash.optString("shop_distarea");
                    washItem.dateNote = jWash.optString("date_note");
                    washItem.expireDays = jWash.optInt("expire_days");
                    washItem.giveCola = jWash.optInt("give_cola");
                    //返现价格
                    washItem.discount = jWash.optInt("shop_coupon");
                    washItem.shopInfo.bmwAutherized = jWash.optInt("autherized");
                    washList.add(washItem);

                }
            }


        }


        return TotalCount;
    }

    /**
     * Fills the caller's ShopInfo from the shop detail response and appends at most the first two
     * comments to commentLists.
     */
    public static void parseDetailsWashShop(JSONObject jshop, ArrayList<RequestResult.ShopComment> commentLists, ShopInfo shopInfo)
            throws KernelException, JSONException {
        int error = jshop.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        shopInfo.bmwShopId = jshop.optString("shop_id");
        shopInfo.bmwShopName = jshop.optString("shop_name");
        shopInfo.bmwOrderNum = jshop.optInt("shop_order_num");
        shopInfo.bmwScore = jshop.optDouble("shop_order_score");
        shopInfo.bmwCommentNum = jshop.optInt("shop_comment_num");
        shopInfo.bmwShopHead = jshop.optString("shop_img");

        shopInfo.bmwAddress = jshop.optString("shop_address");
        shopInfo.bmwServiceBrand = jshop.optString("shop_brands");
        shopInfo.bmwTel = jshop.optString("shop_tel");
        shopInfo.latitude = KernelManager.getLatitudeFromeString(jshop.optString("shop_baidumap"));
        shopInfo.longitude = KernelManager.getLongitudeFromeString(jshop.optString("shop_baidumap"));


        String jianjie = jshop.optString("shop_info");

        shopInfo.bmwOpeningHours = jshop.optString("opening_hours");
        shopInfo.bmwCouponId = jshop.optInt("shop_coupon_id");
        shopInfo.bmwCouponTitle = jshop.optString("shop_coupon_title");
        shopInfo.bmwAutherized = jshop.optInt("autherized");
        // bmwHasJianJie records only whether shop_info is non-empty; the text itself is not kept
        // on the ShopInfo.
        if (jianjie == null || jianjie.length() == 0) {
            shopInfo.bmwHasJianJie = false;
        } else {
            shopInfo.bmwHasJianJie = true;
        }


        JSONArray jCommentList = jshop.optJSONArray("shop_comment_list");
        if (jCommentList != null) {
            int COUNT;
            if (jCommentList.length() > 2) {
                COUNT = 2;
            } else {
                COUNT = jCommentList.length();
            }

            for (int i = 0; i < COUNT; i++) {
                JSONObject jComment = jCommentList.getJSONObject(i);
                if (jComment != null) {
                    RequestResult.ShopComment commentItem = new RequestResult.ShopComment();
                    commentItem.bmwLicense = jComment.optString("car_license");
                    commentItem.bmwTime = jComment.optString("post_date");
                    // comment is read with getString, so a comment entry without it throws
                    // JSONException out of the method after the shop fields were already filled.
                    commentItem.bmwContent = jComment.getString("comment");
                    commentItem.bmwScore = jComment.optDouble("order_score");
                    commentItem.bmwPhone = jComment.optString("mobile");
                    commentItem.bmwBrand = String.format("%s %s", jComment.optString(
                            "car_brand"), jComment.optString("car_model"));
                    commentItem.bmwBrandImage = jComment.optString("car_logo");
                    commentLists.add(commentItem);
                }
            }
        }
    }


    /**
     * Returns the shop id, the user's balance and hongbao amount, the purchase limit, phone and
     * ticket dates in a CommercialTenant; money values are NaN when absent.
     */
    public static RequestResult.CommercialTenant parseAffirmZheKouCard(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.CommercialTenant shop = new RequestResult.CommercialTenant();
        shop.bmwShopId = jData.optInt("shop_id");
        shop.bmwAmount = jData.optDouble("user_money");
        shop.bmwBuyMaxCount = jData.optInt("max_buy_count");
        shop.bmwPhone = jData.optString("mobile");
        shop.startDate = jData.optString("ticket_start_date");
        shop.endDate = jData.optString("ticket_end_date");
        shop.bmwHBamount = jData.optDouble("user_hongbao_amount");
        return shop;
    }

    /**
     * Returns the purchase result; when web_pay_type is 3 it also builds a PayReq from the
     * response, whose fields are all read with getString and throw JSONException if any is
     * missing. Other pay types leave bmwWeiXinReq unset.
     */
    public static RequestResult.BuyZheKouResult parseZheKouResult(JSONObject jResult)
            throws KernelException, JSONException {
        int error = jResult.optInt("error");
        if (error != 0) {
            throw new KernelException(error, jResult.optString("error_message"));
        }

        RequestResult.BuyZheKouResult result = new RequestResult.BuyZheKouResult();
        result.bmwTicketId = jResult.optInt("ticket_id");
        result.bmwBuyCount = jResult.optInt("buy_count");
        result.bmwTotalPrice = jResult.optDouble("total_price");
        result.bmwOrderId = jResult.optString("order_id");
        result.bmwBuytimes = jResult.optInt("max_buytimes");
        //微信支付订单
        if (3 == jResult.optInt("web_pay_type")) {
            result.bmwWeiXinReq = new PayReq();
            result.bmwWeiXinReq.appId = jResult.getString("appid");
            result.bmwWeiXinReq.partnerId = jResult.getString("partnerid");
            result.bmwWeiXinReq.prepayId = jResult.getString("prepayid");
            result.bmwWeiXinReq.nonceStr = jResult.getString("noncestr");
            result.bmwWeiXinReq.timeStamp = jResult.getString("timestamp");
            result.bmwWeiXinReq.packageValue = jResult.getString("package");
            result.bmwWeiXinReq.sign = jResult.getString("sign");
        }
        return result;
    }


    /**
     * Appends one ZheKouSubOrder per sub_order_list entry with its sub-order id and verify code.
     */
    public static void parseZheKouOrderState(JSONObject jData, AdapterList results) throws KernelException, JSONException {

        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.ZheKouSubOrder result;
        JSONArray jOrderList = jData.optJSONArray("sub_order_list");
        int COUNT = jOrderList.length();

        for (int i = 0; i < COUNT; ++i) {
            JSONObject jOrder = jOrderList.getJSONObject(i);
            if (jOrder != null) {
                result = new RequestResult.ZheKouSubOrder();
                result.bmwSubOrderId = jOrder.optString("sub_order_id");
                result.bmwVerifyCode = jOrder.optString("verify_code");
                results.addItem(result);
            }
        }
    }


    /**
     * Returns a PayStatuResult with the order id, notes and a list of sub-orders; the list is
     * built separately and attached at the end, so bmwOrderList is set only after every entry has
     * been parsed.
     */
    public static RequestResult.PayStatuResult parseMethodserve(JSONObject jData)
            throws JSONException, KernelException {

        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.PayStatuResult result = new RequestResult.PayStatuResult();
        result.bmwOrderId = jData.optString("order_id");
        result.bmwNote = jData.optString("wash_note");
        result.dateNote = jData.optString("wash_date");

        JSONArray jOrderList = jData.optJSONArray("sub_order_list");
        int COUNT = jOrderList.length();

        List<RequestResult.ZheKouSubOrder> listResult = new ArrayList<>();
        for (int i = 0; i < COUNT; ++i) {
            JSONObject jOrder = jOrderList.getJSONObject(i);
            if (jOrder != null) {
                RequestResult.ZheKouSubOrder subOrder = new RequestResult.ZheKouSubOrder();
                subOrder.bmwSubOrderId = jOrder.optString("sub_order_id");
                subOrder.bmwVerifyCode = jOrder.optString("verify_code");
                listResult.add(subOrder);
            }
        }
        result.bmwOrderList = listResult;
        return result;
    }


    /**
     * Returns the hongbao amount, end date and total amount of a payment.
     */
    public static RequestResult.paymentHongBao parseHongBao(JSONObject jData) throws KernelException {

        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.paymentHongBao result = new RequestResult.paymentHongBao();
        result.bmwHongBaoat = jData.optDouble("hongbao_amount");
        result.bmwDate = jData.optString("end_date");
        result.bmwAmount = jData.optDouble("total_amount");
        return result;
    }


    /**
     * Appends ProvinceInfo entries from province_list to the adapter.
     */
    public static void parseAimagsVote(JSONObject jData, AdapterList city) throws JSONException, KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.ProvinceInfo result;
        JSONArray jmodel_list = jData.optJSONArray("province_list");
        int DATAVOTE = jmodel_list.length();

        for (int i = 0; i < DATAVOTE; i++) {
            JSONObject jAimags = jmodel_list.getJSONObject(i);

            if (jAimags != null) {
                result = new RequestResult.ProvinceInfo();
                result.bmwStateId = jAimags.optString("province_id");
                result.bmwStateName = jAimags.optString("province_name");
                city.addItem(result);
            }
        }
    }


    /**
     * Appends CityInfo entries from city_list; unlike parseCityList it does not save them.
     */
    public static void parseStateVote(JSONObject jData, AdapterList city) throws JSONException, KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        CityInfo result;
        JSONArray jmodel_list = jData.optJSONArray("city_list");
        int DATAVOTE = jmodel_list.length();

        for (int i = 0; i < DATAVOTE; i++) {
            JSONObject jAimags = jmodel_list.getJSONObject(i);

            if (jAimags != null) {
                result = new CityInfo();
                result.setCityId(jAimags.optString("city_id"));
                result.setCityName(jAimags.optString("city_name"));
                city.addItem(result);
            }
        }

    }


    /**
     * Reads city name, id and vote_count into a new CityVoteInformation.
     */
    public static RequestResult.CityVoteInformation ParseCityInformation(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        RequestResult.CityVoteInformation voteinformation = new RequestResult.CityVoteInformation();

        voteinformation.bmwCity_name = jData.optString("city_name");
        voteinformation.bmwCityId = jData.optString("city_id");
        voteinformation.bmwVoteCount = jData.optInt("vote_count");
        return voteinformation;
    }

    /**
     * Reads the same three fields as ParseCityInformation into a new CityVoteInformation.
     */
    public static RequestResult.CityVoteInformation ParseAimagsCityVote(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        RequestResult.CityVoteInformation count = new RequestResult.CityVoteInformation();
        count.bmwCityId = jData.optString("city_id");
        count.bmwCity_name = jData.optString("city_name");
        count.bmwVoteCount = jData.optInt("vote_count");
        return count;
    }

    /**
     * Returns the coupon title, content and validity dates.
     */
    public static RequestResult.Coupon parseCoupon(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        RequestResult.Coupon result = new RequestResult.Coupon();
        result.bmwCouponTitle = jData.optString("coupon_title");
        result.bmwCouponContent = jData.optString("coupon_content");
        result.bmwStartDate = jData.optString("start_date");
        result.bmwEndDate = jData.optString("end_date");
        return result;
    }

    /**
     * Returns seat type, order price, hongbao amount and balance; money values are NaN when
     * absent.
     */
    public static RequestResult.YuSpend parseSpend(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        RequestResult.YuSpend result = new RequestResult.YuSpend();
        result.bmwSeatType = jData.optInt("seat_type");
        result.bmwOrderPrice = jData.optDouble("order_price");
        result.bmwHongBaoAmount = jData.optDouble("user_hongbao_amount");
        result.bmwAmount = jData.optDouble("user_balance");
        return result;
    }


    /**
     * Returns the title, text, link and logo link used for sharing.
     */
    public static RequestResult.WeiXinShareInfo parseShare(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        RequestResult.WeiXinShareInfo result = new RequestResult.WeiXinShareInfo();
        result.bmwShareTitle = jData.optString("share_title");
        result.bmwContent = jData.optString("share_content");
        result.bmwShareUrl = jData.optString("share_url");
        result.bmwShareLogo = jData.optString("share_logo_url");
        return result;
    }


    /**
     * Appends every comment of shop_comment_list to list, with no cap, and returns
     * shop_comment_num, the server's total; a missing array adds nothing and still returns the
     * total.
     */
    public static int parseShopCommentList(JSONObject jData,
                                           AdapterList list) throws KernelException, JSONException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        int commentNum;
        RequestResult.ShopComment commentItem;
        commentNum = jData.optInt("shop_comment_num");
        JSONArray jCommentList = jData.optJSONArray("shop_comment_list");

        int COUNT = jCommentList == null ? 0 : jCommentList.length();

        for (int i = 0; i < COUNT; i++) {
            JSONObject jComment = jCommentList.getJSONObject(i);
            if (jComment != null) {
                commentItem = new RequestResult.ShopComment();
                commentItem.bmwLicense = jComment.optString("car_license");
                commentItem.bmwTime = jComment.optString("post_date");
                commentItem.bmwContent = jComment.optString("comment");
                commentItem.bmwPhone = jComment.optString("mobile");
                commentItem.bmwScore = jComment.optDouble("order_score");
                commentItem.bmwBrand = String.format("%s %s", jComment.optString("car_brand"), jComment.optString("car_model"));
                commentItem.bmwBrandImage = jComment.optString("car_logo");
                list.addItem(commentItem);
            }
        }
        return commentNum;
    }


    /**
     * Appends free-wash orders to cardlists, each followed by a divider, and returns the
     * uncommented-order count and order type. Each order is added before its fields are filled;
     * since the list holds that same object, the fields set afterwards are visible through the
     * list.
     */
    public static RequestResult.PingLunCount parseFreeWashCards(JSONObject jData,ArrayList<IAdapterItem> cardlists)
            throws KernelException, JSONException {

        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }


        JSONArray jCardList = jData.optJSONArray("free_order_list");

        if (jCardList == null) {
            throw new KernelException(101, "");
        }


        // The counts come from top-level fields and are returned even when free_order_list is
        // empty.
        RequestResult.PingLunCount count = new RequestResult.PingLunCount();
        count.CommentsCount = jData.optInt("no_comments_count");
        count.OrderType = jData.optInt("order_type");

        int COUNT = jCardList.length();
        for (int i = 0; i < COUNT; i++) {
            JSONObject jCard = jCardList.getJSONObject(i);
            if (jCard != null) {
                // States 2, 3 and 4 produce FreeWashOrder(0); any other state, such as 1 or 5,
                // produces FreeWashOrder(1).
                int state = jCard.optInt("order_state");
                RequestResult.FreeWashOrder order;

                // each order is followed by a divider item
                if (3 != state && 2 != state && 4 != state) {
                    order = new RequestResult.FreeWashOrder(1);
                    cardlists.add(order);
                    cardlists.add(new RequestResult.ListItem(0, 2, 0));
                } else {
                    order = new RequestResult.FreeWashOrder(0);
                    cardlists.add(order);
                    cardlists.add(new RequestResult.ListItem(0, 2, 0));
                }


                order.orderId = jCard.optString("order_id");
                order.cardId = jCard.optInt("free_id");
                order.shopId = jCard.optString("shop_id");
                order.shopName = jCard.optString("shop_name");
                order.state = state;
                order.startDate = jCard.optString("service_start_date");
                order.endDate = jCard.optString("service_end_date");
                order.carLicense = jCard.optString("car_license");
                order.usedDate = jCard.optString("use_date");
                order.verifyCode = jCard.optString("verify_code");
                order.dateNote = jCard.optString("date_note");

                order.shopAddress = jCard.optString("shop_address");
                order.shopTel = jCard.optString("shop_mobile");
                order.serviceBrand = jCard.optString("service_brand");
            }
        }

        // Each parsed order adds two entries, an order and its divider, so the last entry is a
        // divider whenever at least one order was parsed, and that divider is removed here.
        if (cardlists.size() > 1) {
            cardlists.remove(cardlists.size() - 1);
        }
        return count;

    }


    /**
     * Sorts priced-wash orders into ticketList by state: 2 and 3 become ZheKouWashOrder(0) and 11
     * to 14 become ZheKouWashOrder(3), both appended with a divider, while any other state becomes
     * ZheKouWashOrder(1) inserted at the front. Returns the order type and uncommented count.
     */
    public static RequestResult.PingLunCount parseZheKouWashCards(JSONObject jData,ArrayList<IAdapterItem> ticketList)
            throws KernelException, JSONException {

        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jCardList = jData.optJSONArray("ticket_order_list");
        if (jCardList == null) {
            throw new KernelException(101, "");
        }
        int COUNT = jCardList.length();
        RequestResult.ZheKouWashOrder item;
        RequestResult.PingLunCount Count = new RequestResult.PingLunCount();

        Count.OrderType = jData.optInt("order_type");
        Count.CommentsCount = jData.optInt("no_comments_count");

        for (int i = 0; i < COUNT; ++i) {
            JSONObject jCard = jCardList.getJSONObject(i);
            if (jCard != null) {
                int state = jCard.optInt("order_state");
                if (2 == state || 3 == state) {
                    item = new RequestResult.ZheKouWashOrder(0);
                    ticketList.add(item);
                    ticketList.add(new RequestResult.ListItem(0, 2, 0));
                }
                else if (11 == state || 12 == state || 13 == state || 14 == state) {
                    item = new RequestResult.ZheKouWashOrder(3);
                    ticketList.add(item);
                    ticketList.add(new RequestResult.ListItem(0, 2, 0));
                } else {
                    // other states are put at the top of the list
                    item = new RequestResult.ZheKouWashOrder(1);
                    // Inserting at 0 and 1 puts each such order with its divider above everything
                    // parsed so far, so these orders end up in reverse response order: A then B
                    // gives B, divider, A, divider, followed by the appended orders.
                    ticketList.add(0,item);
                    ticketList.add(1, new RequestResult.ListItem(0, 2, 0));
                }

                item.cardId = jCard.optInt("ticket_id");
                item.subOrderId = jCard.optString("sub_order_id");
                item.orderId = jCard.optString("order_id");
                item.shopId = jCard.optString("shop_id");
                item.shopName = jCard.optString("shop_name");
                item.price = jCard.optDouble("price");
                item.state = state;
                item.startDate = jCard.optString("start_date");
                item.endDate = jCard.optString("end_date");
                item.carLicense = jCard.optString("car_license");
                item.usedDate = jCard.optString("use_date");
                item.verifyCode = jCard.optString("verify_code");
                item.carType = jCard.optInt("car_type");
                item.dateNote = jCard.optString("date_note");

                item.shopAddress = jCard.optString("shop_address");
                item.shopTel = jCard.optString("shop_mobile");
                item.serviceBrand = jCard.optString("service_brand");
                item.updateTime = jCard.optString("update_time");
            }
        }

        // Every order, front-inserted or appended, adds its entry followed by a divider, so once
        // any order was parsed the last element is a divider and is removed here.
        if (ticketList.size()> 1){
            ticketList.remove(ticketList.size() - 1);
        }
        return Count;
    }

    /**
     * Returns the detail of one free-wash card; the order id comes from sub_order_id and the card
     * id from ticket_id.
     */
    public static RequestResult.FreeWashOrderDetail parseFreeWashCardDetail(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.FreeWashOrderDetail card = new RequestResult.FreeWashOrderDetail();
        card.orderId = jData.optString("sub_order_id");
        card.cardId = jData.optInt("ticket_id");
        card.shopId = jData.optString("shop_id");
        card.shopName = jData.optString("shop_name");
        card.verifyCode = jData.optString("verify_code");
        card.state = jData.optInt("order_state");
        card.startDate = jData.optString("service_start_date");
        card.endDate = jData.optString("service_end_date");
        card.license = jData.optString("car_license");
        return card;
    }

    /**
     * Same fields as parseFreeWashCardDetail plus price; the start date key is Start_date with a
     * capital S.
     */
    public static RequestResult.ZheKouWashOrderDetail parseZheKouWashCardDetail(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.ZheKouWashOrderDetail card = new RequestResult.ZheKouWashOrderDetail();
        card.orderId = jData.optString("sub_order_id");
        card.cardId = jData.optInt("ticket_id");
        card.verifyCode = jData.optString("verify_code");
        card.price = jData.optDouble("price");
        card.shopId = jData.optString("shop_id");
        card.shopName = jData.optString("shop_name");
        card.state = jData.optInt("order_state");
        card.startDate = jData.optString("Start_date");
        card.endDate = jData.optString("end_date");
        card.license = jData.optString("car_license");

        return card;
    }

    /**
     * Writes review_id and verify_message into pinglun before checking error, so the caller's
     * holder is filled even when KernelException is thrown.
     */
    public static void parseSubmitWashComment(JSONObject jData, RequestResult.PingLun pinglun) throws KernelException {

        pinglun.bmwReviewId = jData.optInt("review_id");
        pinglun.bmwVerifyMessage = jData.optString("verify_message");
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
    }


    /**
     * Returns the counts of free and ticket washes and the hongbao amount used.
     */
    public static RequestResult.PaymentStatistic parsePaymenStatistic(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        RequestResult.PaymentStatistic count = new RequestResult.PaymentStatistic();
        count.bmwFreeCount = jData.optInt("wash_free_count");
        count.bmwTicketCount = jData.optInt("wash_ticket_count");
        count.bmwMoneyUse = jData.optDouble("wash_hongbao_amount");

        return count;
    }

    /**
     * Returns refund_id after the error check.
     */
    public static int parseRefundZheKouCard(JSONObject jData) throws KernelException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        return jData.optInt("refund_id");
    }

    /**
     * Appends HongBaoItem entries from hongBaoList and returns hongBao_count; a missing list adds
     * nothing and returns 0.
     */
    public static int parseMyHongBao(JSONObject jhongbao, AdapterList adapterLis)
            throws KernelException, JSONException {
        int error = jhongbao.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jHongBaoList = jhongbao.optJSONArray("hongBaoList");

        int COUNT;
        int TOTALCOUNT = 0;
        if (jHongBaoList != null) {
            COUNT = jHongBaoList.length();
            TOTALCOUNT = jhongbao.optInt("hongBao_count");

            for (int i = 0; i < COUNT; ++i) {
                JSONObject jHongBao = jHongBaoList.getJSONObject(i);
                if (jHongBao != null) {
                    RequestResult.HongBaoItem washItem = new RequestResult.HongBaoItem();

                    washItem.bmwHongBaoId = jHongBao.optInt("hongbao_id");

                    washItem.bmwMoney = jHongBao.optDouble("money");
                    washItem.bmwStart = jHongBao.optString("start_date");
                    washItem.bmwEnd = jHongBao.optString("end_date");
                    washItem.bmwState = jHongBao.optInt("state");
                    washItem.bmwUseDate = jHongBao.optString("use_date");
                    adapterLis.addItem(washItem);

                }

            }
        }

        return TOTALCOUNT;
    }


    /**
     * Same field mapping as parseZheKouList but into a List of IAdapterItem, with each item built
     * from wash_type, the constant 4 and seat_type; returns shop_count, or 0 when shop_list is
     * missing.
     */
    public static int parseYouLike(List<IAdapterItem> washList, JSONObject jData)
            throws KernelException, JSONException {
        int error = jData.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }
        JSONArray jWashList = jData.optJSONArray("shop_list");

        int COUNT;
        int TotalCount = 0;
        if (jWashList != null) {
            COUNT = jWashList.length();
            TotalCount = jData.optInt("shop_count");
            for (int i = 0; i < COUNT; i++) {
                JSONObject jWash = jWashList.getJSONObject(i);
                if (jWash != null) {
                    RequestResult.WashItem washItem = new RequestResult.WashItem(
                            jWash.optInt("wash_type"), 4, jWash.optInt("seat_type"));

                    washItem.shopInfo.bmwShopName = jWash.optString("shop_name");
                    washItem.shopInfo.bmwScore = jWash.optDouble("shop_order_score");
                    washItem.shopInfo.bmwShopId = jWash.optString("shop_id");
                    washItem.shopInfo.bmwShopHead = jWash.optString("shop_pic");
                    washItem.shopInfo.bmwOrderNum = jWash.optInt("shop_order_num");
                    washItem.distance = jWash.optDouble("shop_distance") / 1000;
                    washItem.shopInfo.latitude = KernelManager.getLatitudeFromeString(jWash.optString("shop_baidumap"));
                    washItem.shopInfo.longitude = KernelManager.getLongitudeFromeString(jWash.optString("shop_baidumap"));
                    washItem.ticketId = jWash.optInt("ticket_id");
                    washItem.bmwPrice = jWash.optDouble("ticket_price");
                    washItem.standPrice = jWash.optDouble("market_price");
                    washItem.maxCount = jWash.optInt("max_buy_count");
                    washItem.shopInfo.bmwArea = jWash.optString("shop_distarea");
                    washItem.dateNote = jWash.optString("date_note");
                    washItem.expireDays = jWash.optInt("expire_days");
                    washItem.giveCola = jWash.optInt("give_cola");
                    //返现价格
                    washItem.discount = jWash.optInt("shop_coupon");
                    washItem.shopInfo.bmwAutherized = jWash.optInt("autherized");
                    washList.add(washItem);

                }
            }
        }


        return TotalCount;
    }

    /**
     * Builds a PayReq from the seven fields of a payment response; each is read with getString, so
     * a missing one throws JSONException after the error check has passed.
     */
    public static PayReq parseWeiXinReq(JSONObject jReq) throws JSONException, KernelException {
        int error = jReq.optInt("error");
        if (error != 0) {
            throw new KernelException(error, "");
        }

        PayReq result = new PayReq();
        result.appId = jReq.getString("appid");
        result.partnerId = jReq.getString("partnerid");
        result.prepayId = jReq.getString("prepayid");
        result.nonceStr = jReq.getString("noncestr");
        result.timeStamp = jReq.getString("timestamp");
        result.packageValue = jReq.getString("package");
        result.sign = jReq.getString("sign");

        return result;
    }

    /**
     * Reads access_token straight from the response with no error-field check; a missing token
     * throws JSONException.
     */
    public static String parseWeiXinToken(JSONObject jWeiXinToken) throws JSONException {
        return jWeiXinToken.getString("access_token");
    }


    /**
     * Reads prepayid with no error-field check; a missing value throws JSONException.
     */
    public static String parseWeiXinPrepayId(JSONObject jWeiXinPrepayId) throws JSONException {
        return jWeiXinPrepayId.getString("prepayid");
    }

}
