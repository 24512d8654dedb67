/*
 * Holds one record's fields as strings, mirroring the _ID, NAME, FROM_TIME, TO_TIME, ICON and FLAG
 * columns of record_table. Each field has a getter and a setter, and the values are not checked.
 */
package com.elralia.autosilent.RecyclerViewClass;

public class RecyclerViewData {
    private String titles;
    private String toTime;
    private String fromTime;
    private String listImage;
    private String flags;
    /**
     * The record's _ID is kept as text, the same form DatabaseHelper methods take for ids.
     */
    private String DB_id;

    public RecyclerViewData(){}
    /**
     * The arguments come in the order id, title, to-time, from-time, icon, flag, so the to-time
     * comes before the from-time, unlike the column order in record_table.
     */
    public RecyclerViewData(String DB_id,String myTitle, String mTO_Time, String mFrom_Time,String customIcon, String flag) {
        this.DB_id = DB_id;
        this.titles = myTitle;
        this.toTime = mTO_Time;
        this.fromTime = mFrom_Time;
        this.listImage = customIcon;
        this.flags=flag;
    }
    public String getDB_id(){
        return DB_id;
    }
    public String getTitles() {
        return titles;
    }

    public String getToTime() {
        return toTime;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getListImage() {
        return listImage;
    }
    public String getFlags() {
        return flags;
    }

    public void setDB_id(String DB_id) {
        this.DB_id = DB_id;
    }

    public void setTitles(String titles) {
        this.titles = titles;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setListImage(String customIcon) {
        this.listImage = customIcon;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }
}
