/*
 * Opens the fixed-name database MobileTradeGlobal.db with two tables, Const and DataBases.
 * onUpgrade drops only DataBases and then reruns onCreate, so Const keeps its rows across version
 * changes while DataBases starts empty.
 */
package com.norverio.mobiletradeng;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GlobalDB extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "MobileTradeGlobal.db";
    private static final int DATABASE_VERSION = 5;
    public GlobalDB(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // On upgrade Const still exists, so this CREATE fails. The catch lets onCreate go on to
        // create DataBases.
        try {
            db.execSQL("CREATE TABLE Const (" +
                    "_id TEXT PRIMARY KEY, " +
                    " Value TEXT " +
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("CREATE TABLE DataBases (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " FileName TEXT, " +
                    " Description TEXT, " +
                    " IsPrimary TEXT " +
                    ");");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS DataBases");
        onCreate(db);
    }
}
