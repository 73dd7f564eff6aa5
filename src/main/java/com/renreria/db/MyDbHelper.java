/*
 * Defines the SQLite schema for the app's database and hands out one shared helper. A fresh
 * install creates the name-map, picture-path and synchronize tables. An older database gets only
 * the tables added since its version.
 */
package com.renreria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MyDbHelper extends SQLiteOpenHelper {
	/**
	 * Names shared by the create statements and by code that queries these tables. Through
	 * BaseColumns it also carries _ID, though the tables here key on id.
	 */
	public static abstract class NameMaps implements
			BaseColumns {
		public static final String TABLE_NAME = "NameMaps";
		public static final String TABLE_NAME1 = "PicturePath";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_REALNAME = "realname";
		public static final String COLUMN_SHOWNAME = "showname";
		public static final String COLUMN_TYPE = "processtype";
		public static final String COLUMN_STARTPATH = "startpath";
		public static final String COLUMN_FLAG = "flag";
		public static final String COLUMN_ENDPATH = "endpath";
	}

	/**
	 * TEXT affinity, so text that looks like a number (a name with leading zeros, a long cloud id)
	 * is stored and read back as it was written.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * The flag column is declared BOOLEAN, which SQLite gives numeric affinity, so its values are
	 * stored and read back as numbers.
	 */
	private static final String SQL_CREATE_PICTUREPATH = "CREATE TABLE "
			+ NameMaps.TABLE_NAME1 + " (" + NameMaps.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ NameMaps.COLUMN_TYPE + " INTEGER" + COMMA_SEP
			+ NameMaps.COLUMN_STARTPATH + TEXT_TYPE + COMMA_SEP
			+ NameMaps.COLUMN_FLAG + " BOOLEAN" + COMMA_SEP
			+ NameMaps.COLUMN_ENDPATH + TEXT_TYPE+" );";
	private static final String SQL_CREATE_NAMEMAPS = "CREATE TABLE "
			+ NameMaps.TABLE_NAME + "("
			+ NameMaps.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ NameMaps.COLUMN_REALNAME + TEXT_TYPE + COMMA_SEP
			+ NameMaps.COLUMN_SHOWNAME + TEXT_TYPE + ");";
	/**
	 * One row per document, with a TEXT id column for each cloud service and integer columns for
	 * delete and upload state.
	 */
	private static final String SQL_CREATE_SYNCHRONIZE_TABLE = "CREATE TABLE Synchronize_table"
			+ " ( "
			+ "id"
			+ " Integer PRIMARY KEY AUTOINCREMENT "
			+ ",documentName TEXT "
			+ ",filepath TEXT "
			+ ",driveId TEXT "
			+ ",dropboxId TEXT "
			+ ",onedriveId TEXT "
			+ ",onenoteId TEXT "
			+ ",envrnoteId TEXT "
			+ ",boxId TEXT "
			+ ",upload_success_date TEXT "
			+ ",isDelete Integer "
			+ ",isUpload_success Integer "
			+ ",isUpload Integer );";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version on the next open.
	 * A new table therefore needs a case there as well as a line in onCreate.
	 */
	public static final int DATABASE_VERSION = 3;
	public static final String DATABASE_NAME = "SimpleScan.db";

	public MyDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static MyDbHelper helper;

	/**
	 * The synchronized lazy check keeps two threads from building separate helpers for the same
	 * file.
	 */
	public static synchronized MyDbHelper getHelper(Context context) {
		if (helper == null) {
			helper = new MyDbHelper(context);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_NAMEMAPS);
		db.execSQL(SQL_CREATE_PICTUREPATH);
		db.execSQL(SQL_CREATE_SYNCHRONIZE_TABLE);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade arrives with oldVersion above every case, so it reaches default and the
		// existing tables stay as they are.
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// cases fall through so every missing table up to the current version is created
		switch (oldVersion) {
		// From version 1 this creates PicturePath and falls into case 2, which adds
		// Synchronize_table. From version 2 only the second table is created.
		case 1:
			db.execSQL(SQL_CREATE_PICTUREPATH);
		case 2:
			db.execSQL(SQL_CREATE_SYNCHRONIZE_TABLE);
		default:
			break;
		}
	}

}
