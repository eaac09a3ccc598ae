/*
 * Stores cities as rows of the ORMLite table TAB_CITY_INFO, keyed by city id, and serves them as
 * list items. The static helpers get a DAO from the KernelManager database helper to save lists
 * with createOrUpdate and to look up one city. getCityByName drops a trailing 市 and runs a LIKE
 * query. getCityById falls back to a default city built from id "021" and the shanghai string
 * resource. The nested DistrictInfo and AreaInfo are plain id/name list items with no table
 * mapping.
 */
package com.evritra.bi_ma_wen_android.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.evritra.bi_ma_wen_android.listener.IAdapterItem;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "TAB_CITY_INFO")
public class CityInfo implements IAdapterItem, Serializable {
    /**
     * These names are both the column names and the fields queried in getCityByName, so the two
     * must stay in step.
     */
    private static final String CITY_ID = "city_id";
    private static final String CITY_NAME = "city_name";
    public static final int VIEW_TYPE_CITY = 0;
    /**
     * Primary key: createOrUpdate uses it to decide between insert and update, so a repeated id in
     * a saved list overwrites the earlier row.
     */
    @DatabaseField(columnName = CITY_ID, id = true)
    private String mCityId;
    @DatabaseField(columnName = CITY_NAME)
    private String mCityName;

    public CityInfo() {
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        this.mCityId = cityId;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        this.mCityName = cityName;
    }

    @Override
    public String toString() {
        return "city_id:" + mCityId + " city_name:" + mCityName;
    }

    /**
     * Every city reports id 0 and view type 0 to adapters, whatever its data.
     */
    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE_CITY;
    }

    @Override
    public int getViewSubType() {
        return 0;
    }

    /**
     * Each item is cast to CityInfo and saved one at a time. If an element is not a CityInfo, the
     * ClassCastException is caught and printed. Items before it stay saved and the rest are
     * skipped.
     */
    public static void saveCityList(List<IAdapterItem> list) {
        try {
            Dao<CityInfo, String> dao = KernelManager._GetObject().getDatabaseHelper().getDao(CityInfo.class);
            for (IAdapterItem ci : list) {
                dao.createOrUpdate((CityInfo) ci);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * saveType is never read. This overload needs the extra int because List<IAdapterItem> and
     * List<CityInfo> erase to the same type.
     */
    public static void saveCityList(List<CityInfo> list, int saveType) {
        try {
            Dao<CityInfo, String> dao = KernelManager._GetObject().getDatabaseHelper().getDao(CityInfo.class);
            for (CityInfo ci : list) {
                dao.createOrUpdate(ci);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Strips one trailing 市, so "X市" is searched as "X". LIKE gets no wildcards added, so it
     * matches the whole name unless the name itself contains % or _. Returns the first matching
     * row, or null when none matches or an SQLException occurs. A null name throws a
     * NullPointerException that is not caught.
     */
    public static CityInfo getCityByName(String name) {
        CityInfo info = null;
        try {
            if (name.endsWith("市")) {
                name = name.substring(0, name.length() - 1);
            }
            Dao<CityInfo, String> dao = KernelManager._GetObject().getDatabaseHelper().getDao(CityInfo.class);
            QueryBuilder<CityInfo, String> builder = dao.queryBuilder();
            Where<CityInfo, String> where = builder.where();
            where.like(CITY_NAME, name);
            info = builder.queryForFirst();
            Log.i("CityInfo", "getCityByName:" + name + "  " + info);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return info;
    }

    /**
     * Never returns null. A missing row or an SQLException yields a new, unsaved CityInfo with id
     * "021" and the shanghai string resource as its name.
     */
    public static CityInfo getCityById(String id) {
        CityInfo info = null;
        try {
            Dao<CityInfo, String> dao = KernelManager._GetObject().getDatabaseHelper().getDao(CityInfo.class);
            info = dao.queryForId(id);
            Log.i("CityInfo", "getCityById:" + id + "  " + info);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        if (null == info) {
            info = new CityInfo();
            info.setCityId("021");
            info.setCityName(KernelManager._GetObject().getContext().getResources().getString(R.string.shanghai));
        }
        return info;
    }

    /**
     * District item kept in memory only, with no table mapping; id, view type and sub-type are all
     * 0.
     */
    public static class DistrictInfo implements IAdapterItem {

        private String mDistrictId;
        private String mDistrictName;

        public DistrictInfo() {
        }

        public String getDistrictId() {
            return mDistrictId;
        }

        public void setDistrictId(String districtId) {
            this.mDistrictId = districtId;
        }

        public String getDistrictName() {
            return mDistrictName;
        }

        public void setDistrictName(String districtName) {
            this.mDistrictName = districtName;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public int getViewSubType() {
            return 0;
        }

        @Override
        public long getId() {
            return 0;
        }
    }

    /**
     * Area item with the same shape as DistrictInfo: in memory only, and it reports 0 for id, view
     * type and sub-type.
     */
    public static class AreaInfo implements IAdapterItem {
        private String mAreaId;

        private String mAreaName;

        public AreaInfo() {
        }

        public String getAreaId() {
            return mAreaId;
        }

        public void setAreaId(String areaId) {
            this.mAreaId = areaId;
        }

        public String getAreaName() {
            return mAreaName;
        }

        public void setAreaName(String areaName) {
            this.mAreaName = areaName;
        }

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public int getViewType() {
            return 0;
        }

        @Override
        public int getViewSubType() {
            return 0;
        }
    }
}
