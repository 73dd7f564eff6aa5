/*
 * Starts batch recognition when created and closes when SpaceOCRapiTools sends message 3 to its
 * handler. It takes the folder for the temporary JPEGs from the stored storage choice.
 */
package com.renreria.OCRUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;

/**
 * Recognises the images of the IMAGEPATH_list extra again, each into the .txt beside it, then
 * closes.
 */
public class Recognize_crop_image_Activity extends BaseActivity {

    /**
     * Created on the main thread, and message 3 is sent from a runOnUiThread step, so finish runs
     * on the UI thread. Other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                finish();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication mapp = MyApplication.getApplication(this);
        SharedPreferences preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        String compressJpeg_Path;
        // A non-zero SDCARD_PATH index is used only when more than one storage root is listed,
        // e.g. index 1 with two roots picks the second. Otherwise the primary external storage
        // holds the folder.
        if (preferences.getInt("SDCARD_PATH", 0) > 0 && mapp.getSdcard_list().size() > 1) {
            compressJpeg_Path = mapp.getSdcard_list().get(preferences.getInt("SDCARD_PATH", 0))
                    + "/Android/data/com.privoria.miniscanner/files/MiniScanner/temporary/Jpeg/";
        } else {
            compressJpeg_Path = Environment.getExternalStorageDirectory().getPath() + "/MiniScanner/temporary/Jpeg/";
        }
        SpaceOCRapiTools.process_Batchpages(this, preferences, getIntent().getStringArrayListExtra("IMAGEPATH_list"),
                mapp, compressJpeg_Path, handler);
    }
}
