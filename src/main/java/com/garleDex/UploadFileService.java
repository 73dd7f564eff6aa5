/*
 * Uploads scanned PDF and JPEG files listed as pending in a synchronization table to Box, Google
 * Drive, Dropbox and OneDrive, trying each store only when its sign-in preference is set. Each
 * intent runs uploadFileMethod on the service's worker thread. It loads the pending rows into two
 * parallel lists and makes sure a MiniScanner folder with PDFs and JPEGs subfolders exists on each
 * store. It then uploads every row whose local file exists and is non-empty, and deletes the rows
 * whose file is gone. Each upload result marks its row in the copy list as succeeded or failed and
 * writes it back, while a per-store error counter and isLastUpload decide when sendServiceMsg
 * posts one summary notification. Box requests are sent one by one inside the loop, while Drive,
 * Dropbox and OneDrive report through callbacks that share the same lists, counters and the
 * application's uploading flags.
 */
package com.garleDex;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.dropbox.DropboxClientFactory;
import com.garleDex.dropbox.UploadFileTask;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.concurrency.ChunkedUploadProvider;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.QueryOption;
import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.MyApplication;
import com.privoria.miniscanner.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * As an IntentService, each start intent is handled by onHandleIntent on one background thread,
 * one intent at a time. That is why the Box requests and the Dropbox folder checks can call the
 * network directly without blocking the main thread.
 */
public class UploadFileService extends IntentService {
    /**
     * Set to this in onCreate and used as the Context for the preference file, the Google sign-in
     * lookup and the Drive credential.
     */
    private UploadFileService context;
    /**
     * Private "SimpleScannerPro" preference file: its is_signin_* flags choose which stores run,
     * and autoupload_filetype chooses which pending rows are loaded.
     */
    private SharedPreferences preferences;
    // 创建数据库
    private MyDbHelper mDbHelper;
    //数据库引用
    private SQLiteDatabase db;

    // 创建数据库操作
    private DatebaseUtil databaseUtil;
    /**
     * Activity taken from the application object in onCreate; it is the Context handed to
     * BoxSession and to every Dropbox UploadFileTask.
     */
    private Activity mActivity;

    //dropbox
    private DbxClientV2 dbxClient;
    /**
     * Failed Dropbox uploads in the current pass. It is reset before the Dropbox loop, raised by
     * each onError, and shown in the summary sent with the last result.
     */
    private int upload_dropbox_error_count = 0;
    //Google
    private Drive googleDriveService;
    /**
     * Failed Drive uploads in the current pass. It is reset when the account is read and raised by
     * the failure listeners of createFile and updateFile.
     */
    private int upload_googledriver_error_count = 0;

    //ONEDrive
    private int upload_onedrive_error_count=0;
    /**
     * Name and folder of the row OneDrive is working on. Both are overwritten for every row before
     * the item path is built, so the starting values matter only until the first row.
     */
    private String onedrive_filename="";
    private String onedrive_filepath="MiniScanner/JPEGs";

    //box
    private int upload_box_error_count = 0;

    //evernote
    private int upload_evernote_error_count = 0;

    //需要上传的文件列表
    private ArrayList<DataBaseDao> upload_list = new ArrayList<>();
    /**
     * upload_list drives the loops and the file checks; this second list is loaded by a separate
     * call to the same query and supplies the rows that callbacks mutate and write back at the
     * same index. Both loads must therefore return the same rows in the same order.
     */
    private ArrayList<DataBaseDao> upload_list_copy = new ArrayList<>();
    /**
     * Snapshot of the Drive listing taken once per pass. getIsExsitFile searches only this list,
     * so files created during the pass are not in it.
     */
    private List<File> driveFiles = new ArrayList<File>();
    /**
     * Id of the Drive MiniScanner folder. It is filled from the listing when the folder is found,
     * or by createFolder's worker thread after it creates the folder, and otherwise stays empty.
     */
    private String folderid_simplescanner = "";

    /**
     * Application object that supplies the service activity, the database helper used here, the
     * OneDrive client with its login state, and the per-store uploading flags set during a pass.
     */
    private MyApplication mapp;

    private ConnectivityManager mConnectivityManager;

    /**
     * IntentService needs a name for its worker thread; the service holds no other constructor
     * state.
     */
    public UploadFileService() {
        super("uploadfileservice");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDbHelper = MyDbHelper.getHelper(this);//获得数据库引用
        // Opens the database through the shared helper; the rows themselves are read and written
        // through databaseUtil from the application.
        db = mDbHelper.getWritableDatabase();

        context = this;
        preferences = context.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        mapp = MyApplication.getApplication(this);
        mActivity = mapp.getServiceActivity();
        databaseUtil = mapp.getDateBaseUtil();

        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // From API 26 the service enters the foreground with notification id 1 on the
        // "SimpleScannerpro" channel; below that level it runs as a plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(this, "SimpleScannerpro")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .build();
            // This foreground notification stays until the first sendServiceMsg call, whose
            // stopForeground(true) removes it.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Extras are not read, so every intent runs the same full pass. A second start intent
        // queued behind the first simply repeats the pass after the first one returns.
        uploadFileMethod();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 进行上传文件提交的请求
     */
    private void uploadFileMethod() {
        FlurryAgent.logEvent("9_UploadFileService");
        // upload_list is emptied first; if autoupload_filetype holds a value other than 1, 2 or 3,
        // no branch reloads it and every store loop sees no rows.
        upload_list.clear();
        // autoupload_filetype selects the rows. A value of 3, which is also the default when
        // unset, loads every pending row; 1 loads only JPEG rows and 2 only PDF rows, each through
        // its own query.
        if (preferences.getInt("autoupload_filetype", 3) == 3) {
            upload_list = databaseUtil.getAll_Synchronize_table_isUpload();
            upload_list_copy = databaseUtil.getAll_Synchronize_table_isUpload();
        } else if (preferences.getInt("autoupload_filetype", 3) == 1) {
            upload_list = databaseUtil.getAll_Synchronize_table_isUpload_jpg();
            upload_list_copy = databaseUtil.getAll_Synchronize_table_isUpload_jpg();
        } else if (preferences.getInt("autoupload_filetype", 3) == 2) {
            upload_list = databaseUtil.getAll_Synchronize_table_isUpload_pdf();
            upload_list_copy = databaseUtil.getAll_Synchronize_table_isUpload_pdf();
        }


        // Box comes first. The pass finds or creates MiniScanner in the root folder, whose Box id
        // is "0", then PDFs and JPEGs inside it, and passes both folder ids to uploadfile_tobox.
        if (preferences.getBoolean("is_signin_box", false)) {
            BoxSession session = new BoxSession(mActivity);
            // A session without a user means the Box sign-in no longer holds. The user gets the
            // expired-account notice with state 1, which opens AutoUploadActivity, and no Box
            // upload runs.
            if (session.getUser() != null) {
                ArrayList<BoxItem> miniscanner_folders = new ArrayList<BoxItem>();
                ArrayList<BoxItem> pdf_folders = new ArrayList<BoxItem>();
                ArrayList<BoxItem> jpg_folders = new ArrayList<BoxItem>();
                final BoxApiFolder folderApi = new BoxApiFolder(session);
                try {
                    // Only root items named exactly "MiniScanner" count. If several exist, the
                    // first one listed is used for the subfolder lookup and creation.
                    for (BoxItem item : folderApi.getItemsRequest("0").send()) {
                        if (item.getName().equals("MiniScanner")) {
                            miniscanner_folders.add(item);
                        }
                    }
                    if (miniscanner_folders.size() > 0) {
                        for (BoxItem item : folderApi.getItemsRequest(miniscanner_folders.get(0).getId()).send()) {
                            if (item.getName().equals("PDFs")) {
                                pdf_folders.add(item);
                            }
                            if (item.getName().equals("JPEGs")) {
                                jpg_folders.add(item);
                            }
                        }
                        String pdf_id;
                        String jpg_id;
                        // A missing subfolder is created under that first MiniScanner, so
                        // uploadfile_tobox gets two folder ids unless one of the requests throws.
                        if (pdf_folders.size() > 0) {
                            pdf_id = pdf_folders.get(0).getId();
                        } else {
                            pdf_id = folderApi.getCreateRequest(miniscanner_folders.get(0).getId(), "PDFs").send().getId();
                        }
                        if (jpg_folders.size() > 0) {
                            jpg_id = jpg_folders.get(0).getId();
                        } else {
                            jpg_id = folderApi.getCreateRequest(miniscanner_folders.get(0).getId(), "JPEGs").send().getId();
                        }
                        uploadfile_tobox(session, pdf_id, jpg_id);
                    } else {
                        // With no MiniScanner folder at all, the three folders are created in
                        // order, each request using the id returned by the one before.
                        BoxFolder boxfolder = folderApi.getCreateRequest("0", "MiniScanner").send();
                        BoxFolder pdf_folder = folderApi.getCreateRequest(boxfolder.getId(), "PDFs").send();
                        BoxFolder jpg_folder = folderApi.getCreateRequest(boxfolder.getId(), "JPEGs").send();
                        uploadfile_tobox(session, pdf_folder.getId(), jpg_folder.getId());
                    }
                } catch (BoxException e) {
                    // A Box error while listing or creating folders skips every Box upload for
                    // this pass and sends no notification.
                    e.printStackTrace();
                }

            } else {
                sendServiceMsg(getResources().getString(R.string.box), getResources().getString(R.string.accountverificationexpired), 1);
            }
        }
        if (preferences.getBoolean("is_signin_googledriver", false)) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // The Drive error count is reset even when no account is found, so the last pass's
            // failures never leak into this summary.
            upload_googledriver_error_count = 0;
            if (account != null) {
                // Use the authenticated account to sign in to the Drive service.
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                context, Collections.singleton(DriveScopes.DRIVE_FILE));
                credential.setSelectedAccount(account.getAccount());
                googleDriveService =
                        new Drive.Builder(
                                new NetHttpTransport(),
                                new GsonFactory(),
                                credential)
                                .setApplicationName("MiniScanner")
                                .build();

                // The listing runs on a new single-thread executor. The success and failure
                // listeners are added without an executor, so the Tasks API runs them on the main
                // thread.
                Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>() {
                    @Override
                    public FileList call() throws Exception {
                        // One list request with no query and no paging; whatever it returns
                        // becomes the driveFiles snapshot for the whole pass.
                        return googleDriveService.files().list().setSpaces("drive").execute();
                    }
                }).addOnSuccessListener(fileList -> {
                    driveFiles.clear();
                    driveFiles.addAll(fileList.getFiles());
                    // Folders are matched only by name and the Drive folder mime type, so a PDFs
                    // or JPEGs folder anywhere in the listing counts, not only one inside
                    // MiniScanner.
                    boolean isfindsimplescanner=false;
                    boolean isfindpdfs=false;
                    boolean isfindjpegs=false;
                    for (File file : driveFiles) {
                        if (file.getName().equals("MiniScanner") && file.getMimeType().equals("application/vnd.google-apps.folder")) {
                            isfindsimplescanner = true;
                        }
                        if (file.getName().equals("PDFs") && file.getMimeType().equals("application/vnd.google-apps.folder")) {
                            isfindpdfs = true;
                        }
                        if (file.getName().equals("JPEGs") && file.getMimeType().equals("application/vnd.google-apps.folder")) {
                            isfindjpegs = true;
                        }
                    }
                    if (!isfindsimplescanner) {
                        // createFolder works on another thread and, when it succeeds, creates both
                        // subfolders and uploads into them. The checks below still run at once,
                        // using whatever folderid_simplescanner holds at that moment.
                        createFolder();
                    } else {
                        // If several MiniScanner folders are listed, the last match sets
                        // folderid_simplescanner.
                        for (File file : driveFiles) {
                            if (file.getName().equals("MiniScanner") && file.getMimeType().equals("application/vnd.google-apps.folder")) {
                                folderid_simplescanner = file.getId();
                            }
                        }
                    }
                    //处理pdfs 文件夹
                    if (!isfindpdfs) {
                        // createFolder_pdfs makes the folder under the given id and, on success,
                        // runs the same PDF upload loop using the new folder's id.
                        createFolder_pdfs(folderid_simplescanner);
                    } else {
                        for (File file : driveFiles) {
                            if (file.getName().equals("PDFs") && file.getMimeType().equals("application/vnd.google-apps.folder")) {
                                // This loop runs once for each PDFs folder in the listing. A row
                                // qualifies when its file exists, is non-empty and its path
                                // contains ".pdf", and it is stored on Drive as the document name
                                // plus ".pdf".
                                for (int i = 0; i < upload_list.size(); i++) {
                                    java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
                                    if (java_file.exists() && java_file.length() > 0 && java_file.getPath().contains(".pdf")) {
                                        // The lookup passes the document name without an extension
                                        // and the PDF mime type. A match updates that Drive file
                                        // in place; otherwise a new file is created in this
                                        // folder.
                                        String fileid = getIsExsitFile(upload_list.get(i).getDocumentName(), "application/pdf");
                                        if (!"".equals(fileid)) {
                                            updateFile(fileid, true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(), i);
                                        } else {
                                            createFile(file.getId(), true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(), i);
                                        }
                                    }
                                }
                            }
                        }
                    }
//              处理Jpg 文件夹
                    if (!isfindjpegs) {
                        createFolder_jpegs(folderid_simplescanner);
                    } else {
                        for (File file : driveFiles) {
                            if (file.getName().equals("JPEGs") && file.getMimeType().equals("application/vnd.google-apps.folder")) {
                                for (int i = 0; i < upload_list.size(); i++) {
                                    java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
                                    if (java_file.exists() && java_file.length() > 0 && java_file.getPath().contains(".jpg")) {
                                        // A JPEG name adds the last eight characters of the local
                                        // path: document "Receipt" with a path ending in
                                        // "0001.jpg" becomes "Receipt_0001.jpg". A path shorter
                                        // than eight characters makes substring throw
                                        // StringIndexOutOfBoundsException.
                                        String fileid = getIsExsitFile(upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length()), "image/jpeg");
                                        if (!"".equals(fileid)) {
                                            updateFile(fileid, false, upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                                        } else {
                                            createFile(file.getId(), false, upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Only a failed listing reaches this listener, and its notice uses
                                // state 1; failures of single uploads are handled in createFile
                                // and updateFile.
                                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.filefailedtoupload), 1);
                            }
                        });
            } else {
                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.accountverificationexpired), 1);
            }

        }
        if (preferences.getBoolean("is_signin_dropbox", false)) {
            upload_dropbox_error_count = 0;
            // If getting the client throws IllegalStateException, the handler initialises the
            // factory from the stored "access-token" preference or, when that is absent, from
            // Auth.getOAuth2Token(), then asks for the client again.
            try {
                dbxClient = DropboxClientFactory.getClient();
            } catch (IllegalStateException ex) {
                String accessToken = preferences.getString("access-token", null);
                if (accessToken == null) {

                    accessToken = Auth.getOAuth2Token();
                    if (accessToken != null) {
                        DropboxClientFactory.init(accessToken);
                    }
                } else {
                    DropboxClientFactory.init(accessToken);
                }
                dbxClient = DropboxClientFactory.getClient();
            }

            try {
                // getMetadata serves only as an existence check: a path-not-found error creates
                // the folder, and every other error is printed and ignored before the uploads
                // start.
                dbxClient.files().getMetadata("/MiniScanner/PDFs");
            } catch (GetMetadataErrorException e) {
                if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                    try {
                        dbxClient.files().createFolderV2("/MiniScanner/PDFs");
                    } catch (CreateFolderErrorException e1) {
                        e1.printStackTrace();
                    } catch (DbxException e1) {
                        e1.printStackTrace();
                    }

                }
            } catch (DbxException e) {
                e.printStackTrace();
            }
            try {
                dbxClient.files().getMetadata("/MiniScanner/JPEGs");
            } catch (GetMetadataErrorException e) {
                if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                    try {
                        dbxClient.files().createFolderV2("/MiniScanner/JPEGs");
                    } catch (CreateFolderErrorException e1) {
                        e1.printStackTrace();
                    } catch (DbxException e1) {
                        e1.printStackTrace();
                    }

                }
            } catch (DbxException e) {
                e.printStackTrace();
            }
            // Each qualifying row gets its own UploadFileTask. PDFs keep the local file name and
            // go to /MiniScanner/PDFs; JPEGs get the document-name form and go to
            // /MiniScanner/JPEGs.
            for (int i = 0; i < upload_list.size(); i++) {
                java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
                if (java_file.exists() && java_file.length() > 0) {
                    // Set for each started upload and cleared by that upload's callback; other
                    // code reads it through the application object.
                    mapp.setIs_dropbox_uploading(true);
                    if (java_file.getPath().contains(".pdf")) {
                        // j captures the loop index, so the callback updates the same row in
                        // upload_list_copy and runs the isLastUpload check from that position.
                        int j = i;
                        new UploadFileTask(java_file.getName(), mActivity, dbxClient, new UploadFileTask.Callback() {
                            @Override
                            public void onUploadComplete(FileMetadata result) {
                                mapp.setIs_dropbox_uploading(false);
                                DataBaseDao row = upload_list_copy.get(j);
                                // Success stores the Dropbox file id, sets isUpload to 0 and
                                // isUpload_success to 1, and stamps the current date before
                                // writing the row back.
                                row.setDropboxId(result.getId());
                                row.setIsUpload(0);
                                row.setIsUpload_success(1);
                                row.setUpload_success_date(Utils.getDate_str1());
                                databaseUtil.update_Synchronize_table(row);
                                // The summary is sent by the callback for the last row with a file.
                                // The tasks run one after another, so every earlier file has
                                // reported by then.
                                if (isLastUpload(j)) {
                                    if (upload_dropbox_error_count == 0) {
                                        sendServiceMsg(getResources().getString(R.string.dropbox), getResources().getString(R.string.fileuploadcompleted), 2);
                                    } else {
                                        sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                                    }
                                }


                            }

                            @Override
                            public void onError(Exception e) {
                                mapp.setIs_dropbox_uploading(false);
                                // Failure raises the count before the isLastUpload check, so a
                                // failing last file is included in the number shown. The row gets
                                // isUpload_success 2 and keeps isUpload at 1.
                                upload_dropbox_error_count++;
                                DataBaseDao row = upload_list_copy.get(j);
                                row.setIsUpload_success(2);
                                row.setIsUpload(1);
                                row.setUpload_success_date(Utils.getDate_str1());
                                databaseUtil.update_Synchronize_table(row);
                                if (isLastUpload(j)) {
                                    sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                                }
                            }

                            @Override
                            public void onProgressUpdate(long uploaded) {

                            }
                        }).execute(Uri.fromFile(java_file).toString(), "/MiniScanner/PDFs");
                    } else if (java_file.getPath().contains(".jpg")) {
                        // Same JPEG naming as on Drive: document name, an underscore, then the
                        // last eight characters of the local path.
                        String filename = upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length());
                        int j = i;
                        new UploadFileTask(filename, mActivity, dbxClient, new UploadFileTask.Callback() {
                            @Override
                            public void onUploadComplete(FileMetadata result) {
                                mapp.setIs_dropbox_uploading(false);
                                DataBaseDao row = upload_list_copy.get(j);
                                row.setDropboxId(result.getId());
                                row.setIsUpload(0);
                                row.setIsUpload_success(1);
                                row.setUpload_success_date(Utils.getDate_str1());
                                databaseUtil.update_Synchronize_table(row);
                                if (isLastUpload(j)) {
                                    if (upload_dropbox_error_count == 0) {
                                        sendServiceMsg(getResources().getString(R.string.dropbox), getResources().getString(R.string.fileuploadcompleted), 2);
                                    } else {
                                        sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                mapp.setIs_dropbox_uploading(false);
                                upload_dropbox_error_count++;
                                DataBaseDao row = upload_list_copy.get(j);
                                row.setIsUpload_success(2);
                                row.setIsUpload(1);
                                row.setUpload_success_date(Utils.getDate_str1());
                                databaseUtil.update_Synchronize_table(row);
                                if (isLastUpload(j)) {
                                    sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                                }
                            }

                            @Override
                            public void onProgressUpdate(long uploaded) {

                            }
                        }).execute(Uri.fromFile(java_file).toString(), "/MiniScanner/JPEGs");
                    }
                } else {
                    // A row whose file is missing or empty is removed from the table instead of
                    // uploaded; each store's loop does this for the rows it walks.
                    databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
                }

            }
        }
        if(preferences.getBoolean("is_signin_onedrive",false)){
            // OneDrive runs only when the preference flag is set and the application reports its
            // OneDrive login as initialised. Otherwise the store is skipped without any notice.
            if(mapp.getOnedrive_islogin_init()) {
                upload_onedrive_error_count = 0;
                for (int i = 0; i < upload_list.size(); i++) {
                    java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
                    if (java_file.exists() && java_file.length() > 0) {
                        mapp.setIs_onedrive_uploading(true);
                        onedrive_filename="";
                       onedrive_filepath="MiniScanner/JPEGs";
                        // Folder and name follow the Drive rules; a file matching neither
                        // extension keeps an empty name under MiniScanner/JPEGs.
                        if (java_file.getPath().contains(".pdf")) {
                            onedrive_filename= upload_list.get(i).getDocumentName()+".pdf";
                            onedrive_filepath="MiniScanner/PDFs";

                        } else if (java_file.getPath().contains(".jpg")) {
                            onedrive_filename= upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length());
                            onedrive_filepath="MiniScanner/JPEGs";
                        }else{
                            onedrive_filename = "";
                            onedrive_filepath="MiniScanner/JPEGs";
                        }
                        // try-with-resources closes the stream when this block ends, so the
                        // chunked upload must have read the stream by the time upload returns.
                        try (FileInputStream fileStream = new FileInputStream(java_file)) {
                            // Asks OneDrive to replace an item that already has this name rather
                            // than fail or keep both.
                            final QueryOption option = new QueryOption("@name.conflictBehavior", "replace");
                            final int onedrive_item_postion = i;
                            final IProgressCallback<Item> callback = new IProgressCallback<Item>() {
                                @Override
                                public void success(Item result) {
                                    mapp.setIs_onedrive_uploading(false);
                                    // Unlike the other stores, success sends the summary before
                                    // writing the row back, so the row is stored only after the
                                    // notice goes out.
                                    if(isLastUpload(onedrive_item_postion)){
                                        if (upload_onedrive_error_count == 0) {
                                            sendServiceMsg(getResources().getString(R.string.oneDrive), getResources().getString(R.string.fileuploadcompleted), 2);
                                        } else {
                                            sendServiceMsg(getResources().getString(R.string.oneDrive), upload_onedrive_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                                        }
                                    }
                                    DataBaseDao row = upload_list_copy.get(onedrive_item_postion);
                                    row.setIsUpload_success(1);
                                    row.setUpload_success_date(Utils.getDate_str1());
                                    row.setOnedriveId(result.id);
                                    row.setIsUpload(0);
                                    databaseUtil.update_Synchronize_table(row);
                                }

                                @Override
                                public void failure(ClientException ex) {
                                    mapp.setIs_onedrive_uploading(false);
                                    upload_onedrive_error_count++;
                                    DataBaseDao row = upload_list_copy.get(onedrive_item_postion);
                                    row.setIsUpload_success(2);
                                    row.setIsUpload(1);
                                    row.setUpload_success_date(Utils.getDate_str1());
                                    databaseUtil.update_Synchronize_table(row);
                                    if(isLastUpload(onedrive_item_postion)){
                                        sendServiceMsg(getResources().getString(R.string.oneDrive), upload_onedrive_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                                    }
                                }

                                @Override
                                public void progress(long currentBytes, long allBytes) {
                                }
                            };
                            // The size is cast to int for the upload provider, so a file larger
                            // than Integer.MAX_VALUE bytes does not fit in it.
                            int size=(int) Util.getFileSize(java_file);
                            // The item path is relative to the drive root, for example
                            // "MiniScanner/PDFs/Invoice.pdf". Posting the create-session request
                            // opens an upload session for that path, and the provider streams the
                            // file through it.
                            ChunkedUploadProvider<Item> uploadProvider = mapp.getOneDriveClient()
                                    .getDrive()
                                    .getRoot()
                                    .getItemWithPath(onedrive_filepath+"/"+onedrive_filename)
                                    .getCreateSession(new ChunkedUploadSessionDescriptor())
                                    .buildRequest()
                                    .post()
                                    .createUploadProvider(mapp.getOneDriveClient(), fileStream, size, Item.class);

                            // Chunks are 1024 × 640 = 655,360 bytes; the trailing 5 is passed to
                            // the provider together with the chunk size.
                            uploadProvider.upload(Collections.singletonList(option), callback, 1024 * 640, 5);

                        } catch (UnsupportedOperationException e) {
                            // An UnsupportedOperationException from the client chain is reported
                            // as an expired OneDrive login with state 1, and the loop goes on to
                            // the next row.
                            sendServiceMsg(getResources().getString(R.string.oneDrive), getResources().getString(R.string.accountverificationexpired), 1);
                        }  catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
                    }

                }
            }
        }
    }

    /**
     * Reads the whole file into memory. It returns null when the file cannot be opened or read,
     * and the stream is closed only when the read completes.
     */
    public static byte[] File2byte(String filePath) {
        byte[] buffer = null;
        try {
            java.io.File file = new java.io.File(filePath);
            FileInputStream fis = new FileInputStream(file);
            buffer = IOUtils.toByteArray(fis);
            IOUtils.closeQuietly(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    // Returns the id of the Drive file with this name and mime type, or "" if none is listed.
    private String getIsExsitFile(String filename, String filetype) {
        // If several Drive files share the name and type, the last one in driveFiles wins.
        String fileid = "";
        for (File file : driveFiles) {
            if (filename.equals(file.getName()) && filetype.equals(file.getMimeType())) {
                fileid = file.getId();
            }
        }
        return fileid;
    }

    /**
     * Uploads a new Drive file into folderid on its own single-thread executor and returns the
     * Task at once. Callers here ignore the Task and rely on the listeners, which update
     * upload_list_copy at position and send the summary when isLastUpload(position) holds.
     */
    public Task<String> createFile(String folderid, boolean ispdf_or_jpg, String name, String filePath, int position) {

        // Set before the upload starts and cleared in both listeners below.
        mapp.setIs_googledriver_uploading(true);
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                // File's metadata.
                File metadata = new File();
                metadata.setName(name);
                metadata.setParents(Collections.singletonList(folderid));

                FileContent mediaContent;

                java.io.File filecontent = new java.io.File(filePath);
                // true selects the PDF mime type and false the JPEG one; the local file is
                // streamed as the media body.
                if (ispdf_or_jpg) {
                    mediaContent = new FileContent("application/pdf", filecontent);
                } else {
                    mediaContent = new FileContent("image/jpeg", filecontent);
                }
                // setFields limits the response to the id and parents, and only the id is returned
                // to the listener.
                File googleFile = googleDriveService.files().create(metadata, mediaContent)
                        .setFields("id, parents")
                        .execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();

            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(@Nullable String fileid) {
                        mapp.setIs_googledriver_uploading(false);
                        DataBaseDao row = upload_list_copy.get(position);
                        // The returned Drive id is stored on the row so later passes can relate it
                        // to the uploaded file.
                        row.setDriveId(fileid);
                        row.setIsUpload(0);
                        row.setIsUpload_success(1);
                        row.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(row);
                        if (isLastUpload(position)) {
                            if (upload_googledriver_error_count == 0) {
                                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.fileuploadcompleted), 2);
                            } else {
                                sendServiceMsg(getResources().getString(R.string.googledrive), upload_googledriver_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mapp.setIs_googledriver_uploading(false);
                        DataBaseDao row = upload_list_copy.get(position);
                        row.setIsUpload_success(2);
                        row.setIsUpload(1);
                        row.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(row);
                        // The row is written before the count is raised, but the count still rises
                        // before the isLastUpload check, so the summary includes this failure.
                        upload_googledriver_error_count++;
                        if (isLastUpload(position)) {
                            sendServiceMsg(getResources().getString(R.string.googledrive), upload_googledriver_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                        }

                    }
                });


    }


    /**
     * Replaces the content of an existing Drive file and renames it to name. Because the metadata
     * sets no parents, the file stays in its current folder; the listeners behave as in
     * createFile.
     */
    public Task<String> updateFile(String fileid, boolean ispdf_or_jpg, String name, String filePath, int position) {

        mapp.setIs_googledriver_uploading(true);
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                // File's metadata.
                File metadata = new File();
                metadata.setName(name);

                FileContent mediaContent;

                java.io.File filecontent = new java.io.File(filePath);
                if (ispdf_or_jpg) {
                    mediaContent = new FileContent("application/pdf", filecontent);
                } else {
                    mediaContent = new FileContent("image/jpeg", filecontent);
                }
                File googleFile = googleDriveService.files().update(fileid, metadata, mediaContent).execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();

            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(@Nullable String fileid) {
                        mapp.setIs_googledriver_uploading(false);
                        DataBaseDao row = upload_list_copy.get(position);
                        row.setDriveId(fileid);
                        row.setIsUpload(0);
                        row.setIsUpload_success(1);
                        row.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(row);
                        if (isLastUpload(position)) {
                            if (upload_googledriver_error_count == 0) {
                                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.fileuploadcompleted), 2);
                            } else {
                                sendServiceMsg(getResources().getString(R.string.googledrive), upload_googledriver_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mapp.setIs_googledriver_uploading(false);
                        DataBaseDao row = upload_list_copy.get(position);
                        row.setIsUpload_success(2);
                        row.setIsUpload(1);
                        row.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(row);
                        upload_googledriver_error_count++;
                        if (isLastUpload(position)) {
                            sendServiceMsg(getResources().getString(R.string.googledrive), upload_googledriver_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                        }


                    }
                });


    }

    /**
     * Creates MiniScanner in the Drive root and then, through its success listener, the PDFs and
     * JPEGs folders under it. A failure is dropped silently, so no Drive upload happens on that
     * path.
     */
    public Task<String> createFolder() {

        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                File metadata = new File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("MiniScanner");

                File googleFile = googleDriveService.files().create(metadata).execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                // Written on the executor thread, so main-thread code in the listing listener may
                // read the field before this assignment runs.
                folderid_simplescanner = googleFile.getId();
                return folderid_simplescanner;


            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(@Nullable String folderid) {
                        // Both subfolders are requested together, each on its own executor, so PDF
                        // and JPEG uploads may run at the same time.
                        createFolder_pdfs(folderid);
                        createFolder_jpegs(folderid);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });


    }

    /**
     * Creates a PDFs folder under parentid and, once it exists, uploads every qualifying PDF row
     * into it; a failure is ignored.
     */
    public Task<String> createFolder_pdfs(String parentid) {

        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                File metadata = new File()
                        .setParents(Collections.singletonList(parentid))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("PDFs");

                File googleFile = googleDriveService.files().create(metadata)
                        .setFields("id, parents")
                        .execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();

            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(@Nullable String folderid) {
                        // Same loop as the PDFs branch of uploadFileMethod, but new files go into
                        // the folder just created. driveFiles still comes from the earlier
                        // listing.
                        for (int i = 0; i < upload_list.size(); i++) {
                            java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
                            if (java_file.exists() && java_file.length() > 0 && java_file.getPath().contains(".pdf")) {
                                String fileid = getIsExsitFile(upload_list.get(i).getDocumentName(), "application/pdf");
                                if (!"".equals(fileid)) {
                                    updateFile(fileid, true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(), i);
                                } else {
                                    createFile(folderid, true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(), i);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });


    }

    /**
     * Creates a JPEGs folder under parentid and, once it exists, uploads every qualifying JPEG row
     * into it; a failure is ignored.
     */
    public Task<String> createFolder_jpegs(String parentid) {

        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                File metadata = new File()
                        .setParents(Collections.singletonList(parentid))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("JPEGs");

                File googleFile = googleDriveService.files().create(metadata)
                        .setFields("id, parents")
                        .execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();

            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(@Nullable String folderid) {

                        for (int i = 0; i < upload_list.size(); i++) {
                            java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
                            if (java_file.exists() && java_file.length() > 0 && java_file.getPath().contains(".jpg")) {
                                // Uses the same "document_lastEightChars" name for the lookup, the
                                // update and the create, so an existing JPEG of that name is
                                // overwritten rather than duplicated.
                                String fileid = getIsExsitFile(upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length()), "image/jpeg");
                                if (!"".equals(fileid)) {
                                    updateFile(fileid, false, upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                                } else {
                                    createFile(folderid, false, upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });


    }


    // upload  pdf file jpg file to Box.
    private void uploadfile_tobox(BoxSession session, final String pdf_id, final String jpg_id) {
        // The counter is reset here because uploadfile_tobox runs once per pass, right after the
        // Box folders are resolved.
        upload_box_error_count = 0;
        final BoxApiFile fileApi = new BoxApiFile(session);
        for (int i = 0; i < upload_list.size(); i++) {
            java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
            if (java_file.exists() && java_file.length() > 0) {
                // Set for every row with a file and cleared when that upload completes or fails.
                mapp.setIsbox_uploading(true);
                String filename = "";
                String folder_id = "";
                if (java_file.getPath().contains(".pdf")) {
                    filename = upload_list.get(i).getDocumentName() + ".pdf";
                    folder_id = pdf_id;

                } else if (java_file.getPath().contains(".jpg")) {
                    filename = upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length());
                    folder_id = jpg_id;
                }
                try {
                    final BoxApiFolder folderApi = new BoxApiFolder(session);
                    // Remove an existing file of the same name before uploading the new one.
                    for (BoxItem item : folderApi.getItemsRequest(folder_id).send()) {
                        if (item.getName().equals(filename)) {
                            fileApi.getDeleteRequest(item.getId()).send();
                        }
                    }
                    final int j = i;
                    // send() runs the upload on this worker thread. Completion is detected in the
                    // progress listener when numBytes equals totalBytes, for example 2048 of 2048,
                    // and only then is the row marked successful with an empty Box id.
                    fileApi.getUploadRequest(java_file, folder_id)
                            .setFileName(filename)
                            .setProgressListener(new ProgressListener() {
                                @Override
                                public void onProgressChanged(long numBytes, long totalBytes) {
                                    if (numBytes == totalBytes) {
                                        mapp.setIsbox_uploading(false);
                                        // The summary is sent before the row is written, as in the
                                        // OneDrive success path.
                                        if (isLastUpload(j)) {
                                            if (upload_box_error_count == 0) {
                                                sendServiceMsg(getResources().getString(R.string.box), getResources().getString(R.string.fileuploadcompleted), 2);
                                            } else {
                                                sendServiceMsg(getResources().getString(R.string.box), upload_box_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                                            }
                                        }
                                        DataBaseDao row = upload_list_copy.get(j);
                                        row.setIsUpload_success(1);
                                        row.setUpload_success_date(Utils.getDate_str1());
                                        row.setBoxId("");
                                        row.setIsUpload(0);
                                        databaseUtil.update_Synchronize_table(row);
                                    }
                                }
                            })
                            .send();


                } catch (BoxException e) {
                    // An error while listing, deleting or uploading marks this row failed and
                    // counts it, and the loop continues with the next row.
                    e.printStackTrace();
                    upload_box_error_count++;
                    mapp.setIsbox_uploading(false);
                    DataBaseDao row = upload_list_copy.get(i);
                    row.setIsUpload_success(2);
                    row.setIsUpload(1);
                    row.setUpload_success_date(Utils.getDate_str1());
                    databaseUtil.update_Synchronize_table(row);
                    if (isLastUpload(i)) {
                        sendServiceMsg(getResources().getString(R.string.box), upload_box_error_count + " " + getResources().getString(R.string.filefailedtoupload), 2);
                    }
                }
            } else {
                databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
            }
        }
    }
    /**
     * True when no row after position has a file to upload, so its result is the last one and
     * the summary goes out with it.
     */
    private boolean isLastUpload(int position) {
        // Files are checked again at call time. For example, with four rows where only rows 0 and
        // 2 have files, isLastUpload(2) is true because row 3 is skipped, so row 2's result sends
        // the summary.
        for (int i = position + 1; i < upload_list.size(); i++) {
            java.io.File java_file = new java.io.File(upload_list.get(i).getFilepath());
            if (java_file.exists() && java_file.length() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the notifications sent by this instance. Each one gets a new id and a new
     * PendingIntent request code, so an earlier notice is not replaced.
     */
    private int notificationId=0;
    public void sendServiceMsg(String title, String content, int state) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // State 1, used for sign-in and listing problems, opens AutoUploadActivity; any other
        // state, used for upload summaries, opens UploadHistoryActivity.
        if(state==1){
            intent = new Intent(this, AutoUploadActivity.class);
        }else{
            intent = new Intent(this, UploadHistoryActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this, "SimpleScannerpro")
                .setTicker(getResources().getString(com.microsoft.onedrivesdk.R.string.app_name))
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.upload_notifaction_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        notificationManager.notify(notificationId, notification);
        notificationId++;
        // Drops the foreground state and removes the notification posted in onCreate; later calls
        // have no foreground notification left to remove.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started with intents.
        return null;
    }


}
