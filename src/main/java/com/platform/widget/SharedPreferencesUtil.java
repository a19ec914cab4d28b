/*
 * Reads and writes boolean flags in one private preference file, such as the FIRST_OPEN marker.
 * Each call opens the file afresh from the given context.
 */
package com.platform.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 命名Shared Preferences;
 * 存储关键值"FIRST_OPEN"，是否是第一次打开程序
 *
 */

public class SharedPreferencesUtil {
	private static final String spFileName = "welcomePage";
	public static final String FIRST_OPEN = "first_open";

	/**
	 * 对于非Activity类可以通过调用该类获得sharedPreferences实例
	 * 读取SharedPreferences中的Boolean值
	 * 
	 * @param context
	 * @param stringKey
	 * @param setDefult
	 * @return
	 */
	public static Boolean getBoolean(Context context, String stringKey,
									 Boolean setDefult) {
		SharedPreferences setPreferences = context.getSharedPreferences(
				spFileName, Context.MODE_PRIVATE);
		// setDefult is unboxed for getBoolean, so a null default throws. A missing key returns the
		// default.
		Boolean result = setPreferences.getBoolean(stringKey, setDefult);
		return result;
	}

	/**
	 * 对于非Activity类可以通过调用该类获得sharedPreferences实例
	 * 添加SharedPreferences
	 * 
	 * @param context
	 * @param strKey
	 * @param strData
	 */
	public static void putBoolean(Context context, String strKey, Boolean strData) {
		SharedPreferences activityPreferences = context.getSharedPreferences(
				spFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = activityPreferences.edit();
		editor.putBoolean(strKey, strData);
		// commit writes synchronously; its success result is ignored.
		editor.commit();// 提交更改的东西
	}
}
