/*
 * Small helpers for screens: timestamp text, hiding the soft keyboard, a launch counter kept in
 * preferences, and the system share chooser for file uris.
 */
package com.obrevio.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renreria.tinyscanfree.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * The current date and time, as the sync table stores it.
	 */
	public static String getDate_str1() {
		// Locale.US keeps the digits ASCII whatever the device language. A new formatter on each
		// call keeps SimpleDateFormat from being shared across threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * The current date and time, as the OCR history records it.
	 */
	public static String getstring1() {
		return getDate_str1();
	}

	/** The current date and time, as the OCR purchase history records it. */
	public static String getstring() {
		return getDate_str1();
	}

	public static void closeKeyBoard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token, so any view in the keyboard's window works.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Counts one more start of the app in pref "times".
	 */
	public static void jisuanTimes(Context context, SharedPreferences preferences, SharedPreferences.Editor editor) {
		// The count starts from 0 when the pref is absent, so the first call stores 1. commit
		// writes before returning.
		editor.putInt("times", preferences.getInt("times", 0) + 1);
		editor.commit();
	}

	/**
	 * Offers the uris to the apps that take them, in a chooser with the given title; type 2 is
	 * images. The two flags of the larger program's share panel change nothing here.
	 */
	public static void showShareAppPopuWondows(MyApplication mapp, Activity activity, ArrayList<Uri> uris, String title,
											   int type, boolean flag1, boolean flag2) {
		// One uri gets ACTION_SEND with a single stream extra. Any other count, an empty list
		// included, gets ACTION_SEND_MULTIPLE with the list.
		Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType(type == 2 ? "image/*" : "*/*");
		if (uris.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		// Lets the chosen app read content uris it could not otherwise open.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
