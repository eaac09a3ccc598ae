/*
 * Keeps the app's user in TAB_USERINFO through ORMLite and also holds session-only counters and
 * car choices that are never stored. The logged-in user is the first row with a non-null TOKEN. If
 * no row has one, the placeholder row with id LOCAL_USER_ID stands in, and it is created on
 * demand. userLogined clears every token and then writes this user with its own token, so
 * afterwards its row is the only one holding a token. userLogout clears all tokens and turns this
 * object back into the placeholder. Logging in and out also add or remove a push-service alias for
 * the user id.
 */
package com.evritra.bi_ma_wen_android.data;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;
import com.umeng.message.PushAgent;

@DatabaseTable(tableName = "TAB_USERINFO")
public class UserInfo {
	/**
	 * Id of the placeholder user. It is not positive, so the push alias methods skip it.
	 */
	public static final Integer LOCAL_USER_ID = -1;
	private static final String LOCAL_TOKEN = "local_token";
	public static final String USER_ID = "USER_ID";
	public static final String USER_NAME = "USER_NAME";
	public static final String TOKEN = "TOKEN";
	public static final String ACCOUNT = "ACCOUNT";
	public static final String PHONE = "PHONE";
	public static final String CONTACT_NAME = "CONTACT_NAME";
	public static final String CITY_ID = "CITY_ID";
	public static final String NEW_MESSAGE_ID = "NEW_MESSAGE_ID";

	@DatabaseField(id = true, columnName = USER_ID)
	private int mUserId;

	@DatabaseField(columnName = USER_NAME)
	private String mUserName;

	@DatabaseField(columnName = TOKEN)
	private String mToken;
	
	@DatabaseField(columnName = NEW_MESSAGE_ID)
	public long newMessageId;

	@DatabaseField(canBeNull = false, columnName = ACCOUNT)
	private String mAccount;
	
	@DatabaseField(columnName = PHONE)
	private String mPhone;
	
	@DatabaseField(columnName = CONTACT_NAME)
	private String mContactName;
	
	@DatabaseField(columnName = CITY_ID)
	private String mCityId;
	
	private CarInfo mLocalCar = CarInfo.getLocalCar();
	private CarInfo mDefaultCar;
	public boolean hasPostionSite = false;
	public double latitude, longitude;
	public String realAddress, realCity, realDistrict;
	
	private int mScore;
	private double mMoney;
	public int daiPinLun, daiXiaoFei, daiQueRen, daiBaoJia;
	public int washZheKouCardNum, washFreeCardNum;
	public double washRedPacket;
	public int newMessageNum;
	
	public double baoYangQuanPrice;

	/**
	 * Tries three sources in turn: the first row with a non-null token, then the row with the
	 * placeholder id, then a new placeholder row inserted here. If an exception is thrown, it is
	 * logged and whatever was found so far is returned. That may be null, or a new placeholder
	 * that was never saved.
	 */
	public static UserInfo getLoginedUser() {
		UserInfo userInfo = null;
		try {
			Dao<UserInfo, Integer> userDao = KernelManager._GetObject()
					.getDatabaseHelper().getDao(UserInfo.class);
			QueryBuilder<UserInfo, Integer> queryBuilder = userDao
					.queryBuilder();
			queryBuilder.where().isNotNull(TOKEN);
			userInfo = queryBuilder.queryForFirst();
			if (null == userInfo) {
				// Clears the token condition before the second query, so it filters only by id.
				queryBuilder.clear();
				userInfo = queryBuilder.where()
						.eq(USER_ID, LOCAL_USER_ID)
						.queryForFirst();
			}
			if (null == userInfo) {
				userInfo = new UserInfo();
				// ACCOUNT is declared non-null, so the placeholder needs an account value before
				// create.
				userInfo.mAccount = "local_user";
				userInfo.mCityId = "021";
				userInfo.mToken = LOCAL_TOKEN;
				userInfo.mUserId = LOCAL_USER_ID;
				userDao.create(userInfo);
			}
		} catch (Exception e) {
			Log.e("UserInfo.getLoginedUser()", "exp:" + e.getMessage());
		}
		return userInfo;
	}

	/**
	 * Adds the NEW_MESSAGE_ID column to an existing table as INT. Any failure is ignored, for
	 * example when the column already exists.
	 */
	public static void alterTable(SQLiteDatabase arg0){
		try {
			arg0.execSQL(String.format("ALTER TABLE TAB_USERINFO ADD COLUMN %s INT;", NEW_MESSAGE_ID));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Works only for positive ids. The id is passed as a string and becomes params[0] in
	 * doInBackground. The alias call runs on a background thread, and its result is only logged;
	 * errors are printed and dropped.
	 */
	public void connectUmengPushAccount(int userId){
		if(userId>0){
			new AsyncTask<String, Void, Void>(){

				@Override
				protected Void doInBackground(String... params) {
					try {
						PushAgent mPushAgent = PushAgent.getInstance(KernelManager._GetObject().getContext());
						boolean result = mPushAgent.addAlias(params[0], "bimawen_umeng_push_alias_type");
						Log.i("UserInfo", "connectUmengPushAccount:"+result+" user_id:"+params[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute(""+userId);
		}
	}
	
	/**
	 * The mirror of connectUmengPushAccount. It removes the alias for the same id and alias type
	 * on a background thread, again only for positive ids.
	 */
	public void removeUmengPushAccount(int userId){
		if(userId>0){
            new AsyncTask<String, Void, Void>(){

				@Override
				protected Void doInBackground(String... params) {
					try {
						PushAgent mPushAgent = PushAgent.getInstance(KernelManager._GetObject().getContext());
						boolean result = mPushAgent.removeAlias(params[0], "bimawen_umeng_push_alias_type");
						Log.i("UserInfo", "removeUmengPushAccount:"+result+" userId:"+params[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute(""+userId);
		}
	}
	
	/**
	 * First sets TOKEN to null on every row. It then copies city, contact name, phone and user
	 * name from any stored row with this id over this object's values, and writes the object with
	 * createOrUpdate. The result is that this row becomes the only one with a token, so
	 * getLoginedUser finds it.
	 */
	public void userLogined() {
		try {
			Dao<UserInfo, Integer> userDao = KernelManager._GetObject()
					.getDatabaseHelper().getDao(UserInfo.class);

			UpdateBuilder<UserInfo, Integer> updateBuilder = userDao
					.updateBuilder();
			updateBuilder.updateColumnValue(UserInfo.TOKEN, null);
			updateBuilder.update();

			UserInfo tempUser = userDao.queryForId(mUserId);
			if (tempUser != null) {
				mCityId = tempUser.mCityId;
				mContactName = tempUser.mContactName;
				mPhone = tempUser.mPhone;
				mUserName = tempUser.mUserName;
			}
			userDao.createOrUpdate(this);
			
			connectUmengPushAccount(mUserId);
		} catch (Exception e) {
			Log.e("UserInfo.userLogined()", "exp:" + e.getMessage());
		}
	}

	/**
	 * Clears every token so no row counts as logged in. The alias is removed before mUserId
	 * changes, so it uses the departing user's id. The object then takes the placeholder id and
	 * profile fields and zeroes its counters. None of this change is written back to the database
	 * here.
	 */
	public void userLogout() {
		try {
			Dao<UserInfo, Integer> userDao = KernelManager._GetObject()
					.getDatabaseHelper().getDao(UserInfo.class);

			UpdateBuilder<UserInfo, Integer> updateBuilder = userDao
					.updateBuilder();
			updateBuilder.updateColumnValue(UserInfo.TOKEN, null);
			updateBuilder.update();
			
			removeUmengPushAccount(mUserId);

			UserInfo tempUser = userDao.queryForId(LOCAL_USER_ID);
			mUserId = LOCAL_USER_ID;

			if (tempUser != null) {
				mCityId = tempUser.mCityId;
				mContactName = tempUser.mContactName;
				mPhone = tempUser.mPhone;
				mUserName = tempUser.mUserName;
			}
			daiBaoJia = 0;
			daiPinLun = 0;
			daiQueRen = 0;
			daiXiaoFei = 0;
			mMoney = 0;
			mScore = 0;
			baoYangQuanPrice = 0;
			newMessageNum = 0;

			mDefaultCar = null;
		} catch (Exception e) {
			Log.e("UserInfo.userLogout()", "exp:" + e.getMessage());
		}
	}

	/**
	 * update only changes an existing row with this id. A user that was never created is not
	 * inserted.
	 */
	public void save() {
		try {
			Dao<UserInfo, Integer> userDao = KernelManager._GetObject()
					.getDatabaseHelper().getDao(UserInfo.class);
			userDao.update(this);
		} catch (Exception e) {
			Log.e("UserInfo.save()", "exp:" + e.getMessage());
		}
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int mUserId) {
		this.mUserId = mUserId;
	}

	public String getAccount() {
		return mAccount;
	}

	public void setAccount(String mAccount) {
		this.mAccount = mAccount;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String mToken) {
		this.mToken = mToken;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getContactName() {
		return mContactName;
	}

	public void setContactName(String mContactName) {
		this.mContactName = mContactName;
	}

	public String getCityId() {
		return mCityId;
	}

	public void setCityId(String mCityId) {
		this.mCityId = mCityId;
	}
	
	public CarInfo getLocalCar() {
		return mLocalCar;
	}

	/**
	 * The car is passed to CarInfo.saveLocalCar on every call, even when it is the same reference
	 * already held.
	 */
	public void setLocalCar(CarInfo mLocalCar) {
		if(this.mLocalCar!=mLocalCar){
			this.mLocalCar = mLocalCar;
		}
		CarInfo.saveLocalCar(mLocalCar);;
	}

	public void setScore(int mScore) {
		this.mScore = mScore;
	}

	public void setMoney(double mMoney) {
		this.mMoney = mMoney;
	}
	
	public double getMoney(){
		return mMoney;
	}

	public int getScore() {
		return mScore;
	}

	/**
	 * Held in memory only, and reset to null by userLogout.
	 */
	public void setDefaultCar(CarInfo carInfo) {
		mDefaultCar = carInfo;
	}

	public CarInfo getDefaultCar() {
		return mDefaultCar;
	}
}
