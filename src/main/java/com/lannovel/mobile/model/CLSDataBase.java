/*
 * Stores camera settings in a local SQLite table, one row per camera keyed by an integer number.
 * SQLiteOpenHelper opens the file and calls onCreate on first use. The DATA_ methods then add,
 * read, count, update and delete rows, copying fields between CLSCamera getters or setters and
 * table columns. Rows are matched by the camera's number, which SQLite assigns on insert because
 * the add path leaves it out. Only the nine listed columns are kept, so MAC address and system ID
 * do not survive a round trip.
 */
package com.lannovel.mobile.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lannovel.mobile.CLSCamera;

import java.util.ArrayList;

public class CLSDataBase extends SQLiteOpenHelper {
	private final static String DATABASE_NAME = "MMPC_Camera.db";
	private final static String TABLE_NAME = "camera";
	private static final String COLUMN_NUMBER = "number";
	private static final String COLUMN_IP = "ip";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_RTSP_PORT = "rtsp_port";
	private static final String COLUMN_HTTP_PORT = "http_port";
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_PW = "password";
	private static final String COLUMN_STREAM = "stream";
	private static final String COLUMN_MODEL = "model";
	
    public CLSDataBase(Context context){
        // Version 1 is passed to the helper; raising it makes the helper call onUpgrade, which
        // discards all stored cameras.
        super(context, DATABASE_NAME,null, 1);
    }
 
    public void onCreate(SQLiteDatabase db) {
    	// "number integer primary key" makes the column an alias for SQLite's rowid, so inserts
    	// that omit it get the next free value, e.g. 1, 2, 3. DATA_GetCameraList runs the same
    	// statement, so a column change must be made in both places.
    	db.execSQL("create table if not exists " + TABLE_NAME + " (number integer primary key, ip text,name text, rtsp_port integer, http_port integer, id text, password text, stream integer, model text)");
    }
 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and its rows before rebuilding, so an upgrade starts from an empty list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
 
    
    public boolean DATA_AddCamera(CLSCamera clsCamera) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_IP, clsCamera.MMPC_CAMERA_GetIP());
        contentValues.put(COLUMN_NAME, clsCamera.MMPC_CAMERA_GetName());
        contentValues.put(COLUMN_RTSP_PORT, clsCamera.MMPC_CAMERA_GetRtspPort());
        contentValues.put(COLUMN_HTTP_PORT, clsCamera.MMPC_CAMERA_GetHttpPort());
        contentValues.put(COLUMN_ID, clsCamera.MMPC_CAMERA_GetId());
        contentValues.put(COLUMN_PW, clsCamera.MMPC_CAMERA_GetPassword());
        contentValues.put(COLUMN_STREAM, clsCamera.MMPC_CAMERA_GetStream());
        contentValues.put(COLUMN_MODEL, clsCamera.MMPC_CAMERA_GetModel());
        // Insert the new row
        db.insert(TABLE_NAME, null, contentValues);
        
		// Returns true whatever insert reports, and the new row's number is not handed back; a
		// caller that needs it has to reload the list.
		return true;
    }
	
    public CLSCamera DATA_GetCamera(int number) {
    	CLSCamera temp = new CLSCamera();
    	

        SQLiteDatabase db = this.getReadableDatabase();
        // number is an int, so the concatenated where clause holds only digits.
        Cursor res =  db.rawQuery( "select * from " + TABLE_NAME +" where number="+number+"", null );
        // The number must match a row: with none, the cursor is empty and the column reads below
        // throw instead of returning a blank camera.
        res.moveToFirst();

        temp.MMPC_CAMERA_SetNumber(res.getInt(res.getColumnIndex(COLUMN_NUMBER)));
	    temp.MMPC_CAMERA_SetIP(res.getString(res.getColumnIndex(COLUMN_IP)));
	    temp.MMPC_CAMERA_SetName(res.getString(res.getColumnIndex(COLUMN_NAME)));
	    temp.MMPC_CAMERA_SetRtspPort(res.getInt(res.getColumnIndex(COLUMN_RTSP_PORT )));
	    temp.MMPC_CAMERA_SetHttpPort(res.getInt(res.getColumnIndex(COLUMN_HTTP_PORT)));
	    temp.MMPC_CAMERA_SetId(res.getString(res.getColumnIndex(COLUMN_ID)));
	    temp.MMPC_CAMERA_SetPassword(res.getString(res.getColumnIndex(COLUMN_PW)));
	    temp.MMPC_CAMERA_SetStream(res.getInt(res.getColumnIndex(COLUMN_STREAM)));
        temp.MMPC_CAMERA_SetModel(res.getString(res.getColumnIndex(COLUMN_MODEL)));
        res.close();
		return temp;
    }
 
    public int DATA_GetSize(){
        // queryNumEntries counts rows as a long; the cast to int is exact up to about 2.1 billion
        // rows.
        return (int) DatabaseUtils.queryNumEntries(this.getReadableDatabase(), TABLE_NAME);
    }
	
    public boolean DATA_UpdateCamera(CLSCamera clsCamera) {
        // Gets the data repository in write mode
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues contentValues = new ContentValues();
    	// The number only picks the row and is not written back, so an update can change every
    	// stored field except the key.
    	int number = clsCamera.MMPC_CAMERA_GetNumber();
        
    	contentValues.put(COLUMN_IP, clsCamera.MMPC_CAMERA_GetIP());
        contentValues.put(COLUMN_NAME, clsCamera.MMPC_CAMERA_GetName());
        contentValues.put(COLUMN_RTSP_PORT, clsCamera.MMPC_CAMERA_GetRtspPort());
        contentValues.put(COLUMN_HTTP_PORT, clsCamera.MMPC_CAMERA_GetHttpPort());
        contentValues.put(COLUMN_ID, clsCamera.MMPC_CAMERA_GetId());
        contentValues.put(COLUMN_PW, clsCamera.MMPC_CAMERA_GetPassword());
        contentValues.put(COLUMN_STREAM, clsCamera.MMPC_CAMERA_GetStream());
        contentValues.put(COLUMN_MODEL, clsCamera.MMPC_CAMERA_GetModel());
    	
        // Which row to update, based on the camera number
        String selection = COLUMN_NUMBER + " = ? ";
        String[] selectionArgs = { Integer.toString(number) };

        // If no row has this number, update changes nothing; the method still returns true.
        db.update(
        		TABLE_NAME,
            contentValues,
            selection,
            selectionArgs);
		return true;
    }
	public Integer DATA_DeleteCamera(CLSCamera clsCamera) {
    	// Gets the data repository in write mode
    	SQLiteDatabase db = this.getWritableDatabase();
		int number = clsCamera.MMPC_CAMERA_GetNumber();
		// Define 'where' part of query.
    	String selection = COLUMN_NUMBER + " = ? ";
    	// Specify arguments in placeholder order.
    	String[] selectionArgs = { Integer.toString(number) };
    	// Issue SQL statement.
    	int deletedRows = db.delete(TABLE_NAME, selection, selectionArgs);
    	
		// number is the primary key, so the count is 1 when the row existed and 0 otherwise.
		return deletedRows;
    }
 
    public ArrayList<CLSCamera> DATA_GetCameraList() {
        ArrayList<CLSCamera> array_list = new ArrayList<CLSCamera>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Repeats onCreate's statement so the query below finds a table even when none exists; "if
        // not exists" makes it a no-op otherwise.
        db.execSQL("create table if not exists " + TABLE_NAME + " (number integer primary key, ip text,name text, rtsp_port integer, http_port integer, id text, password text, stream integer, model text)");
        // No order by is given, so the list order is whatever SQLite returns.
        Cursor res =  db.rawQuery( "select * from " + TABLE_NAME, null );
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while (res.isAfterLast() == false) {
        	CLSCamera temp = new CLSCamera();
        	
        	temp.MMPC_CAMERA_SetNumber(res.getInt(res.getColumnIndex(COLUMN_NUMBER)));
        	temp.MMPC_CAMERA_SetIP(res.getString(res.getColumnIndex(COLUMN_IP)));
        	temp.MMPC_CAMERA_SetName(res.getString(res.getColumnIndex(COLUMN_NAME)));
        	temp.MMPC_CAMERA_SetRtspPort(res.getInt(res.getColumnIndex(COLUMN_RTSP_PORT )));
        	temp.MMPC_CAMERA_SetHttpPort(res.getInt(res.getColumnIndex(COLUMN_HTTP_PORT)));
        	temp.MMPC_CAMERA_SetId(res.getString(res.getColumnIndex(COLUMN_ID)));
        	temp.MMPC_CAMERA_SetPassword(res.getString(res.getColumnIndex(COLUMN_PW)));
        	temp.MMPC_CAMERA_SetStream(res.getInt(res.getColumnIndex(COLUMN_STREAM)));
	        temp.MMPC_CAMERA_SetModel(res.getString(res.getColumnIndex(COLUMN_MODEL)));
			// Logs each loaded row at error level with every stored column except the password.
			Log.e("Load Camera List", temp.MMPC_CAMERA_GetNumber()+"  "+temp.MMPC_CAMERA_GetIP()+"  "+temp.MMPC_CAMERA_GetName()+"  "+temp.MMPC_CAMERA_GetRtspPort()+"  "+temp.MMPC_CAMERA_GetHttpPort()+"  "+temp.MMPC_CAMERA_GetId()+"  "+temp.MMPC_CAMERA_GetStream()+"  "+ temp.MMPC_CAMERA_GetModel());
        	array_list.add(temp);
        	res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
