/*
 * Builds a ZIP backup of the scanner's file folder in the Download directory. It then either
 * copies the ZIP to a document Uri held by the application object, or uploads it to each signed-in
 * cloud account (Box, Google Drive, Dropbox, OneDrive), reporting progress and results as
 * notifications. onCreate gathers preferences, the application object and its activity.
 * onHandleIntent marks the application as busy and runs uploadBackupFileMethod. Zipping and copy
 * progress travel as Handler messages; provider callbacks post notifications directly. The
 * counters acount_count and backupsuccess_count decide when sendServiceMsg deletes the local ZIP.
 */
package com.garleDex;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import androidx.core.app.NotificationCompat;

import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.dropbox.DropboxClientFactory;
import com.garleDex.dropbox.UploadFileTask;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.QueryOption;
import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.MyApplication;
import com.privoria.miniscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class BackUpZIPFileService extends IntentService  {
	/**
	 * Every later step reads the archive at download_Path + "MiniScanner_backup.zip", so
	 * FileToZip's output must land at that exact path for any upload or copy to find it.
	 */
	private String download_Path = Environment.getExternalStorageDirectory()+"/Download/";

	/**
	 * Set only in dropboxUploadBackupFileMethed, from DropboxClientFactory, and used only within
	 * that call.
	 */
	private DbxClientV2 dbxClient;

	/**
	 * Built in Uploading_backupdata and then read from the executor threads of createFile and
	 * createFolder, so it must be assigned before either of those runs.
	 */
	private Drive googleDriveService;
	private SharedPreferences preferences;
	/**
	 * Each upload success writes "lastbackups_date" through this single editor and commits it at
	 * once.
	 */
	private SharedPreferences.Editor editor;
	private MyApplication mapp;

	/**
	 * Taken from the application object in onCreate. The Box session, the content resolver for the
	 * Uri copy and the Dropbox task all use this activity, so it must be non-null when a backup
	 * runs.
	 */
	private Activity mActivity;
	private MyDbHelper mDbHelper;
	private SQLiteDatabase db;
	private DatebaseUtil databaseUtil;
	
	/**
	 * Default source folder on primary external storage; uploadBackupFileMethod recomputes it
	 * before each zip.
	 */
	private String root_Path=Environment.getExternalStorageDirectory()+"/MiniScanner/";
	/**
	 * Number of signed-in providers counted for this run; sendServiceMsg compares it with
	 * backupsuccess_count.
	 */
	private int acount_count = 0;
	/**
	 * Despite the name, incremented once for each provider outcome, whether success, failure or
	 * expired login. When it equals acount_count, sendServiceMsg deletes the ZIP.
	 */
	private int backupsuccess_count = 0;
	/**
	 * Created with no Looper, so it binds to the main thread, where the framework constructs
	 * services. Messages sent from the onHandleIntent worker thread are therefore handled on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Notification id 999 tracks compression and 998 tracks the copy to a Uri. Message 1
			// is never sent from this class; only FileToZip, which receives this handler, can post
			// it, with a progress text in obj.
			switch (msg.what) {
			case 1:
				sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.processing)+"... ("+msg.obj+")", 999, false);
				break;
			// Sent once zipping returns; it removes the compression progress notification.
			case 2:
				sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.processing)+"...", 999, true);
				break;
			// Sent after the Uri copy finishes. It removes the copy progress notification, then
			// posts a success notice through sendServiceMsg, which also runs the ZIP-deletion
			// check.
			case 43:
				sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.backup)+"...", 998, true);

				sendServiceMsg(getResources().getString(R.string.backup), getResources().getString(R.string.backupsuccessful)+"...");
				break;
				
			// Sent for each buffer written during the Uri copy; obj holds "written/total".
			case 54:
				sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.backup)+"... ("+msg.obj+")", 998, false);
				break;
			default:
				break;
			}
			
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared by getDirFile_count and getFilecount, which add to it recursively instead of summing
	 * return values.
	 */
	private long totalfilecount = 0 ;
	
	public BackUpZIPFileService(){
		super("uploadfileservice");
	}

	/**
	 * The busy flag stays set for the whole synchronous run. Drive work is handed to executors by
	 * Tasks.call, so it can still be running after the flag is cleared.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		mapp.setIs_uploadBackUpFile(true);
		uploadBackupFileMethod();
		mapp.setIs_uploadBackUpFile(false);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		mDbHelper = MyDbHelper.getHelper(this);
		db = mDbHelper.getWritableDatabase();
		// context must be set here, because Uploading_backupdata passes it to GoogleSignIn and the
		// Drive credential.
		context = this;
		preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
		editor = preferences.edit();
		mapp = MyApplication.getApplication(this);
		// Reads the activity the application object holds at this moment; a later change in the
		// application is not seen by this service.
		mActivity = mapp.getServiceActivity();
		databaseUtil = mapp.getDateBaseUtil();
	}


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
	/**
	 * Counts the files under the given path; files named "original_" are skipped
	 * unless original images are included.
	 */ 
	public long getDirFile_count (String path,  boolean is_original_img){
		File mfile = new File(path);
		// Reset first, because getFilecount only adds to this field.
		totalfilecount = 0;
		try {
			// A path that is not a directory, including one that does not exist, counts as one
			// file. The exception is a name containing "original_" when originals are excluded,
			// which counts as zero.
			if(mfile.isDirectory()){
				totalfilecount = getFilecount(mfile, is_original_img);
			}else{
				if(is_original_img){
					totalfilecount = 1;
				}else{
					// Substring match anywhere in the name, so "scan_original_2.jpg" is skipped
					// too. Example: a.jpg, original_a.jpg and sub/b.jpg count 2 without originals
					// and 3 with them.
					if(!mfile.getName().contains("original_")){
						totalfilecount = 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return totalfilecount;
	}
	
	
	/**
	 * Counts accumulate in totalfilecount, and the recursive call's return value is ignored. The
	 * caller must zero the field first, as getDirFile_count does. If listFiles returns null for an
	 * unreadable directory, the NullPointerException reaches getDirFile_count, which returns the
	 * partial count.
	 */
	private long getFilecount(File file,  boolean is_original_img) throws Exception {
		File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
            	getFilecount(flist[i], is_original_img);
            } else {
            	if(is_original_img){
            		totalfilecount++;
            	}else{
            		if(!flist[i].getName().contains("original_")){
            			totalfilecount++;
            		}
            	}
                
            }
        }
        return totalfilecount;
	}
	/**
	 * Zips the folder, then picks the destination. With no Uri it uploads to every signed-in
	 * provider; with a Uri it copies the ZIP through the content resolver. An exception while
	 * zipping is only printed, and the later steps still run against whatever ZIP file exists.
	 */
	private void uploadBackupFileMethod() {
		try {

			// A stored index of 0 means primary storage. A higher index selects that entry's
			// app-specific directory, but only when the list holds more than one volume. An index
			// beyond the list throws here and lands in the catch below, so no zip is built.
			if(preferences.getInt("SDCARD_PATH", 0) > 0 && mapp.getSdcard_list().size()>1){
				root_Path=mapp.getSdcard_list().get(preferences.getInt("SDCARD_PATH", 0))+"/Android/data/com.privoria.miniscanner/files/MiniScanner/";
			}
			else{
				root_Path=Environment.getExternalStorageDirectory()+"/MiniScanner/";
			}

			// The original-image preference is read twice, once for the file count that drives zip
			// progress and once for FileToZip's filter. Both reads must agree, or the progress
			// total would not match the files zipped.
			FileToZip.fileToZip(root_Path, download_Path, "MiniScanner_backup", mHandler, getDirFile_count(root_Path, preferences.getBoolean("is_contains_original_image", false)), preferences.getBoolean("is_contains_original_image", false));
			Message msg1 = new Message();
			msg1.what = 2;
			mHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All providers are counted before any upload starts, so acount_count is final before a
		// callback can reach the deletion check. Example: with Box and Dropbox signed in,
		// acount_count is 2. Box's result makes the outcome count 1 and keeps the ZIP; Dropbox's
		// makes it 2 and deletes it.
		if(mapp.getFileUri()==null){
			FlurryAgent.logEvent("8_BackUpZIPFileService");
			if(preferences.getBoolean("is_signin_box", false)){
				acount_count++;
			}
			if(preferences.getBoolean("is_signin_googledriver", false)){
				acount_count++;
			}
			if(preferences.getBoolean("is_signin_dropbox", false)){
				acount_count++;
			}
			if(preferences.getBoolean("is_signin_onedrive", false)){
				acount_count++;
			}
			// Runs in order Box, Google Drive, Dropbox, OneDrive. A path that ends without
			// incrementing backupsuccess_count, such as a missing or empty ZIP, leaves the counts
			// unequal, so sendServiceMsg keeps the ZIP.
			if(preferences.getBoolean("is_signin_box", false)){
				boxUploadBackupFileMethed();
			}
			if(preferences.getBoolean("is_signin_googledriver", false)){
				Uploading_backupdata();
			}
			if(preferences.getBoolean("is_signin_dropbox", false)){
				dropboxUploadBackupFileMethed();
			}
			if(preferences.getBoolean("is_signin_onedrive", false)){
				onedriveUploadBackupFileMethed();
			}


		}else{
			// Opens the chosen document in write mode through the activity's content resolver; the
			// three resources close automatically on any exit.
			try (ParcelFileDescriptor pfd = mActivity.getContentResolver().openFileDescriptor(mapp.getFileUri(), "w");
				 FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
				 InputStream in = new FileInputStream(download_Path+"MiniScanner_backup.zip")) {
				File backupfile = new File(download_Path+"MiniScanner_backup.zip");
				// 1 MiB buffer. Example: a 3 MiB archive gives three reads and three what-54
				// messages, with write_count at 1048576, 2097152 and 3145728.
				byte[] buffer = new byte[1048576];
				int read;
				long write_count = 0;
				while ((read = in.read(buffer)) != -1) {
					fileOutputStream.write(buffer,0,read);
					write_count += read;
					Message msg = new Message();
					msg.what = 54;
					// backupfile.length() is read again for every chunk to form the total in the
					// progress text.
					msg.obj = Util.FormetFileSize(write_count)+"/"+Util.FormetFileSize(backupfile.length());
					mHandler.sendMessage(msg);
				}

				fileOutputStream.flush();
				fileOutputStream.close();
				pfd.close();
				// The local ZIP is deleted here directly, because in this branch both counters
				// stay 0 and the sendServiceMsg check does not depend on providers.
				if (backupfile.exists()) {
					backupfile.delete();
				}
				Message msg1 = new Message();
				msg1.what = 43;
				mHandler.sendMessage(msg1);
				
				
			} catch (Exception e) {
				e.printStackTrace();
				// The copy's progress notification turns into the failure notice.
				sendServiceMsg_process(getResources().getString(R.string.backup), getResources().getString(R.string.backupfailed), 998, false);
			}
		}

	}

	/**
	 * Uploads the ZIP into the OneDrive folder "MiniScanner" through a chunked upload session. It
	 * does nothing when the ZIP is missing or empty, and in that case it counts no outcome.
	 */
	private void onedriveUploadBackupFileMethed() {

		final File backup_onedrivefile = new File(download_Path+"MiniScanner_backup.zip");
		if(backup_onedrivefile.exists() && backup_onedrivefile.length()>0){
			// The uploaded name carries the date string from getDateTostr but no ".zip" extension;
			// the Box, Dropbox and Drive uploads use the same form.
			final String uploadFileName = "MiniScanner_backup " + getDateTostr();
			try (InputStream fileInputStream = new FileInputStream(backup_onedrivefile)) {
				// With "replace", a second backup in the same minute, which gets the same name,
				// overwrites the first instead of failing.
				final QueryOption option = new QueryOption("@name.conflictBehavior", "replace");
				// The file size is cast to int for the upload provider. The trailing arguments,
				// 655360 (640 KiB) and 5, configure the chunked upload.
				mapp.getOneDriveClient()
						.getDrive()
						.getRoot()
						.getItemWithPath("MiniScanner/"+uploadFileName)
						.getCreateSession(new ChunkedUploadSessionDescriptor())
						.buildRequest()
						.post()
				.createUploadProvider(mapp.getOneDriveClient(), fileInputStream, (int)Util.getFileSize(backup_onedrivefile), Item.class)
				.upload(Collections.singletonList(option), new IProgressCallback<Item>() {
					@Override
					public void progress(final long current, final long max) {
						// Once current reaches max, the progress notification 10003 is removed
						// rather than updated.
						if(current != max){

							sendServiceMsg_process(getResources().getString(R.string.oneDrive), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(current)+"/"+Util.FormetFileSize(max)+")", 10003, false);
						}
						else{

							sendServiceMsg_process(getResources().getString(R.string.oneDrive), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(current)+"/"+Util.FormetFileSize(max)+")", 10003, true);
						}
					}

					@Override
					public void success(final Item result) {
						// A success counts toward the deletion check, like every other outcome,
						// and records the backup date.
						backupsuccess_count++;
						editor.putString("lastbackups_date",Utils.getDate_str1());
						editor.commit();
						sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletoonedrive));
					}

					@Override
					public void failure(final ClientException error) {
						backupsuccess_count++;
						sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.oneDrive)+" "+getResources().getString(R.string.backupfailed));
					}
				},655360,5);
			}catch (java.lang.UnsupportedOperationException unsupportedOperationException){
				// Counts as an outcome and reports an expired login. Other exceptions below are
				// only printed and count nothing.
				backupsuccess_count++;
				sendServiceMsg(getResources().getString(R.string.oneDrive), getResources().getString(R.string.accountverificationexpired));
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}




	}

	private static final long CHUNKED_UPLOAD_CHUNK_SIZE = 8 * 1024 * 1024;

	/**
	 * Finds the first item named "MiniScanner" in the Box root (folder id "0"), or creates it,
	 * then uploads into it. A BoxException while listing or creating is only printed and counts no
	 * outcome.
	 */
	private void boxUploadBackupFileMethed() {
		
		final BoxSession session = new BoxSession(mActivity);
		// A session with no user means the login is gone; this counts as an outcome so the
		// deletion check can still be reached.
		if(session.getUser()!=null){
			ArrayList<BoxItem> item_id_list = new ArrayList<BoxItem>();
			BoxApiFolder folderApi = new BoxApiFolder(session);
			try {
				BoxIteratorItems items = folderApi.getItemsRequest("0").send();
				for (BoxItem item : items) {
						if(item.getName().equals("MiniScanner")){
							item_id_list.add(item);
						}
				}
				if(item_id_list.size()>0){
					String folderid = item_id_list.get(0).getId();
					boxUploadFile(session, folderid);
				}else{
					String folderid = folderApi.getCreateRequest("0", "MiniScanner").send().getId();
					boxUploadFile(session, folderid);
				}
				
			} catch (BoxException e) {
				e.printStackTrace();
			}
		}else{
			backupsuccess_count++;
			sendServiceMsg(getResources().getString(R.string.box), getResources().getString(R.string.accountverificationexpired));
		}	
			
	}
	
	/**
	 * Uploads the ZIP synchronously into the given Box folder, reporting progress under
	 * notification id 10000.
	 */
	private void boxUploadFile(BoxSession session, String folderId) {
		BoxApiFile api = new BoxApiFile(session);		
		final File backup_boxfile = new File(download_Path+"MiniScanner_backup.zip");
		if(backup_boxfile.exists() && backup_boxfile.length()>0){
			String file_name = "MiniScanner_backup " + getDateTostr();
			try {				
				// Deletes any existing item with the same dated name before uploading, so a repeat
				// within the same minute replaces the earlier file instead of clashing with it.
				BoxIteratorItems itemschild = new BoxApiFolder(session).getItemsRequest(folderId).send();
				for (BoxItem itemchild : itemschild) {
						if(itemchild.getName().equals(file_name)){
							api.getDeleteRequest(itemchild.getId()).send();
						}
				}								
				BoxFile boxfile = api.getUploadRequest(backup_boxfile, folderId).setFileName(file_name)
						.setProgressListener(new ProgressListener() {
							@Override
							public void onProgressChanged(long numBytes, long totalBytes) {
								// When numBytes reaches totalBytes, the progress notification is
								// removed.
								if(numBytes != totalBytes){
									sendServiceMsg_process(getResources().getString(R.string.box), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(numBytes)+"/"+Util.FormetFileSize(totalBytes)+")", 10000, false);
								}else{
									sendServiceMsg_process(getResources().getString(R.string.box), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(numBytes)+"/"+Util.FormetFileSize(totalBytes)+")", 10000, true);
								}
								
							}
						})
						.send();
				// Success is counted once send returns, so a rejected upload counts only as a
				// failure.
				backupsuccess_count++;
				editor.putString("lastbackups_date",Utils.getDate_str1());
				editor.commit();
				sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletobox));
			} catch (BoxException e) {
				e.printStackTrace();
				// A failed upload or delete counts as an outcome too, so the deletion check can
				// still fire.
				backupsuccess_count++;
				sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.box)+" "+getResources().getString(R.string.backupfailed));
			} 
		}	
	
	}
	
	
	
	
//	 ************************************************google 上传代码******************************************
	private Context context;
	/**
	 * Id of a Drive folder just made by createFolder; its onSuccess reads it to start the upload.
	 */
	private String folderid_simplescanner = ""; 
    
    /**
     * Lists Drive files on a new single-thread executor. If the list is empty it creates the
     * folder; otherwise it uploads into each "MiniScanner" folder found. If files exist but none
     * is that folder, nothing further runs and no outcome is counted.
     */
    private void Uploading_backupdata() {       
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);          
        if(account!=null){  
        	// Use the authenticated account to sign in to the Drive service.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
            		context, Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(account.getAccount());
            googleDriveService = new Drive.Builder(new NetHttpTransport(), new GsonFactory(),credential)
            		.setApplicationName("MiniScanner").build();
        
            Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>() {
            	@Override
            	public FileList call() throws Exception {
            		return googleDriveService.files().list().setSpaces("drive").execute();
            	}
            }).addOnSuccessListener(filelist -> {
            	List<com.google.api.services.drive.model.File> file_simplescanner = filelist.getFiles();
            	if(file_simplescanner.size()==0){
            		createFolder();        		
            	}else{
            		for (com.google.api.services.drive.model.File file : file_simplescanner) {
            			// Each matching folder starts its own createFile, so two such folders give
            			// two uploads and two outcome counts.
            			if(file.getName().equals("MiniScanner") && file.getMimeType().equals("application/vnd.google-apps.folder")){         				
            				createFile(file.getId());      				
                        }
					}
            	}
            	    		
            }).addOnFailureListener(new OnFailureListener() {
				
				// A failed listing counts as the Drive outcome.
				@Override
				public void onFailure(Exception exception) {
					backupsuccess_count++;
					sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.googledrive)+" "+getResources().getString(R.string.backupfailed));
						
				}
			});
            
        }else{
        	// No signed-in Google account counts as an outcome and reports an expired login.
        	backupsuccess_count++;
			sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.accountverificationexpired));
        }
             
    }

	
	/**
	 * Uploads the ZIP into folderid on its own executor thread. Success is counted by
	 * CustomProgressListener when the media upload completes, and failure by the listener below,
	 * so each finished upload counts once.
	 */
	public Task<String> createFile(final String folderid) {
	    return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {

	        @Override
	        public String call() throws Exception {
	            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
				fileMetadata.setName("MiniScanner_backup "+getDateTostr());
				fileMetadata.setParents(Collections.singletonList(folderid));
				java.io.File filecontent = new java.io.File(download_Path+"MiniScanner_backup.zip");
				FileContent mediaContent = new FileContent("application/zip", filecontent);
				// Only id and parents are requested back; a null result is turned into an
				// IOException so the failure listener runs.
				Drive.Files.Create create = googleDriveService.files().create(fileMetadata, mediaContent)
						.setFields("id, parents");
				create.getMediaHttpUploader().setProgressListener(new CustomProgressListener());
	            com.google.api.services.drive.model.File file = create.execute();
	            if (file == null) {
	                throw new IOException("Null result when requesting file creation.");
	            }
	            return file.getId();
	        }
	    }).addOnFailureListener(new OnFailureListener() {
					
			@Override
			public void onFailure(Exception exception) {
				backupsuccess_count++;
				sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.googledrive)+" "+getResources().getString(R.string.backupfailed));								
			}
	    });
	}
	
	/**
	 * Creates a "MiniScanner" folder in the Drive root, stores its id, then chains createFile with
	 * it. A failure counts as the Drive outcome, and no upload is tried.
	 */
	public Task<String> createFolder() {        
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
            	com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File().setParents(Collections.singletonList("root"))
            			.setMimeType("application/vnd.google-apps.folder").setName("MiniScanner");
                com.google.api.services.drive.model.File folder = googleDriveService.files().create(file).execute();
                if (folder == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                folderid_simplescanner = folder.getId();
                return folderid_simplescanner;
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
					
			@Override
			public void onSuccess(String result) {
				createFile(folderid_simplescanner);									
			}
	    }).addOnFailureListener(new OnFailureListener() {
				
			@Override
			public void onFailure(Exception exception) {
				backupsuccess_count++;
				sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.googledrive)+" "+getResources().getString(R.string.backupfailed));
								
			}
        });
          
    }
	/**
	 * Maps the Drive uploader's states to notification id 10001. The total shown is the local
	 * ZIP's length, read again on each call.
	 */
	class CustomProgressListener implements MediaHttpUploaderProgressListener {

		public void progressChanged(MediaHttpUploader uploader) throws IOException {
			switch (uploader.getUploadState()) {
				case INITIATION_STARTED:
					break;
				case MEDIA_IN_PROGRESS:
					sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(uploader.getNumBytesUploaded())+"/"+Util.FormetFileSize(new File(download_Path+"MiniScanner_backup.zip").length())+")", 10001, false);
					break;
				// Completion removes the progress notification, counts the Drive success and
				// records the backup date. This is the only place a Drive success is counted.
				case MEDIA_COMPLETE:
					sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(uploader.getNumBytesUploaded())+"/"+Util.FormetFileSize(new File(download_Path+"MiniScanner_backup.zip").length())+")", 10001, true);
					backupsuccess_count++;
					editor.putString("lastbackups_date",Utils.getDate_str1());
					editor.commit();
					sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletogoogledriver));
					break;
				case NOT_STARTED:
					break;

			}
		}
	}
	
	
    /**
     * Id for result notifications, counting up from 0, so each result stays visible next to the
     * others. It stays clear of the fixed progress ids 998, 999 and 10000 to 10003 as long as
     * fewer than 998 results are posted.
     */
    private int notificationCounter = 0;
    
//  notification状态栏提示，系统的 NotificationManager 类来通知用户
  	public void sendServiceMsg(String title, String content){	
  	    NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

  	    Notification notification = new NotificationCompat.Builder(this,"SimpleScannerpro")
  	    		.setTicker(getResources().getString(com.microsoft.onedrivesdk.R.string.app_name))
  	    		.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
  	    		.setSmallIcon(R.drawable.upload_notifaction_logo)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
  	    		.build();

		notificationManager.notify(notificationCounter, notification);
		notificationCounter++;
		// Runs after every result notice. Once every counted provider has reported, the local ZIP
		// is removed; on the Uri branch both counters are 0, so this runs on every call.
		if(acount_count == backupsuccess_count){
			File file = new File(download_Path+"MiniScanner_backup.zip");
			if(file.exists()){
				file.delete();
			}
		}
	}
  	
  	/**
  	 * When cancel is true, the notification under notificationId is cancelled instead of posted.
  	 * setOnlyAlertOnce keeps repeated progress updates to the same id from sounding again.
  	 */
  	public void sendServiceMsg_process(String title, String content, int notificationId, boolean cancel){	
  	    NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
  	    if(cancel){
  	    	notificationManager.cancel(notificationId);
  	    }else{
  	    	Notification notification = new NotificationCompat.Builder(this,"SimpleScannerpro")
  	    			.setTicker(getResources().getString(com.microsoft.onedrivesdk.R.string.app_name))
  	    			.setContentTitle(title)
  	    			.setContentText(content)
  	    			.setOnlyAlertOnce(true)
  	    			.setWhen(System.currentTimeMillis())
  	    			.setSmallIcon(R.drawable.upload_notifaction_logo)
  	    			.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
  	    			.setAutoCancel(true)
  	    			.setDefaults(Notification.DEFAULT_ALL)
  	    			.build();

  	    	// Reusing one id per activity replaces the earlier progress notification in place
  	    	// instead of stacking new ones.
  	    	notificationManager.notify(notificationId, notification);
  	    }
  	}
  	
  	/**
  	 * Gives the current time to the minute, with hyphens in place of slashes and colons, so the
  	 * result can sit in file names. Two backups in the same minute get equal names.
  	 */
  	public String getDateTostr(){
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat  formatter = new SimpleDateFormat("MM-dd-yyyy HH-mm", Locale.US); 
		return formatter.format(curDate);
	}
	    
	    /**
	     * Uploads the ZIP to the Dropbox folder "/MiniScanner", creating the folder first when
	     * metadata lookup reports it is not found. Results arrive through UploadFileTask's
	     * callback.
	     */
	    private void dropboxUploadBackupFileMethed() {
	      	
	      	boolean is_login = true;
	        try {
	        	// getClient throws IllegalStateException when no Dropbox client is set up; that
	        	// case is treated as logged out.
	        	dbxClient = DropboxClientFactory.getClient();
	        	is_login = false;
	        } catch (IllegalStateException ex) {
	        	is_login = true; 
	        }
			if(!is_login){
			
	        	try {
	        		dbxClient.files().getMetadata("/MiniScanner");
				} catch (GetMetadataErrorException e) {
					// Only a "not found" path error leads to folder creation; other lookup errors
					// are printed and the upload is still attempted.
					if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
						try {
							dbxClient.files().createFolderV2("/MiniScanner");
						} catch (CreateFolderErrorException ce) {
							ce.printStackTrace();
						} catch (DbxException ex) {
							ex.printStackTrace();
						}
						
					}
				} catch (DbxException e) {
					e.printStackTrace();
				}
	        	
	        	final File filelocaltion = new File(download_Path+"MiniScanner_backup.zip");
	        	// A missing or empty ZIP skips the upload and counts no Dropbox outcome.
	        	if(filelocaltion.exists() && filelocaltion.length()>0){
	        		String file_name = "MiniScanner_backup " + getDateTostr();
		    		new UploadFileTask(file_name, mActivity, dbxClient, new UploadFileTask.Callback() {
						
						@Override
						public void onUploadComplete(FileMetadata result) {
							backupsuccess_count++;
							editor.putString("lastbackups_date",Utils.getDate_str1());
							editor.commit();
							sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletodropbox));
		    			}
						

						@Override
						public void onError(Exception e) {
							backupsuccess_count++;
							sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.dropbox)+" "+getResources().getString(R.string.backupfailed));
		    			
		    		}
	
						@Override
						public void onProgressUpdate(long current) {
							// Progress is compared with the local file length, so notification
							// 10002 is removed once the whole file is sent.
							if(current != filelocaltion.length()){
								sendServiceMsg_process(getResources().getString(R.string.dropbox), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(current)+"/"+Util.FormetFileSize(filelocaltion.length())+")", 10002, false);
							}
							else{
								sendServiceMsg_process(getResources().getString(R.string.dropbox), getResources().getString(R.string.backup)+"... ("+Util.FormetFileSize(current)+"/"+Util.FormetFileSize(filelocaltion.length())+")", 10002, true);
							}
							
						}
		    			
		    		}).execute(Uri.fromFile(filelocaltion).toString(), "/MiniScanner");
	        	}
	    	}else{
				// Not logged in counts as an outcome and reports an expired login, so the deletion
				// check can still be reached.
				backupsuccess_count++;
				sendServiceMsg(getResources().getString(R.string.dropbox), getResources().getString(R.string.accountverificationexpired));
	    	}
	      
	    }
}
