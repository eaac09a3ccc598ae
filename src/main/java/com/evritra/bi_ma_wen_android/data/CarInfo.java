/*
 * Describes one user car as a list item and keeps a single local car in the private preferences
 * file "com.evritra.bi_ma_wen_android.local_car". saveLocalCar writes every m-prefixed field and a
 * car_id of -1, then asks setPushBrandTag to retag the device on a background thread. getLocalCar
 * reads those entries back only when the stored car_id is -1; otherwise it returns null. Brand,
 * series and model are held as RequestResult items, and copy gives the new car its own item
 * objects. The underscore-named fields and their accessors form a separate set that none of these
 * methods read or write.
 */
package com.evritra.bi_ma_wen_android.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

public class CarInfo implements IAdapterItem {
    /**
     * View sub-type values for list adapters; getViewSubType in this class returns
     * SUB_TYPE_ITEM_CAR.
     */
    public static final int SUB_TYPE_ITEM_CAR = 1001;
    public static final int SUB_TYPE_ITEM_ADD_CAR = 1002;
    /**
     * saveLocalCar writes this value as car_id, and getLocalCar loads a car only when it reads it
     * back. Because the read default is 0, a file that was never written gives null.
     */
    private static final int LOCAL_CAR_DEFAULT_ID = -1;
    /**
     * Preference keys; renaming one means values saved under the old key are read back as the
     * default.
     */
    private static final String LOCAL_CAR_ID = "car_id";
    private static final String LOCAL_CAR_BRAND_NAME = "brand_name";
    private static final String LOCAL_CAR_BRAND_ID = "brand_id";
    private static final String LOCAL_CAR_BRAND_IMAGE = "brand_image";
    private static final String LOCAL_CAR_CRUN = "crun";
    private static final String LOCAL_CAR_LICENSE = "license";
    private static final String LOCAL_CAR_LICENSE_TIME = "license_time";
    private static final String LOCAL_CAR_MODEL_ID = "model_id";
    private static final String LOCAL_CAR_MODEL_NAME = "model_name";
    private static final String LOCAL_CAR_SERIES_ID = "series_id";
    private static final String LOCAL_CAR_SERIES_NAME = "series_name";
    private String mLicense;
    private String mLicenseTime;

    public String getLicense() {
        return mLicense;
    }

    public void setLicense(String license) {
        mLicense = license;
    }

    /**
     * getBrandId and getCarModelInfo cope with this being null, but saveLocalCar and copy
     * dereference it.
     */
    private RequestResult.BrandItem mBrandInfo;

    public CarInfo() {

    }

    private RequestResult.SeriesItem mSeriesInfo;
    /**
     * Set to -1 for a car rebuilt by getLocalCar; getId returns it widened to long.
     */
    private int mId;
    private int mCrun;
    private RequestResult.ModelItem mModelInfo;

    /**
     * Returns null when no local car was saved or when any exception is thrown while reading. A
     * missing string entry comes back as "" and a missing crun as 0, so the returned car always
     * has non-null brand, model and series items.
     */
    public static CarInfo getLocalCar() {
        CarInfo localCar = null;
        try {
            SharedPreferences preferences = KernelManager._GetObject().getContext()
                    .getSharedPreferences("com.evritra.bi_ma_wen_android.local_car", Activity.MODE_PRIVATE);
            int defaultCarId = preferences.getInt(LOCAL_CAR_ID, 0);
            // Only the -1 marker counts as a saved car. Any other stored id, including the read
            // default 0, leaves localCar null.
            if (LOCAL_CAR_DEFAULT_ID == defaultCarId) {
                localCar = new CarInfo();
                localCar.mId = defaultCarId;
                localCar.mBrandInfo = new RequestResult.BrandItem();
                localCar.mBrandInfo.brandId = preferences.getString(LOCAL_CAR_BRAND_ID, "");
                localCar.mBrandInfo.brandName = preferences.getString(LOCAL_CAR_BRAND_NAME, "");
                localCar.mCrun = preferences.getInt(LOCAL_CAR_CRUN, 0);
                localCar.mLicense = preferences.getString(LOCAL_CAR_LICENSE, "");
                localCar.mLicenseTime = preferences.getString(LOCAL_CAR_LICENSE_TIME, "");

                localCar.mModelInfo = new RequestResult.ModelItem();
                localCar.mModelInfo.modelId = preferences.getString(LOCAL_CAR_MODEL_ID, "");
                localCar.mModelInfo.modelName = preferences.getString(LOCAL_CAR_MODEL_NAME, "");

                localCar.mSeriesInfo = new RequestResult.SeriesItem();
                localCar.mSeriesInfo.seriesId = preferences.getString(LOCAL_CAR_SERIES_ID, "");
                localCar.mSeriesInfo.seriesName = preferences.getString(LOCAL_CAR_SERIES_NAME, "");

                localCar.mBrandInfo.brandImage = preferences.getString(LOCAL_CAR_BRAND_IMAGE, "");
            }
        } catch (Exception ex) {

        }
        return localCar;
    }

    /**
     * Expects result and its brand, model and series items to be non-null. If one is null, the
     * NullPointerException is swallowed but commit still runs. For example, with a null
     * mModelInfo, car_id, brand name and id, crun, license and license time are saved. The model,
     * series and image entries keep whatever they held before, and the push tag is not changed.
     */
    public static void saveLocalCar(CarInfo result) {
        SharedPreferences preferences = KernelManager._GetObject().getContext()
                .getSharedPreferences("com.evritra.bi_ma_wen_android.local_car", Activity.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = preferences.edit();

        try {
            preferenceEditor.putInt(LOCAL_CAR_ID, LOCAL_CAR_DEFAULT_ID);

            preferenceEditor.putString(LOCAL_CAR_BRAND_NAME, result.mBrandInfo.brandName);
            preferenceEditor.putString(LOCAL_CAR_BRAND_ID, result.mBrandInfo.brandId);
            preferenceEditor.putInt(LOCAL_CAR_CRUN, result.mCrun);
            preferenceEditor.putString(LOCAL_CAR_LICENSE, result.mLicense);
            preferenceEditor.putString(LOCAL_CAR_LICENSE_TIME, result.mLicenseTime);

            preferenceEditor.putString(LOCAL_CAR_MODEL_ID, result.mModelInfo.modelId);
            preferenceEditor.putString(LOCAL_CAR_MODEL_NAME, result.mModelInfo.modelName);
            preferenceEditor.putString(LOCAL_CAR_SERIES_ID, result.mSeriesInfo.seriesId);
            preferenceEditor.putString(LOCAL_CAR_SERIES_NAME, result.mSeriesInfo.seriesName);

            preferenceEditor.putString(LOCAL_CAR_BRAND_IMAGE, result.mBrandInfo.brandImage);

            // Reached only when every put above succeeded. The tag update starts asynchronously
            // before commit has written the entries.
            result.setPushBrandTag(result.mBrandInfo.brandId);
        } catch (Exception ex) {

        }

        // commit writes synchronously on the calling thread; its boolean success result is not
        // checked.
        preferenceEditor.commit();
    }

    /**
     * On an AsyncTask background thread, clears every tag of the push agent and then adds "brand_"
     * + tag. A brand id of "12" therefore leaves the single tag "brand_12", and a null tag is
     * added as "brand_null". Any exception is only printed.
     */
    public void setPushBrandTag(String tag) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    PushAgent mPushAgent = PushAgent.getInstance(KernelManager._GetObject().getContext());
                    // Resetting first removes the tag of a previously saved brand, so tags of
                    // different cars do not pile up.
                    mPushAgent.getTagManager().reset();
                    TagManager.Result tagResult = mPushAgent.getTagManager().add("brand_" + params[0]);
                    Log.i("CarInfo", "setPushBrandTag result:" + tagResult + " tag:" + params[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }.execute(tag);

    }

    public int getCrun() {
        return mCrun;
    }

    public void setCrun(int crun) {
        mCrun = crun;
    }

    public RequestResult.BrandItem getBrandInfo() {
        return mBrandInfo;
    }

    public void setBrandInfo(RequestResult.BrandItem brandInfo) {
        mBrandInfo = brandInfo;
    }

    public RequestResult.SeriesItem getSeriesInfo() {
        return mSeriesInfo;
    }

    public void setSeriesInfo(RequestResult.SeriesItem seriesInfo) {
        mSeriesInfo = seriesInfo;
    }

    public RequestResult.ModelItem getModelInfo() {
        return mModelInfo;
    }

    public void setModelInfo(RequestResult.ModelItem modelInfo) {
        mModelInfo = modelInfo;
    }

    /**
     * 某辆车的品牌ID，取不到时返回空串
     */
    public String getBrandId() {
        // A null mBrandInfo throws here; the catch turns that into "", as it does for a null
        // brandId.
        try {
            return mBrandInfo.brandId == null ? "" : mBrandInfo.brandId;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Joins brand name and model name with no separator; brand "A" and model "B" give "AB". A
     * missing item or name is skipped, so with both missing the result is "".
     */
    public String getCarModelInfo() {
        StringBuilder modelInfo = new StringBuilder();
        try {
            if (mBrandInfo != null && null != mBrandInfo.brandName) {
                modelInfo.append(mBrandInfo.brandName);
            }
            if (mModelInfo != null && null != mModelInfo.modelName) {
                modelInfo.append(mModelInfo.modelName);
            }
        } catch (Exception ex) {
        }
        return modelInfo.toString();
    }

    /**
     * Builds fresh brand, model and series items, so changing the copy's items leaves this car's
     * items alone. All three items must be non-null, because a NullPointerException here is not
     * caught. Only the listed item fields are copied, and the underscore-named fields stay at
     * their defaults in the copy.
     */
    public CarInfo copy() {
        CarInfo carInfo = new CarInfo();
        carInfo.mBrandInfo = new RequestResult.BrandItem();
        carInfo.mCrun = mCrun;
        carInfo.mId = mId;
        carInfo.mLicense = mLicense;
        carInfo.mLicenseTime = mLicenseTime;
        carInfo.mModelInfo = new RequestResult.ModelItem();
        carInfo.mSeriesInfo = new RequestResult.SeriesItem();

        carInfo.mBrandInfo.brandId = mBrandInfo.brandId;
        carInfo.mBrandInfo.brandName = mBrandInfo.brandName;
        carInfo.mBrandInfo.brandImage = mBrandInfo.brandImage;
        carInfo.mBrandInfo.prefix = mBrandInfo.prefix;

        carInfo.mModelInfo.modelId = mModelInfo.modelId;
        carInfo.mModelInfo.modelName = mModelInfo.modelName;
        carInfo.mSeriesInfo.seriesId = mSeriesInfo.seriesId;
        carInfo.mSeriesInfo.seriesName = mSeriesInfo.seriesName;
        carInfo.mBrandInfo.brandImage = mBrandInfo.brandImage;
        return carInfo;
    }

    @Override
    public int getViewType() {
        // Every CarInfo reports view type 1, whatever its data.
        return 1;
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    @Override
    public int getViewSubType() {
        return SUB_TYPE_ITEM_CAR;
    }

    public String getLicenseTime() {
        return mLicenseTime;
    }

    public void setLicenseTime(String licenseTime) {
        mLicenseTime = licenseTime;
    }

    /**
     * car_id through car_license are a second set of fields, reached only through their own
     * accessors. getLocalCar, saveLocalCar, copy and getCarModelInfo never touch them, and setting
     * car_id does not change getId.
     */
    private int car_id;

    private String brand_id;
    private String brand;

    private String series_id;
    private String series;

    private String model_id;
    private String model;

    private String car_license;

    public int getCar_id() {
        return car_id;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCar_license() {
        return car_license;
    }

    public void setCar_license(String car_license) {
        this.car_license = car_license;
    }
}
