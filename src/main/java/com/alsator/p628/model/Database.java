package com.alsator.p628.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alsator.p628.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("javadoc")
public class Database extends SQLiteOpenHelper
{
    /**
     * Public table names that match the CREATE statements in onCreate.
     */
    public static final String TableUsers = "Users";
    
    public static final String TableEvents = "Events";
    
    public static final String TableContacts = "Contacts";
    
    public static final String TablePharmacies = "Pharmacies";
    
    public static final String TableReminders = "Reminders";
    
    /**
     * Handle shared by every query method; the constructor sets it, and open sets it again.
     */
    private SQLiteDatabase _database;
    
    private static Database _instance;
    
    /**
     * Lazily creates the single instance. It is synchronized so that two threads calling at once
     * cannot build two helpers over the same file.
     */
    public static synchronized Database getInstance()
    {
        if (null == _instance)
        {
            _instance = new Database();
        }
        
        return _instance;
    }
    
    public SQLiteDatabase getDatabase()
    {
        return _database;
    }
    
    public void beginTransaction()
    {
        _database.beginTransaction();
    }
    
    /**
     * Marks the transaction successful before ending it, so each beginTransaction/endTransaction
     * pair commits its changes. It must follow an earlier beginTransaction.
     */
    public void endTransaction()
    {
        _database.setTransactionSuccessful();
        _database.endTransaction();
    }
    
    /**
     * Runs an unfiltered query over the whole table only to read the cursor's column names, and
     * closes the cursor before returning.
     */
    public String[] getColumnNames(String table)
    {
        Cursor cursor = _database.query(table, null, null, null, null, null, null);
        String[] columnNames = cursor.getColumnNames();
        cursor.close();
        return columnNames;
    }
    
    public ArrayList<ContentValues> select(String table)
    {
        return select(table, null, null);
    }
    
    public ArrayList<ContentValues> select(String table, String where)
    {
        return select(table, where, null);
    }
    
    public ArrayList<ContentValues> select(String table, String[] columnNames)
    {
        return select(table, null, columnNames);
    }
    
    /**
     * Returns one ContentValues per matching row. where is a raw SQL condition without arguments.
     * columnNames, if given, limits both the query and the conversion to those columns; null means
     * all columns. Each value is converted by its column's declared type, so a Users row comes
     * back with isActive as a Boolean and points as an Integer.
     */
    public ArrayList<ContentValues> select(String table, String where, String[] columnNames)
    {
        ArrayList<ContentValues> objects = new ArrayList<ContentValues>();
        HashMap<String, String> tableColumns = new HashMap<String, String>();
        
        // get all columns from table
        {
            Cursor cursor = _database.rawQuery("PRAGMA table_info(" + table + ")", null);
            
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    String columnName = cursor.getString(cursor.getColumnIndex("name"));
                    boolean deleteColumn = false;
                    
                    // With a column filter, a column is dropped unless it appears in columnNames;
                    // without a filter, every column is kept.
                    if (columnNames != null)
                    {
                        deleteColumn = true;
                    }
                    
                    if (columnNames != null)
                    {
                        for (String parametarColumnName : columnNames)
                        {
                            if (parametarColumnName.equals(columnName))
                            {
                                deleteColumn = false;
                                break;
                            }
                        }
                    }
                    
                    if (false == deleteColumn)
                    {
                        // Maps each column name to its declared type text exactly as written in
                        // CREATE TABLE, for example TEXT or BOOL.
                        tableColumns.put(columnName, cursor.getString(cursor.getColumnIndex("type")));
                    }
                    
                    cursor.moveToNext();
                }
            }
            
            cursor.close();
        }
        
        // values reading
        
        Cursor cursor = _database.query(table, columnNames, where, null, null, null, null);
        
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop below
        // runs zero times and an empty list is returned.
        cursor.moveToFirst();
        
        while (!cursor.isAfterLast())
        {
            ContentValues object = new ContentValues();
            objects.add(object);
            
            // HashMap order is unspecified, but each value is stored under its column name, so the
            // order has no effect on the result.
            for (String columnName : tableColumns.keySet())
            {
                String type = tableColumns.get(columnName);
                
                // Type matching is exact and case-sensitive. A column declared DateTime is
                // multiplied by 1000, so a stored 90 becomes 90000. The Events times are declared
                // INTEGER and are therefore read unscaled.
                if (type.equals("DateTime"))
                {
                    long value = cursor.getLong(cursor.getColumnIndex(columnName)) * 1000;
                    object.put(columnName, value);
                }
                else if (type.equals("INTEGER"))
                {
                    int value = cursor.getInt(cursor.getColumnIndex(columnName));
                    object.put(columnName, value);
                }
                else if (type.equals("TEXT"))
                {
                    String value = cursor.getString(cursor.getColumnIndex(columnName));
                    object.put(columnName, value);
                }
                else if (type.equals("REAL"))
                {
                    double value = cursor.getDouble(cursor.getColumnIndex(columnName));
                    object.put(columnName, value);
                }
                else if (type.equals("BOOL"))
                {
                    // Only a stored 1 reads as true; 0 or any other number gives false.
                    boolean value = (cursor.getInt(cursor.getColumnIndex(columnName)) == 1);
                    object.put(columnName, value);
                }
                else if (false == type.equals("NULL"))
                {
                    Log.d("DataBase", "Unknown DataType: " + type);
                }
            }
            
            cursor.moveToNext();
        }
        
        cursor.close();
        
        return objects;
    }
    
    public void save(String table, ContentValues values)
    {
        save(table, values, null);
    }
    
    /**
     * With a where condition, this updates the matching rows; when none matched, or when no
     * condition was given, it inserts values as a new row. For example, where id='x' matching no
     * row leads to an insert, so values must then hold every NOT NULL column, such as id.
     */
    public void save(String table, ContentValues values, String where)
    {
        int update = 0;
        
        if (where != null)
        {
            update = _database.update(table, values, where, null);
        }
        
        if (update == 0)
        {
            _database.insert(table, null, values);
        }
    }
    
    public int rowCount(String table)
    {
        return rowCount(table, null);
    }
    
    public int rowCount(String table, String where)
    {
        // queryNumEntries counts the rows matching where (null counts all) and returns a long,
        // which is narrowed to int here.
        return (int)DatabaseUtils.queryNumEntries(_database, table, where);
    }
    
    public void remove(String table)
    {
        // Deletes every row; the table itself remains.
        _database.delete(table, null, null);
    }
    
    public void remove(String table, String where)
    {
        _database.delete(table, where, null);
    }
    
    /**
     * Needed only after close, since the constructor already opens the database.
     */
    public void open()
    {
        _database = getWritableDatabase();
    }
    
    @Override
    public void close()
    {
        // Closes the shared handle but keeps the singleton, so the other methods cannot be used
        // until open is called again.
        _database.close();
    }
    
    private Database()
    {
        // Uses the database file name Database and schema version 1; the shared activity supplies
        // the context.
        super(MainActivity.getSharedActivity(), "Database", null, 1);
        
        // initialisation
        _database = getWritableDatabase();
    }
    
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Runs only when the database file is first created. IF NOT EXISTS keeps each statement
        // harmless if the table already exists. BOOL columns hold 0 or 1, which matches the BOOL
        // branch in select.
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + TableUsers
                + " ("
                + "id TEXT PRIMARY KEY NOT NULL, "
                + "isActive BOOL NOT NULL, "
                + "name TEXT NULL, "
                + "phone TEXT NULL, "
                + "photoName TEXT NULL, "
                + "points INTEGER NULL, "
                + "pznCode TEXT NOT NULL, "
                + "state TEXT NOT NULL"
                + ")");
        
        // startsOn and confirmedOn are declared INTEGER, and interval defaults to 0 when an insert
        // omits it.
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + TableEvents
                + " ("
                + "id TEXT PRIMARY KEY NOT NULL, "
                + "confirmedOn INTEGER NULL, "
                + "doctorId TEXT NULL, "
                + "interval INTEGER NULL DEFAULT 0, "
                + "isMoved BOOL NULL, "
                + "location TEXT NULL, "
                + "note TEXT NULL, "
                + "parentId TEXT NULL, "
                + "startsOn INTEGER NOT NULL, "
                + "title TEXT NULL, "
                + "typeClass TEXT NOT NULL"
                + ")");
        
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + TableContacts
                + " ("
                + "id TEXT PRIMARY KEY NOT NULL, "
                + "familyName TEXT NOT NULL, "
                + "firstName TEXT NULL, "
                + "city TEXT NULL, "
                + "mail TEXT NULL, "
                + "phone TEXT NULL, "
                + "street TEXT NULL"
                + ")");
        
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + TablePharmacies
                + " ("
                + "id TEXT PRIMARY KEY NOT NULL, "
                + "name TEXT NULL, "
                + "phone TEXT NULL, "
                + "fax TEXT NULL, "
                + "mail TEXT NULL, "
                + "url TEXT NULL, "
                + "street TEXT NULL, "
                + "city TEXT NULL, "
                + "zip TEXT NULL, "
                + "cityDistrict TEXT NULL, "
                + "country TEXT NULL, "
                + "region TEXT NULL, "
                + "longitude REAL NULL, "
                + "latitude REAL NULL"
                + "" + ")");
        
        // The composite primary key allows one row per index for each eventId. index is quoted
        // because it is an SQL keyword.
        database.execSQL("CREATE TABLE IF NOT EXISTS "
                + TableReminders
                + " "
                + "(eventId TEXT NOT NULL, 'index' INTEGER NOT NULL, interval INTEGER NULL, intervalExists BOOL NOT NULL, PRIMARY KEY (eventId, 'index')"
                + ")");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // not implemented
    }
    
    /**
     * Stores object under key in its single-quoted form, so plain names and the quoted Reminders
     * column 'index' are written the same way. Any existing bare or quoted entry is removed first,
     * leaving only one. For example, putObject(v, "index", 2) and putObject(v, "'index'", 2) both
     * leave just 'index' = 2.
     */
    public static void putObject(ContentValues contentValues, String key, Object object)
    {
        // Strips surrounding quotes so a caller may pass the key in either form.
        if (key.startsWith("'") && key.endsWith("'"))
        {
            key = key.substring(1, key.length() - 1);
        }
        
        if (contentValues.containsKey(key))
        {
            contentValues.remove(key);
        }
        
        if (contentValues.containsKey("'" + key + "'"))
        {
            contentValues.remove("'" + key + "'");
        }
        
        key = "'" + key + "'";
        
        // Only the boxed types listed here are stored. A null object or any other type, such as
        // Date, matches no branch, so the key ends up removed and a message is logged.
        if (object instanceof String)
        {
            contentValues.put(key, (String)object);
        }
        else if (object instanceof Integer)
        {
            contentValues.put(key, (Integer)object);
        }
        else if (object instanceof Double)
        {
            contentValues.put(key, (Double)object);
        }
        else if (object instanceof Float)
        {
            contentValues.put(key, (Float)object);
        }
        else if (object instanceof Boolean)
        {
            contentValues.put(key, (Boolean)object);
        }
        else if (object instanceof Byte)
        {
            contentValues.put(key, (Byte)object);
        }
        else if (object instanceof Long)
        {
            contentValues.put(key, (Long)object);
        }
        else if (object instanceof Short)
        {
            contentValues.put(key, (Short)object);
        }
        else
        {
            Log.d("", "Unsupported data type for storing in ContentValues.");
        }
    }
}
