/*
 * Creates and opens a two-table SQLite database of records and their weekday repeat rows, and
 * offers insert, query, update and delete calls for each table. A record points to a repeat row
 * through REPEAT_FOREIGN_KEY, so deleting a repeat row while foreign keys are on also removes the
 * records that point to it. Most write methods close the database before returning, while the
 * cursor-returning queries leave it open and the caller closes the cursor.
 * insertDataTableRepeatRecord links a new repeat row to a record by matching NAME, so a record
 * must exist before its repeat row is inserted for the link to be made.
 */
package com.elralia.autosilent.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mydatabase.db";
    /**
     * Raising this number makes onUpgrade run on existing databases, which empties both tables.
     */
    private static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + ListContract.ListEntry.TABLE_NAME + " ("
                + ListContract.ListEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ListContract.ListEntry.COL_2 + " TEXT NOT NULL UNIQUE, "
                + ListContract.ListEntry.COL_3 + " TEXT, " + ListContract.ListEntry.COL_4 + " TEXT, "+ ListContract.ListEntry.COL_5 + " TEXT, "+ ListContract.ListEntry.COL_6 + " INTEGER DEFAULT 1, "
                + ListContract.ListEntry.COL_7 + " INTEGER, " + " FOREIGN KEY(" + ListContract.ListEntry.COL_7 + ") REFERENCES "
                + ListContract.RepeatRecordClass.TABLE_NAME+"("+ListContract.RepeatRecordClass._ID+") ON DELETE CASCADE" + " ); ");

        // One text value is stored per weekday, Sunday through Saturday, plus the NAME used to
        // match the row to a record. No column here is unique, so several repeat rows may share a
        // name.
        sqLiteDatabase.execSQL("CREATE TABLE " + ListContract.RepeatRecordClass.TABLE_NAME + " ("
                + ListContract.RepeatRecordClass._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ListContract.RepeatRecordClass.COL_2 + " TEXT, "
                + ListContract.RepeatRecordClass.COL_3 + " TEXT, " + ListContract.RepeatRecordClass.COL_4 + " TEXT, " + ListContract.RepeatRecordClass.COL_5 + " TEXT, "
                + ListContract.RepeatRecordClass.COL_6 + " TEXT, " + ListContract.RepeatRecordClass.COL_7 + " TEXT, " + ListContract.RepeatRecordClass.COL_8 + " TEXT, "
                + ListContract.RepeatRecordClass.COL_9 + " TEXT " + " ); ");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Any version change drops both tables and recreates them empty, so all records and repeat
        // rows are lost; the version arguments are not consulted.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ ListContract.ListEntry.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+ ListContract.RepeatRecordClass.TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    /**
     * insert returns -1 on failure, for example when name is already taken because NAME is UNIQUE,
     * and the method then returns false. REPEAT_FOREIGN_KEY stays null until
     * updateRepeatRecordTable sets it.
     */
    public boolean insertDataRecordTable(String name,String from,String to,String image,String flag){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(ListContract.ListEntry.COL_2,name);
        contentvalues.put(ListContract.ListEntry.COL_3,from);
        contentvalues.put(ListContract.ListEntry.COL_4,to);
        contentvalues.put(ListContract.ListEntry.COL_5,image);
        contentvalues.put(ListContract.ListEntry.COL_6,flag);

        long result = db.insert(ListContract.ListEntry.TABLE_NAME,null,contentvalues);
        db.close();
        if(result == -1)
            return false;
        else
            return true;
    }
    /**
     * Returns every record_table row with all columns; the database stays open, and the caller
     * owns and must close the cursor.
     */
    public Cursor getAllDataRecordTable() {

        String query = "select * from " + ListContract.ListEntry.TABLE_NAME;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        return sqLiteDatabase.rawQuery(query, null);
    }
    /**
     * The record with this _ID, or an empty cursor. The caller closes the cursor.
     */
    public Cursor getOneDataRecordTable(String id) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM " + ListContract.ListEntry.TABLE_NAME + " WHERE " + ListContract.ListEntry._ID + " = ?", new String[] {id});
    }
    /**
     * The highest _ID record_table has handed out, deleted records included; 0 before the first
     * insert.
     */
    public int getLastIdRecordTable() {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[] {ListContract.ListEntry.TABLE_NAME});
        int last = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return last;
    }
    /**
     * Reads the column at position index of the record with this _ID from an already open
     * database, which it does not close. It returns "~" when no row matches; index 6 yields
     * REPEAT_FOREIGN_KEY.
     */
    private String getOneRecordOfRecordTable(String id,SQLiteDatabase sqLiteDatabase,int index){
        String selectQuery = "SELECT * FROM " + ListContract.ListEntry.TABLE_NAME + " WHERE " + ListContract.ListEntry._ID + " = ?";
        String result="~";
        Cursor cursor= sqLiteDatabase.rawQuery(selectQuery, new String[] {id});
        if(cursor.getCount()==0){
            cursor.close();
            return result;
        }
        if(cursor.moveToFirst())
            result = cursor.getString(index);
        cursor.close();
        return result;
    }
    /**
     * Overwrites the name, times, icon and flag of one record and leaves REPEAT_FOREIGN_KEY as it
     * is; _ID is written back with its own value. Returns true whether or not a row matched id.
     */
    public boolean updateDataRecordTable(String id,String name, String from, String to,String icon, String flag){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ListContract.ListEntry._ID, id);
        contentValues.put(ListContract.ListEntry.COL_2, name);
        contentValues.put(ListContract.ListEntry.COL_3, from);
        contentValues.put(ListContract.ListEntry.COL_4, to);
        contentValues.put(ListContract.ListEntry.COL_5, icon);
        contentValues.put(ListContract.ListEntry.COL_6, flag);
        db.update(ListContract.ListEntry.TABLE_NAME, contentValues, " "+ ListContract.ListEntry._ID + " = ?", new String[] { id });
        db.close();
        return true;
    }
    /**
     * Sets only FLAG, which the adapter compares with "1" to check the enable switch; it returns
     * true even if no row matched.
     */
    public boolean updateFlagRecordTable(String id, String flag){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ListContract.ListEntry.COL_6, flag);
        db.update(ListContract.ListEntry.TABLE_NAME, contentValues, " "+ ListContract.ListEntry._ID + " = ?", new String[] { id });
        db.close();
        return true;
    }
    /**
     * Returns the number of rows deleted: 1 for an existing _ID, otherwise 0. The record's repeat
     * row is left in place, and the database is not closed here.
     */
    public Integer deleteDataRecordTable(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(ListContract.ListEntry.TABLE_NAME, " "+ ListContract.ListEntry._ID + " = ?", new String[]{id});
    }
    /**
     * Stores repeat_id in the record's REPEAT_FOREIGN_KEY, opening and closing the writable
     * database itself; it always returns true.
     */
    public boolean updateRepeatRecordTable(String record_id, String repeat_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ListContract.ListEntry.COL_7, repeat_id);
        db.update(ListContract.ListEntry.TABLE_NAME, contentValues, " "+ ListContract.ListEntry._ID + " = ?", new String[] { record_id });
        db.close();
        return true;
    }


    ////////////////////////////////////////////////
    // Repeat Record Table Functions
    ////////////////////////////////////////////////
    public Cursor getAllDataTableRepeatRecord(String id) {

        // Selects only the Repeat_Records row whose _ID equals id, so the cursor has at most one
        // row; the caller must close it.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String query = "select * from " + ListContract.RepeatRecordClass.TABLE_NAME + " WHERE " + ListContract.RepeatRecordClass._ID + " = ?";
        return sqLiteDatabase.rawQuery(query, new String[] {id});
    }

    /**
     * Inserts one weekday row. If name is not empty, it then sets REPEAT_FOREIGN_KEY on the first
     * record with that NAME to the _ID of the last Repeat_Records row with that NAME. The return
     * value reports only the insert, not the linking.
     */
    public boolean insertDataTableRepeatRecord(String name,String sunday,String monday,String tuesday,
                                               String wednesday,String thursday,String friday,String saturday){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(ListContract.RepeatRecordClass.COL_2,name);
        contentvalues.put(ListContract.RepeatRecordClass.COL_3,sunday);
        contentvalues.put(ListContract.RepeatRecordClass.COL_4,monday);
        contentvalues.put(ListContract.RepeatRecordClass.COL_5,tuesday);

        contentvalues.put(ListContract.RepeatRecordClass.COL_6,wednesday);
        contentvalues.put(ListContract.RepeatRecordClass.COL_7,thursday);
        contentvalues.put(ListContract.RepeatRecordClass.COL_8,friday);
        contentvalues.put(ListContract.RepeatRecordClass.COL_9,saturday);

        long result = db.insert(ListContract.RepeatRecordClass.TABLE_NAME,null,contentvalues);
        // name must not be null, because equals is called on it.
        if(!name.equals("")){
            // Link the record with the same name to the repeat row just inserted
            Cursor recordCursor = db.rawQuery("SELECT * FROM " + ListContract.ListEntry.TABLE_NAME + " WHERE " + ListContract.ListEntry.COL_2 + " = ?", new String[] {name});
            Cursor cursor = db.rawQuery("SELECT * FROM " + ListContract.RepeatRecordClass.TABLE_NAME + " WHERE " + ListContract.RepeatRecordClass.COL_2 + " = ?", new String[] {name});
            if(cursor.getCount() != 0) {
                if (cursor.moveToLast()) {
                    // NAME is UNIQUE in record_table, so recordCursor has at most one row; when it
                    // is empty, the new repeat row stays unlinked.
                    if(recordCursor.getCount() != 0) {
                        if (recordCursor.moveToFirst()) {
                            updateRepeatRecordTable(recordCursor.getString(recordCursor.getColumnIndex(ListContract.ListEntry._ID)),
                                    cursor.getString(cursor.getColumnIndex(ListContract.RepeatRecordClass._ID)));
                        }
                    }
                }
            }
            cursor.close();
            recordCursor.close();
        }
        db.close();
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Rewrites the seven weekday values of one repeat row; NAME is not touched. Always returns
     * true.
     */
    public boolean updateDataTableRepeatRecord(String id,String sunday,String monday,String tuesday,
                                               String wednesday,String thursday,String friday,String saturday){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ListContract.RepeatRecordClass._ID, id);
        contentValues.put(ListContract.RepeatRecordClass.COL_3, sunday);
        contentValues.put(ListContract.RepeatRecordClass.COL_4, monday);
        contentValues.put(ListContract.RepeatRecordClass.COL_5, tuesday);

        contentValues.put(ListContract.RepeatRecordClass.COL_6, wednesday);
        contentValues.put(ListContract.RepeatRecordClass.COL_7, thursday);
        contentValues.put(ListContract.RepeatRecordClass.COL_8, friday);
        contentValues.put(ListContract.RepeatRecordClass.COL_9, saturday);
        db.update(ListContract.RepeatRecordClass.TABLE_NAME, contentValues, " "+ ListContract.RepeatRecordClass._ID + " = ?", new String[] { id });
        db.close();
        return true;
    }
    /**
     * id is a record_table _ID. The record's REPEAT_FOREIGN_KEY (position 6) is read, that repeat
     * row is deleted, and the cascade then removes every record pointing to it, this one included.
     * For an unknown id, "~" matches no row and nothing is deleted. The method returns 1 in every
     * case.
     */
    public Integer deleteDataTableRepeatRecord(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Foreign keys must be on so the delete cascades to record_table
        db.execSQL("PRAGMA foreign_keys=ON");
        db.delete(ListContract.RepeatRecordClass.TABLE_NAME, " "+ ListContract.RepeatRecordClass._ID + " = ?", new String[]{getOneRecordOfRecordTable(id,db,6)});
        db.close();
        return 1;
    }
}
