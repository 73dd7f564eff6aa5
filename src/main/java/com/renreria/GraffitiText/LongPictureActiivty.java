/*
 * Shows one stored image file in a zoomable view, with its file name and formatted size in the
 * header and a share action. onCreate sets up preferences, orientation, the layout and this
 * activity's entry in the application's activity list, reads the path from the "longimage_path"
 * intent extra, then calls initview to wire the views. The path field must be set before initview,
 * since the title, size, share handler and bitmap all read it. The back button and the hardware
 * back key both just finish the activity.
 */
package com.renreria.GraffitiText;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.renreria.adsUtils.AdsUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.privoria.miniscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

public class LongPictureActiivty extends BaseActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication mapp;

    private ImageView longpicture_activity_back;
    private TextView longpicture_activity_activity_title, longpicture_activity_activity_title_length, longpicture_activity_textview_right;
    private ImageViewTouch longpicture_activity_longphoto;
    private RelativeLayout longpicture_relativelayout_ads;
    /**
     * Starts empty, and initview skips loading a bitmap while it is still empty.
     */
    private String longimagepath = "";
    private LongPictureActiivty mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(mActivity);
        // Only devices the application does not report as a pad are locked to portrait.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_long_picture);
        // Registers this activity in the shared list held by MyApplication.
        MyApplication.activityList.add(LongPictureActiivty.this);
        mapp.mFirebaseAnalytics.logEvent("A_LongPictureActiivty", null);

        Intent intent = getIntent();
        if (intent != null) {
            longimagepath = (String) intent.getExtras().get("longimage_path");
        } else {
            finish();
        }
        initview();
    }

    private void initview() {
        longpicture_relativelayout_ads = findViewById(R.id.longpicture_relativelayout_ads);
        // Ads appear only when the user has not bought ad removal and the stored "times" counter
        // is at least 1; a missing key reads as 0, so no ads show.
        if (!mapp.getIsBuyGoogleAds() && preferences.getInt("times", 0) >= 1) {
            AdsUtils.showAds(mActivity, longpicture_relativelayout_ads, mapp, 4);
            // Show an interstitial roughly one time in seven
            int chance = (int) (Math.random() * 7);
            // The chance value runs 0 to 6; for example, a random value of 0.5 gives 3.5,
            // truncated to 3, which shows the interstitial.
            if (3 == chance) {
                AdsUtils.showInterstitial(mActivity, 0, 7);
            }
        }

        longpicture_activity_back = findViewById(R.id.longpicture_activity_back);
        longpicture_activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        longpicture_activity_activity_title = findViewById(R.id.longpicture_activity_activity_title);
        longpicture_activity_activity_title.setText(new File(longimagepath).getName());

        longpicture_activity_activity_title_length = findViewById(R.id.longpicture_activity_activity_title_length);
        // The file length in bytes goes to the formatter; a file that does not exist reports
        // length 0.
        longpicture_activity_activity_title_length.setText(Util.FormetFileSize(new File(longimagepath).length()));

        longpicture_activity_textview_right = findViewById(R.id.longpicture_activity_textview_right);
        longpicture_activity_textview_right.setText(getResources().getString(R.string.share));

        longpicture_activity_longphoto = findViewById(R.id.longpicture_activity_longphoto);
        longpicture_activity_textview_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Uri> uris = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(mActivity, getPackageName() + ".fileprovider", new File(longimagepath)));
                } else {
                    uris.add(Uri.fromFile(new File(longimagepath)));
                }
                // The title text, which holds the file name, is passed to the share popup along
                // with the single URI.
                Utils.showShareAppPopuWondows(mapp, mActivity,uris , longpicture_activity_activity_title.getText().toString(), 2,false, false);
            }
        });

        // FIT_TO_SCREEN scales the whole image to fit the view before any zoom.
        longpicture_activity_longphoto.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        longpicture_activity_longphoto.setBackgroundResource(R.color.white);
        if (!longimagepath.equals("")) {
            longpicture_activity_longphoto.setImageBitmap(BitmapTools.getSDCardImg(longimagepath));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and closes the activity; every other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
