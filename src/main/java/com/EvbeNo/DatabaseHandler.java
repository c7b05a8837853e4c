/*
 * Keeps city id and name pairs in three SQLite tables of city.db: tdl_city, keyed by an integer
 * id, and source_city and destination_city, whose text ids have no key. GetInstance hands out one
 * shared handler, created lazily from the first context passed. Each method opens the database
 * itself, and the add and list methods close it afterwards. The add methods insert one row from a
 * get_set object, and the list methods read a whole table back into get_set lists. mDatabase is
 * shared and reassigned by most methods, so it holds only the handle from whichever assigned it
 * last.
 */
package com.EvbeNo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHandler extends SQLiteOpenHelper
{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates all three tables and so loses their rows.
     */
    private static final int DATABASE_VERSION = 7;


    public static final String TABLE_SourceCity="source_city";
    public static final String TABLE_DestinationCity="destination_city";

    private static DatabaseHandler _instance = null;

    private static final String DATABASE_NAME = "city.db";

    private static final String CITY = "city";
    private static final String KEY_ID="id";

    public static final String TABLE_CITY="tdl_city";

    SQLiteDatabase mDatabase;

    public DatabaseHandler(Context context)
    {
        super(context, DATABASE_NAME,null,DATABASE_VERSION);
    }

    /**
     * The context from the first call is kept, and contexts from later calls are ignored once
     * _instance is set. The public constructor still lets callers make separate handlers.
     */
    public static DatabaseHandler GetInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new DatabaseHandler(context);
        }
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The tables are created through the handle SQLiteOpenHelper passes in.
        mDatabase = db;

        // Because id is the integer primary key here, inserting an id already present makes insert
        // fail and return -1 without adding the row. The two tables below allow repeated ids.
        String CREATE_TABLE_CITY = "CREATE TABLE "+TABLE_CITY+"("+KEY_ID+" INTEGER PRIMARY KEY , "+CITY+" TEXT )";
        mDatabase.execSQL(CREATE_TABLE_CITY);

        String CREATE_TABLE_SourceCity = "CREATE TABLE "+TABLE_SourceCity+"("+KEY_ID+" TEXT , "+CITY+" TEXT )";
        String CREATE_TABLE_destinationCity = "CREATE TABLE "+TABLE_DestinationCity+"("+KEY_ID+" TEXT , "+CITY+" TEXT )";
        mDatabase.execSQL(CREATE_TABLE_SourceCity);
        mDatabase.execSQL(CREATE_TABLE_destinationCity);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        mDatabase = db;
        // Each table is dropped with IF EXISTS, so the upgrade works even if a table was never
        // created.
        mDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_CITY);
        mDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_SourceCity);
        mDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_DestinationCity);
        onCreate(mDatabase);
    }

    public void addCity(get_set city)
    {
        mDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ID,city.getCityId());
        values.put(CITY,city.getCityname());
        mDatabase.insert(TABLE_CITY, null, values);
        mDatabase.close();

    }
    /**
     * source_city has no key, so adding the same city twice stores two rows, and getId then
     * returns the first one.
     */
    public void addSourceCity(get_set city)
    {
        mDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ID,city.getCityId());
        values.put(CITY,city.getCityname());
        Log.i("values_source",values.toString());
        mDatabase.insert(TABLE_SourceCity, null, values);
        mDatabase.close();

    }
    public void addDestinationCity(get_set city)
    {
        mDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ID,city.getCityId());
        values.put(CITY,city.getCityname());
        Log.i("values_destination",values.toString());
        mDatabase.insert(TABLE_DestinationCity, null, values);
        mDatabase.close();

    }


    public ArrayList<get_set> getAllCity()
    {
        ArrayList<get_set> cityList = new ArrayList<get_set>();

        mDatabase = this.getWritableDatabase();
        Cursor cursor = mDatabase.rawQuery("select * from "+TABLE_CITY, null);

        // moveToFirst returns false on an empty table, giving an empty list. Indexes 0 and 1 rely
        // on select * returning id then city, the order the CREATE statement sets.
        if (cursor.moveToFirst())
        {
            do
            {
                get_set city1 = new get_set();
                // The integer id comes back as text, e.g. 42 becomes "42".
                city1.setCityId(cursor.getString(0));
                city1.setCityname(cursor.getString(1));

                cityList.add(city1);
            }
            while (cursor.moveToNext());
        }
        mDatabase.close();
        return cityList;
    }

    public ArrayList<get_set> getSourceCity()
    {
        ArrayList<get_set> cityList = new ArrayList<get_set>();

        mDatabase = this.getWritableDatabase();
        Cursor cursor = mDatabase.rawQuery("select * from "+TABLE_SourceCity, null);

        if (cursor.moveToFirst())
        {
            do
            {
                get_set city1 = new get_set();
                city1.setCityId(cursor.getString(0));
                city1.setCityname(cursor.getString(1));

                cityList.add(city1);
            }
            while (cursor.moveToNext());
        }
        mDatabase.close();
        cursor.close();
        return cityList;
    }

    public ArrayList<get_set> getDestinationCity()
    {
        ArrayList<get_set> cityList = new ArrayList<get_set>();

        mDatabase = this.getWritableDatabase();
        Cursor cursor = mDatabase.rawQuery("select * from "+TABLE_DestinationCity, null);

        if (cursor.moveToFirst())
        {
            do
            {
                get_set city1 = new get_set();
                city1.setCityId(cursor.getString(0));
                city1.setCityname(cursor.getString(1));

                cityList.add(city1);
            }
            while (cursor.moveToNext());
        }
        mDatabase.close();
        cursor.close();
        return cityList;
    }

    /**
     * Opens the database itself, since the add and get methods close it. Each id is followed by
     * " \n", so ids 3 and 7 give "3 \n7 \n". An empty table gives "".
     */
    public String getCityId()
    {
        String[] columns = new String[]{ KEY_ID, CITY };

        mDatabase = this.getReadableDatabase();
        Cursor c = mDatabase.query(TABLE_CITY, columns, null, null,null, null, null, null);

        // The id column is found by name, so the order of the columns array does not matter.
        int idColumn = c.getColumnIndex(KEY_ID);

        String ids="";

        c.moveToFirst();

        while (c.isAfterLast() == false)
        {
            // Each id is read with getInt, so SQLite converts the stored value to an integer
            // before it is appended.
            ids = ids + c.getInt(idColumn) + " \n";
            c.moveToNext();
        }
        return ids;

    }


    /**
     * Builds the same " \n"-separated id list as getCityId, but from source_city; an empty table
     * gives "".
     */
    public String getSourceCityId()
    {
        String[] columns = new String[]{ KEY_ID, CITY };

        mDatabase = this.getReadableDatabase();
        Cursor c = mDatabase.query(TABLE_SourceCity, columns, null, null,null, null, null, null);

        int idColumn = c.getColumnIndex(KEY_ID);

        String ids="";

        c.moveToFirst();

        while (c.isAfterLast() == false)
        {
            // source_city stores ids as text, which getInt turns into integers, e.g. "12" gives
            // 12.
            ids = ids + c.getInt(idColumn) + " \n";
            c.moveToNext();
        }
        return ids;

    }


    /**
     * Searches only source_city. If a name appears more than once, the id of the first row
     * returned is used; a name not there gives "".
     */
    public String getId(String city)
    {
        String id="";

        // The name is bound as a ? argument, so it is matched as a value rather than spliced into
        // the SQL text.
        String sql = "SELECT "+KEY_ID+" FROM "+TABLE_SourceCity+" WHERE "+CITY+"=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{ city });

       // Checking getCount avoids reading from an empty cursor, and both branches close the cursor
       // before returning.
       if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                id = cursor.getString(cursor.getColumnIndex(KEY_ID));
                Log.i ("KEY_ID", id);
                cursor.close();
            } else {
                id = "";
                Log.i ("KEY_ID", id);
                cursor.close();
            }

        return id;

    }




    /**
     * Empties only the source and destination tables, which stay for new rows. tdl_city and its
     * rows are kept.
     */
    public void deleteTables()
    {
        SQLiteDatabase db = this.getWritableDatabase(); // get writable database
        db.execSQL("DELETE FROM "+TABLE_SourceCity); // query to empty the tables
        db.execSQL("DELETE FROM "+TABLE_DestinationCity);
    }

    public int checkTable()
    {
        // count(*) always yields exactly one row, so moveToFirst succeeds and an empty tdl_city
        // gives 0.
        String count = "SELECT count(*) FROM "+TABLE_CITY;
        mDatabase = this.getReadableDatabase();
        Cursor mcursor = mDatabase.rawQuery(count, null);
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);

        Log.i("icount", ""+icount);
        return icount;
    }

    public int checksourceTable()
    {
        // Same single-row count as checkTable, taken over source_city instead.
        String count = "SELECT count(*) FROM "+TABLE_SourceCity;
        mDatabase = this.getReadableDatabase();
        Cursor mcursor = mDatabase.rawQuery(count, null);
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);

        Log.i("icount", ""+icount);
        return icount;
    }


}
