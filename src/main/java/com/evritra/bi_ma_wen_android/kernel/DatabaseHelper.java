/*
 * Opens the local SQLite file through OrmLite and makes sure its user, subscription and city
 * tables exist. Creating and upgrading share one path. onUpgrade reruns onCreate, whose
 * create-if-not-exists calls add only the missing tables, and then applies UserInfo.alterTable.
 */
package com.evritra.bi_ma_wen_android.kernel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.evritra.bi_ma_wen_android.data.CityInfo;
import com.evritra.bi_ma_wen_android.data.SubscribeInfo;
import com.evritra.bi_ma_wen_android.data.UserInfo;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "bimawen.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that hold a lower
	 * version.
	 */
	private static final int DATABASE_VERSION = 4;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.i("DatabaseHelper", "db_version:" + DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		Log.i("DatabaseHelper", "create tables...");
		try {
			TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
			TableUtils.createTableIfNotExists(connectionSource,
					SubscribeInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, CityInfo.class);
		} catch (SQLException e) {
			// A failed create is only printed, so opening continues without that table.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		Log.i("DatabaseHelper", "upgrade tables...");
		// oldVersion is not consulted; every upgrade takes the same steps.
		onCreate(db, connectionSource);

		UserInfo.alterTable(db);
	}

	@Override
	public void close() {
		super.close();
	}
}
