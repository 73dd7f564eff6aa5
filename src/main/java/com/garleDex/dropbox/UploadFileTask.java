/*
 * Runs one Dropbox upload off the main thread and reports back through Callback. doInBackground
 * streams the local file to folder/name in overwrite mode, posts byte progress through mHandler,
 * and stores any exception in mException. onPostExecute then chooses error or completion from that
 * field and the result.
 */
package com.garleDex.dropbox;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads the file of a file Uri to a Dropbox folder under the given name, replacing a file of
 * that name. execute(fileUri, folder); the callback runs on the main thread.
 */
public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {

    private final String mFileName;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Bound to the main looper, so progress callbacks reach the caller on the main thread like the
     * onPostExecute callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
     */
    private Exception mException;

    public interface Callback {
        void onUploadComplete(FileMetadata result);

        void onError(Exception e);

        void onProgressUpdate(long uploaded);
    }

    public UploadFileTask(String fileName, Context context, DbxClientV2 dbxClient, Callback callback) {
        mFileName = fileName;
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else if (result == null) {
            // No exception but no result calls onError with null, so the callback must accept a
            // null exception.
            mCallback.onError(null);
        } else {
            mCallback.onUploadComplete(result);
        }
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        File localFile = new File(Uri.parse(params[0]).getPath());
        try (InputStream inputStream = new FileInputStream(localFile)) {
            return mDbxClient.files().uploadBuilder(params[1] + "/" + mFileName)
                    .withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream, uploaded -> mHandler.post(() -> mCallback.onProgressUpdate(uploaded)));
        } catch (Exception e) {
            mException = e;
        }
        return null;
    }
}
