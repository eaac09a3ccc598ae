/*
 * Maps a subscription record to the TAB_SUBSCRIBE table through ORMLite, using the DAO from
 * KernelManager's database helper. save stamps lastRequestDate and then inserts or updates the row
 * keyed by subscrId. deleteInDatabase removes that row, and getFirstSubscribeInfo reads back one
 * stored row. All three swallow any exception, so a failed database call passes silently; only the
 * reader shows it, by returning null.
 */
package com.evritra.bi_ma_wen_android.data;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "TAB_SUBSCRIBE")
public class SubscribeInfo implements Serializable{
	
	/**
	 * These strings are the stored column names. Changing one renames the column in the schema, so
	 * databases already created with the old name would no longer match.
	 */
	private static final String SUBSCRIBE_ID = "SUBSCRIBE_ID";
	private static final String USER_ID = "USER_ID";
	private static final String SUBSCRIBE_STATE = "SUBSCRIBE_STATE";
	private static final String SUBSCRIBE_PHONE = "SUBSCRIBE_PHONE";
	private static final String SUBSCRIBE_ADDRESS = "SUBSCRIBE_ADDRESS";
	private static final String SUBSCRIBE_LAT = "SUBSCRIBE_LAT";
	private static final String SUBSCRIBE_LON = "SUBSCRIBE_LON";
	private static final String SUBSCRIBE_REQUEST_DATE = "SUBSCRIBE_REQUEST_DATE";
	private static final String SUBCRIBE_CITY = "SUBCRIBE_CITY";
	private static final String SUBSCRIBE_STREET = "SUBSCRIBE_STREET";
	private static final String SUBSCRIBE_STREET_NUM = "SUBSCRIBE_STREET_NUM";
	private static final String SUBSCRIBE_DIST = "SUBSCRIBE_DIST";
	
	/** 服务器分配的预约的唯一ID*/
	@DatabaseField(id = true, columnName = SUBSCRIBE_ID)
	public int subscrId;
	
	/** 预约成功的商户的USERID*/
	@DatabaseField(columnName = USER_ID)
	public int subscrUserId;
	
	/** 预约状态*/
	@DatabaseField(columnName = SUBSCRIBE_STATE)
	public int subscrState;
	
	/** 预约电话*/
	@DatabaseField(columnName = SUBSCRIBE_PHONE)
	public String subscrPhone;
	
	/** 预约地址*/
	@DatabaseField(canBeNull = false, columnName = SUBSCRIBE_ADDRESS)
	public String subscrAddress;
	
	/** 预约所在位置-纬度*/
	@DatabaseField(canBeNull = false, columnName = SUBSCRIBE_LAT)
	public double subscrLat;
	
	/** 预约所在位置-经度*/
	@DatabaseField(canBeNull = false, columnName = SUBSCRIBE_LON)
	public double subscrLon;
	
	/**
	 * Set only by save, to the time of the call. Any value placed here beforehand is overwritten
	 * when the record is saved.
	 */
	@DatabaseField(columnName = SUBSCRIBE_REQUEST_DATE)
	public Date lastRequestDate;
	
	@DatabaseField(columnName = SUBCRIBE_CITY)
	public String subscrCity;
	
	@DatabaseField(columnName = SUBSCRIBE_STREET)
	public String subscrStreet;
	
	@DatabaseField(columnName = SUBSCRIBE_STREET_NUM)
	public String subscrStreetNum;
	
	@DatabaseField(columnName = SUBSCRIBE_DIST)
	public String subscrDist;
	
	/**
	 * createOrUpdate inserts a new row when no row has this subscrId, and otherwise overwrites
	 * that row. The date is set before the write so that it is stored along with the other fields.
	 */
	public void save(){
		try {
			Dao<SubscribeInfo, Integer> useInfoDao = KernelManager._GetObject().getDatabaseHelper().getDao(SubscribeInfo.class);
			lastRequestDate = new Date();
			useInfoDao.createOrUpdate(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The row is matched by its id field, subscrId; the other field values play no part in which
	 * row is deleted.
	 */
	public void deleteInDatabase(){
		try {
			Dao<SubscribeInfo, Integer> useInfoDao = KernelManager._GetObject().getDatabaseHelper().getDao(SubscribeInfo.class);
			useInfoDao.delete(this);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The query has no filter and no ordering, so which row comes back is up to the database. The
	 * result is null when the table is empty or when any exception is thrown.
	 */
	public static SubscribeInfo getFirstSubscribeInfo(){
		SubscribeInfo info = null;
		try {
			Dao<SubscribeInfo, Integer> useInfoDao = KernelManager._GetObject().getDatabaseHelper().getDao(SubscribeInfo.class);
			info = useInfoDao.queryBuilder().queryForFirst();
		} catch (Exception e) {
		}
		return info;
	}
}
