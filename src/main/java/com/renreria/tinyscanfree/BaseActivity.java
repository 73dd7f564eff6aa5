/*
 * Common base for the app's screens. On creation each screen registers itself with the shared
 * application object, loads the preferences and database helper, and listens for the system
 * close-dialogs broadcast. When that broadcast reports the home or recent-apps key, the receiver
 * flags the application as home-pressed and may start a background upload of pending files. The
 * next onResume of any screen that sees the flag clears it and, if a passcode is set, shows
 * Activity_HomeBack. The receiver registered in onCreate is unregistered in onDestroy, so those
 * two calls must stay paired.
 */
package com.renreria.tinyscanfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.garleDex.UploadFileService;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
	private MyApplication mapp;
	private SharedPreferences preferences;
	private Context context;
	private HomeKeyEventBroadCastReceiver receiver;
	private ConnectivityManager mConnectivityManager;
	private SharedPreferences.Editor editor;
	private DatebaseUtil datebaseUtil;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		MyApplication.activityList.add(this);
		mapp=MyApplication.getApplication(context);
		// Clearing the shared flag on create keeps a newly created screen from treating an earlier
		// home press as its own.
		mapp.setHomePress(false);
		
		datebaseUtil = mapp.getDateBaseUtil();
		preferences = getSharedPreferences("SimpleScannerPro",Context.MODE_PRIVATE);
        editor = preferences.edit();

        receiver = new HomeKeyEventBroadCastReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which the receiver below reads to
		// tell a home press from a recent-apps press.
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		if (mapp.isHomePress()) {
			mapp.setHomePress(false);
			if (preferences.getBoolean("isSetPass",false)) {
				Intent intent = new Intent(this, Activity_HomeBack.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an Activity_HomeBack already in the task and
				// drops the screens above it, instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		mapp.setHomePress(false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks the pending-file query by the "autoupload_filetype" preference: 3 (also the default)
	 * selects all files, 1 only jpg and 2 only pdf. Any other value leaves the list empty, so
	 * nothing is uploaded.
	 */
	private void AutoUploadService(){
		ArrayList<DataBaseDao> datas=new ArrayList<>();
		if(preferences.getInt("autoupload_filetype",3)==3){
			 datas =datebaseUtil.getAll_Synchronize_table_isUpload(); //查询文件
		}else if(preferences.getInt("autoupload_filetype",3)==1){
			datas =datebaseUtil.getAll_Synchronize_table_isUpload_jpg(); //查询jpg文件
		}else if(preferences.getInt("autoupload_filetype",3)==2){
			datas =datebaseUtil.getAll_Synchronize_table_isUpload_pdf(); //查询pdf文件
		}
		// Uploads start only when "autoupload_onoff" is 1 and something is pending, and at most
		// once every 600000 ms (10 minutes). The stored time defaults to 0, so the first check
		// always passes. Example: last start at t, home pressed at t+5 min, elapsed 300000,
		// skipped. The time is saved before startUploadService, so the window restarts even if
		// that method starts nothing.
		if (preferences.getInt("autoupload_onoff", 2)==1&&datas.size()>0){	//是否开启自动上传
			long elapsedtime=System.currentTimeMillis()-preferences.getLong("is_startservice_time_or_end",0);
			if(elapsedtime>600000){
				editor.putLong("is_startservice_time_or_end",System.currentTimeMillis());
				editor.commit();
				startUploadService();
			}
		}


	}

	/**
	 * Requires at least one of the four cloud sign-in flags and a connected network. With
	 * "uploadover_netwoke" at 1 (the default) it also needs Wi-Fi; with 2, any network will do.
	 * Either way it starts UploadFileService only while none of the four per-service uploading
	 * flags on the application is set, so a second upload never starts over a running one.
	 */
	private void startUploadService() {
		FlurryAgent.logEvent("9_AutoUpload_service_baseActivity");
		boolean is_signin_googledriver= preferences.getBoolean("is_signin_googledriver",false);//google是否已登录
		boolean is_signin_dropbox= preferences.getBoolean("is_signin_dropbox",false);//dropbox是否已登录
		boolean is_signin_onedrive= preferences.getBoolean("is_signin_onedrive",false);//onedrive是否已登录
		boolean is_signin_box= preferences.getBoolean("is_signin_box",false);//box是否已登录
		if (is_signin_googledriver||is_signin_dropbox||is_signin_onedrive||is_signin_box){
			mConnectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
			NetworkInfo wifiInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			//有网络
			if (info == null || !info.isConnected()) {

			}else {
				//是否只在wifi情况下上传
				//是
				if (preferences.getInt("uploadover_netwoke",1)==1){
					//当前有wifi
					if (wifiInfo.isConnected()){
						//防止重复开始
						if (!mapp.getIs_googledriver_uploading()&&!mapp.getIs_dropbox_uploading()&&!mapp.getIs_onedrive_uploading()&&!mapp.getIs_box_uploading()){
							//开始上传
							mapp.setServiceActivity(this);
							// From Android O onward a service started from the background must use
							// startForegroundService; older versions use plain startService.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								context.startForegroundService(new Intent(context, UploadFileService.class));
							}else {
								startService(new Intent(context, UploadFileService.class));
							}
						}
					}
				}else if (preferences.getInt("uploadover_netwoke",1)==2){
					//防止重复开始
					if (!mapp.getIs_googledriver_uploading()&&!mapp.getIs_dropbox_uploading()&&!mapp.getIs_onedrive_uploading()&&!mapp.getIs_box_uploading()){
						//开始上传
						mapp.setServiceActivity(this);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							context.startForegroundService(new Intent(context, UploadFileService.class));
						}else {
							startService(new Intent(context, UploadFileService.class));
						}
					}
				}
			}
		}

	}

	public void update() {
	
	}
	
	public void update2() {
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		unregisterReceiver(receiver);
	}

	/**
	 * Inner class so it can reach this screen's mapp and AutoUploadService. Every live screen
	 * registers its own instance, so one home press reaches them all. The first one to pass the
	 * check saves the start time, which puts the rest inside the 10-minute window.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The reason extra can be absent, hence the null check before comparing.
				if (reason != null) {

					if (reason.equals(SYSTEM_HOME_KEY)) {

						mapp.setHomePress(true);
						AutoUploadService();

					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						mapp.setHomePress(true);
						AutoUploadService();

					}
				}
			}
		}
	}

	/**
	 * Request ids and the current user live on the application object, so every screen reads and
	 * writes the same values.
	 */
	public void storeRequestId(String fileId, String request) {
	    mapp.getRequestIds().put(fileId, request);
	}
	
	public String getCurrentUser(){
		return mapp.getCurrentUser();
	}

	public void setCurrentUser(String currentUser) {
		mapp.setCurrentUser(currentUser);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}
}
