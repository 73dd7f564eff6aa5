/*
 * Runs once at launch: bumps a launch counter in the shared preferences file and starts the mobile
 * ads SDK. It then opens either the passcode screen or the main screen, and finishes itself so it
 * leaves no back-stack entry.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class Activity_Start extends BaseActivity {
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.activityList.add(this);

		preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// The "login" key counts launches, and a missing key reads as 0, so the first launch
		// stores 1. commit() writes synchronously, so the count is saved before the next screen
		// starts.
		int lognum = preferences.getInt("login", 0);
        lognum+=1;
        editor.putInt("login", lognum);
        editor.commit();

        //initialize admob ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //set passcode or not
        if(preferences.getBoolean("isSetPass",false))
        {
			Intent intent = new Intent(this,Activity_Login.class);
			startActivity(intent);
			finish();
		}else
		{
			Intent intent = new Intent(this,Activity_Main.class);
			startActivity(intent);
			finish();
		}
    }
}
