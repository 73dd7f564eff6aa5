/*
 * Holds process-wide state that screens and services share through getApplication: purchase flags,
 * an upload-in-progress flag per cloud service, the album selection, photo and OCR paths, the
 * activity a service reports to, the OneDrive client and the list of storage roots. onCreate runs
 * once before any screen or service. Everything it prepares is therefore ready at first read:
 * analytics, the DatebaseUtil, purchase state from preferences, tablet detection, the volume list
 * and, from Android 8, the notification channel. All other fields live only in memory and return
 * to their defaults whenever the process restarts.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.garleDex.DatebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.renreria.data.AlbumFile;
import com.renreria.data.AlbumFolder;
import com.privoria.miniscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: state shared by the screens and services, the notification channel both
 * services post to, the sync table's DatebaseUtil and the list of storage volumes.
 */
public class MyApplication extends Application {
	/**
	 * Static, so one list per process is shared by every caller and outlives any single screen.
	 */
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	public FirebaseAnalytics mFirebaseAnalytics;

	private DatebaseUtil datebaseUtil;
	private ArrayList<String> sdcard_list = new ArrayList<String>();
	private boolean isPad;
	private boolean homePress;
	/**
	 * In-memory flags, one per service, each changed only through its own setter; every process
	 * start resets them to false.
	 */
	private boolean is_googledriver_uploading, is_dropbox_uploading, is_onedrive_uploading, is_box_uploading;
	private boolean is_uploadBackUpFile;
	private boolean isBuyGoogleAds;
	private int IAPBuyVersion = 2;
	private int advOrChargeOrNormal;
	private String price = "";
	private int displaywidth, dispalyheight;
	private ArrayList<AlbumFolder> mAlbumFolders = new ArrayList<AlbumFolder>();
	private ArrayList<AlbumFile> checkditems = new ArrayList<AlbumFile>();
	private Uri photoUri;
	private String photopath;
	private boolean photofrom, is_editphoto_clipping, moreGallary, update;
	private ArrayList<String> picturepath;
	private ArrayList<String> ocrjpg_pathlist;
	private boolean isOCRagain_currentpage;
	private Uri fileUri;
	private Activity serviceActivity;
	private Map<String, String> requestIds = new HashMap<String, String>();
	private String currentUser;
	private OneDriveClient oneDriveClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		datebaseUtil = new DatebaseUtil(this);
		// Purchase state survives restarts only through this preference; setIsBuyGoogleAds and
		// setIAPBuyVersion change the fields alone, so the next onCreate reads the stored value
		// again.
		SharedPreferences preferences = getSharedPreferences("SimpleScannerPro", MODE_PRIVATE);
		isBuyGoogleAds = preferences.getBoolean("GOOGLE_IAP", false);
		// Overrides the field's initial 2: a stored true gives 1, false gives 2.
		IAPBuyVersion = isBuyGoogleAds ? 1 : 2;
		// Keeps only the size bits of screenLayout; LARGE and XLARGE pass the comparison, SMALL
		// and NORMAL do not.
		isPad = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// The primary volume first, then every other volume that holds an app folder; the
		// callers append the app folder's path to the entry that SDCARD_PATH picks.
		sdcard_list.add(Environment.getExternalStorageDirectory().getPath());
		// An entry is null for a volume that is not available, hence the check. Example:
		// /storage/emulated/0/Android/data/pkg/files and /storage/1A2B-3C4D/Android/data/pkg/files
		// give the roots /storage/emulated/0 and /storage/1A2B-3C4D; a root equal to the primary
		// one added above is skipped.
		for (File dir : getExternalFilesDirs(null)) {
			if (dir != null && dir.getPath().contains("/Android/data/")) {
				String volume = dir.getPath().substring(0, dir.getPath().indexOf("/Android/data/"));
				if (!sdcard_list.contains(volume)) {
					sdcard_list.add(volume);
				}
			}
		}
		// Channels exist only from Android 8; calling this with an id already registered adds no
		// second channel, so repeating it on every start is fine.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("SimpleScannerpro",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
	}

	/**
	 * Works from any Context because it goes through the application context; the cast throws
	 * ClassCastException if the process's Application is another class.
	 */
	public static MyApplication getApplication(Context context) {
		return (MyApplication) context.getApplicationContext();
	}

	public boolean isPad() { return isPad; }

	public boolean isHomePress() { return homePress; }
	public void setHomePress(boolean homePress) { this.homePress = homePress; }

	public boolean getIs_googledriver_uploading() { return is_googledriver_uploading; }
	public void setIs_googledriver_uploading(boolean uploading) { is_googledriver_uploading = uploading; }
	public boolean getIs_dropbox_uploading() { return is_dropbox_uploading; }
	public void setIs_dropbox_uploading(boolean uploading) { is_dropbox_uploading = uploading; }
	public boolean getIs_onedrive_uploading() { return is_onedrive_uploading; }
	public void setIs_onedrive_uploading(boolean uploading) { is_onedrive_uploading = uploading; }
	public boolean getIs_box_uploading() { return is_box_uploading; }
	public void setIsbox_uploading(boolean uploading) { is_box_uploading = uploading; }
	public void setIs_uploadBackUpFile(boolean uploading) { is_uploadBackUpFile = uploading; }

	public boolean getIsBuyGoogleAds() { return isBuyGoogleAds; }
	public void setIsBuyGoogleAds(boolean bought) { isBuyGoogleAds = bought; }
	public int getIAPBuyVersion() { return IAPBuyVersion; }
	public void setIAPBuyVersion(int version) { IAPBuyVersion = version; }
	public void setAdvOrChargeOrNormal(int value) { advOrChargeOrNormal = value; }
	public void setPrice(String price) { this.price = price; }

	public int getDispalyheight() { return dispalyheight; }
	public void setDispalyheight(int height) { dispalyheight = height; }
	public void setDisplaywidth(int width) { displaywidth = width; }

	/**
	 * These getters return the stored lists and map themselves, not copies, so one caller's edits
	 * are seen by every other reader.
	 */
	public ArrayList<AlbumFolder> getmAlbumFolders() { return mAlbumFolders; }
	public void setmAlbumFolders(ArrayList<AlbumFolder> folders) { mAlbumFolders = folders; }
	public ArrayList<AlbumFile> getCheckditems() { return checkditems; }

	public void setPhotoUri(Uri uri) { photoUri = uri; }
	public void setPhotopath(String path) { photopath = path; }
	public void setPhotofrom(boolean from) { photofrom = from; }
	public void setIs_editphoto_clipping(boolean clipping) { is_editphoto_clipping = clipping; }
	public void setMoreGallary(boolean more) { moreGallary = more; }
	public void setPicturepath(ArrayList<String> list) { picturepath = list; }
	public void setUpdate(boolean update) { this.update = update; }

	public ArrayList<String> getOcrjpg_pathlist() { return ocrjpg_pathlist; }
	public void setOcrjpg_pathlist(ArrayList<String> list) { ocrjpg_pathlist = list; }
	public boolean getIsOCRagain_currentpage() { return isOCRagain_currentpage; }
	public void setIsOCRagain_currentpage(boolean again) { isOCRagain_currentpage = again; }

	public Uri getFileUri() { return fileUri; }
	public void setFileUri(Uri uri) { fileUri = uri; }

	public Activity getServiceActivity() { return serviceActivity; }
	public void setServiceActivity(Activity activity) { serviceActivity = activity; }

	public Map<String, String> getRequestIds() { return requestIds; }
	public String getCurrentUser() { return currentUser; }
	public void setCurrentUser(String currentUser) { this.currentUser = currentUser; }

	/**
	 * Index 0 is always the primary external storage root; later entries follow
	 * getExternalFilesDirs order, without duplicates.
	 */
	public ArrayList<String> getSdcard_list() { return sdcard_list; }
	public DatebaseUtil getDateBaseUtil() { return datebaseUtil; }

	/**
	 * The signed-in OneDrive client; the services read the exception as an expired sign-in.
	 */
	public OneDriveClient getOneDriveClient() {
		if (oneDriveClient == null) {
			throw new UnsupportedOperationException("Unable to generate a new service object");
		}
		return oneDriveClient;
	}
	public void setOneDriveClient(OneDriveClient client) { oneDriveClient = client; }
	/**
	 * Lets callers test for a client without triggering the exception getOneDriveClient throws
	 * when none has been set.
	 */
	public boolean getOnedrive_islogin_init() { return oneDriveClient != null; }
}
