/*
 * Keeps each searched vehicle's answer in a local SQLite table named records, with one TEXT column
 * per entry of Record.COLUMNS and the first column, the registration number, as its primary key.
 * addRecord writes every column of a Record, replacing any row with the same number. getRecord
 * reads the columns back by the same index into a new Record. Record index i, column i and cursor
 * index i must stay paired for the round trip to hold.
 */
package com.garbenix.rtovehiclesearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String TABLE_RECORDS = "records";

    public DatabaseHandler(Context context) {
        super(context, "records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TextUtils.join puts " TEXT, " only between names, so the last column's type is added
        // after the join, giving "registration_no TEXT, …, result TEXT, PRIMARY KEY
        // (registration_no)".
        db.execSQL("CREATE TABLE " + TABLE_RECORDS + " (" + TextUtils.join(" TEXT, ", Record.COLUMNS)
                + " TEXT, PRIMARY KEY (" + Record.COLUMNS[0] + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops every stored record rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);
        onCreate(db);
    }

    // stores the record, replacing one with the same registration number
    public void addRecord(Record record) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < Record.COLUMNS.length; i++) {
            values.put(Record.COLUMNS[i], record.get(i));
        }
        // CONFLICT_REPLACE deletes the row holding the same registration number and inserts this
        // one. Fields left null in the Record are stored as NULL.
        getWritableDatabase().insertWithOnConflict(TABLE_RECORDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // the stored record of the registration number, or null
    public Record getRecord(String registrationNumber) {
        // The projection lists Record.COLUMNS in order so that cursor index i matches Record field
        // i. The primary key allows at most one matching row. try-with-resources closes the cursor
        // on every return.
        try (Cursor cursor = getReadableDatabase().query(TABLE_RECORDS, Record.COLUMNS,
                Record.COLUMNS[0] + " = ?", new String[]{registrationNumber}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Record record = new Record();
            for (int i = 0; i < Record.COLUMNS.length; i++) {
                record.set(i, cursor.getString(i));
            }
            return record;
        }
    }
}
