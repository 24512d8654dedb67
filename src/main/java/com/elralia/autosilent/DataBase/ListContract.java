/*
 * Names the two SQLite tables and their columns, shared by DatabaseHelper to build and query the
 * schema and by MyAdapter to read cursor columns. Each inner class implements BaseColumns, which
 * supplies the _ID column name.
 */
package com.elralia.autosilent.DataBase;

import android.provider.BaseColumns;

public class ListContract {
    public ListContract(){}
    public static final class ListEntry implements BaseColumns {
        public final static String TABLE_NAME = "record_table";
        /**
         * NAME is UNIQUE in record_table and is how insertDataTableRepeatRecord finds the record
         * to link.
         */
        public final static String COL_2 = "NAME";
        public final static String COL_3 = "FROM_TIME";
        public final static String COL_4 = "TO_TIME";
        public final static String COL_5 = "ICON";
        public final static String COL_6 = "FLAG";
        /**
         * Holds the _ID of a Repeat_Records row; deleting that row cascades to this record.
         */
        public final static String COL_7 = "REPEAT_FOREIGN_KEY";
    }

    public static final class RepeatRecordClass implements BaseColumns {
        public final static String TABLE_NAME = "Repeat_Records";
        public final static String COL_2 = "NAME";
        public final static String COL_3 = "SUNDAY";
        public final static String COL_4 = "MONDAY";
        public final static String COL_5 = "TUESDAY";
        public final static String COL_6 = "WEDNESDAY";
        public final static String COL_7 = "THURSDAY";
        public final static String COL_8 = "FRIDAY";
        public final static String COL_9 = "SATURDAY";
    }
}
