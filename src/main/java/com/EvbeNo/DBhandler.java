/*
 * Stores city names in one SQLite table whose file lives in the app's external files directory.
 * SQLiteOpenHelper calls onCreate to build the table on first open, and calls onUpgrade, which
 * drops and rebuilds it, when DB_VERSION_NUMBER rises. addCity inserts a name and lets SQLite
 * assign the id. getAllcity reads every name into a list, and getCityById returns a cursor over
 * one id.
 */
package com.EvbeNo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBhandler extends SQLiteOpenHelper {

	public static final String TABLE1_NAME = "city";
	public static final String KEY_ID_City= "cityId";
	public static final String KEY_CityName = "cityName";

	private static String CREATE_TABLE1;
	static String         DATABASE_NAME    = "demodatabase";

	private static final int DB_VERSION_NUMBER = 1;

	
	 private ContentValues     cValues;
	 private SQLiteDatabase    dataBase          = null;
	 private Cursor            cursor;

	public DBhandler(Context context) {
		// Passing a full path instead of a bare name puts the database file at the external files
		// directory path plus "/demodatabase".
		super(context, context.getExternalFilesDir(null).getAbsolutePath()+"/"+ DATABASE_NAME, null,DB_VERSION_NUMBER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CREATE_TABLE1 = "CREATE TABLE " + TABLE1_NAME + "(" + KEY_ID_City
				+ " INTEGER PRIMARY KEY autoincrement, " + KEY_CityName
				+ " TEXT)";
		                 db.execSQL(CREATE_TABLE1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored city, so a version bump empties the data.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE1_NAME);

		// Create tables again
		onCreate(db);
	}

	public void addCity(String cityName) {
    	dataBase = this.getWritableDatabase();
    	cValues  = new ContentValues();
    	cValues.put(KEY_CityName, cityName);
    	dataBase.insert(TABLE1_NAME, null, cValues);
    	Log.i("inserted", "inside Table");
    	dataBase.close();
    }
	
	public ArrayList<String> getAllcity()
	{
	   ArrayList<String> array_list = new ArrayList<String>();
	   SQLiteDatabase db = this.getReadableDatabase();
	   Cursor res =  db.rawQuery( "select cityName from " + TABLE1_NAME + " ", null);
	   res.moveToFirst();

	   // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
	   // runs and an empty list comes back.
	   while (res.isAfterLast() == false) {
		   array_list.add(res.getString(res.getColumnIndex(KEY_CityName)));
		   res.moveToNext();
	   }
	   res.close();
	   return array_list;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getCityById(String cityId) {
		dataBase =this.getReadableDatabase();
		cursor=dataBase.rawQuery("select * from "+TABLE1_NAME+" Where "+KEY_ID_City+"=?", new String[]{ String.valueOf(cityId) });
		return cursor;
		
	}

}
