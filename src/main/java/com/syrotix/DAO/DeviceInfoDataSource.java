/*
 * Records the phone and the EasyFlash unit last used, with their versions, in the DeviceInfo
 * table. toValues and cursorToDeviceInfo are the two mappings between a DeviceInfo and a row.
 * createDeviceInfo adds a row without reading it back, actualizarDeviceInfo rewrites the row whose
 * id matches the object, and getConfiguracion lists all rows. Each of them uses the database field
 * set by open().
 */
package com.syrotix.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.syrotix.SQLite.MySQLiteHelper;
import com.syrotix.model.DeviceInfo;

import java.util.ArrayList;

/**
 * Data access for the DeviceInfo table: the phone and the EasyFlash unit last used. open() must
 * precede any other call.
 */
public class DeviceInfoDataSource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Column order read by cursorToDeviceInfo.
	 */
	private String[] allColumns = { "id", "androidId", "androidModel", "androidVersion", "jvemoVersion",
			"easyflashId", "easyflashModel", "easyflashVersion", "jcontaVersion" };

	public DeviceInfoDataSource(Context context) {
		dbHelper = MySQLiteHelper.getInstance(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void createDeviceInfo(DeviceInfo deviceInfo) {
		// Neither the generated id is returned nor is it set on the object. To update through this
		// object later, its id must come from a getConfiguracion read.
		database.insert("DeviceInfo", null, toValues(deviceInfo));
	}

	public void actualizarDeviceInfo(DeviceInfo deviceInfo) {
		// All eight data columns are rewritten, unchanged ones included, and a null getter stores
		// SQL NULL. An id that matches no row changes nothing.
		database.update("DeviceInfo", toValues(deviceInfo), "id = ?",
				new String[] { String.valueOf(deviceInfo.getId()) });
	}

	public ArrayList<DeviceInfo> getConfiguracion() {
		ArrayList<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
		Cursor cursor = database.query("DeviceInfo", allColumns, null, null, null, null, null);
		// An empty table gives an empty list, since the loop never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			deviceInfos.add(cursorToDeviceInfo(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return deviceInfos;
	}

	private ContentValues toValues(DeviceInfo deviceInfo) {
		// id is left out, so an insert lets SQLite assign it and an update keeps the row's key.
		ContentValues values = new ContentValues();
		values.put("androidId", deviceInfo.getAndroid_id());
		values.put("androidModel", deviceInfo.getAndroid_model());
		values.put("androidVersion", deviceInfo.getAndroid_version());
		values.put("jvemoVersion", deviceInfo.getJVemo_version());
		values.put("easyflashId", deviceInfo.getEasyFlash_id());
		values.put("easyflashModel", deviceInfo.getEasyFlash_model());
		values.put("easyflashVersion", deviceInfo.getEasyFlash_version());
		values.put("jcontaVersion", deviceInfo.getJConta_version());
		return values;
	}

	private DeviceInfo cursorToDeviceInfo(Cursor cursor) {
		DeviceInfo deviceInfo = new DeviceInfo();
		// Position 0 is id; positions 1 to 8 follow allColumns in the same order toValues writes
		// them.
		deviceInfo.setId(cursor.getLong(0));
		deviceInfo.setAndroid_id(cursor.getString(1));
		deviceInfo.setAndroid_model(cursor.getString(2));
		deviceInfo.setAndroid_version(cursor.getString(3));
		deviceInfo.setJVemo_version(cursor.getString(4));
		deviceInfo.setEasyFlash_id(cursor.getString(5));
		deviceInfo.setEasyFlash_model(cursor.getString(6));
		deviceInfo.setEasyFlash_version(cursor.getString(7));
		deviceInfo.setJConta_version(cursor.getString(8));
		return deviceInfo;
	}
}
