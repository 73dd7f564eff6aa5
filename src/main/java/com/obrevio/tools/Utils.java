package com.obrevio.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * The current date and time, as the sync table stores it.
	 */
	public static String getDate_str1() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * Counts one more start of the app in pref "times".
	 */
	public static void jisuanTimes(Context context, SharedPreferences preferences, SharedPreferences.Editor editor) {
		editor.putInt("times", preferences.getInt("times", 0) + 1);
		editor.commit();
	}
}
