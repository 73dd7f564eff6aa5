/*
 * Shows rewarded video ads and, when a viewer earns a reward, pushes a stored end time 30 minutes
 * later in SharedPreferences and shows the new date. initWatchVideo must be called first, since it
 * creates the ad and starts loading one of ten ad units picked at random; closing an ad loads
 * another the same way. showVideo starts a background thread that stores a website's date-time
 * under "GetNetworkTime" and posts message 0 to mHandler, which sets isGetNetworkTime. onRewarded
 * bases the extension on that stored time when the flag is set, and on the device clock otherwise.
 */
package com.obrevio.tools;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.renreria.tinyscanfree.MyApplication;
import com.privoria.miniscanner.R;

import java.util.Date;

public class WatchVideoUtils implements RewardedVideoAdListener{
    private Activity mActivity;
    private RewardedVideoAd mAd;
    private SharedPreferences preferences;
    /**
     * Made once in the constructor and shared by the background thread and the reward callback;
     * every write here goes through commit.
     */
    private final SharedPreferences.Editor editor;
    private MyApplication mapp;
    private TextView textview;
    /**
     * Becomes true only when mHandler receives message 0, after the network time has been
     * committed; showVideo clears it before each attempt.
     */
    private boolean isGetNetworkTime = false;
    /**
     * Built with the default constructor, so messages are handled on the looper of the thread that
     * creates this object.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 0) {
               isGetNetworkTime = true;
            }
            super.handleMessage(msg);
        };
    };
    public WatchVideoUtils(Activity mActivity, SharedPreferences preferences, MyApplication mapp, TextView textView) {
        this.mActivity = mActivity;
        this.preferences = preferences;
        this.editor = preferences.edit();
        this.mapp = mapp;
        this.textview = textView;
    }

    public void showVideo(){
            // Nothing happens unless the device is online and an ad is already loaded; each failed
            // check shows its own toast.
            if (Utils.isConnectedInternet(mActivity)) {
                if (mAd.isLoaded()) {
                    isGetNetworkTime = false;
                    // The network-time fetch runs off the calling thread while the ad is shown at
                    // once, so the reward can arrive before the flag is set, and onRewarded then
                    // falls back to System.currentTimeMillis.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            editor.putLong("GetNetworkTime", Utils.getWebsiteDatetime("http://www.amazon.com"));
                            editor.commit();
                            Message message = new Message();
                            message.what = 0;
                            mHandler.sendMessage(message);
                        }
                    }).start();
                    mAd.show();
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toinitializethevideo), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.networknotavailable), Toast.LENGTH_SHORT).show();
            }
    }

    public void initWatchVideo(){
        mAd = MobileAds.getRewardedVideoAdInstance(mActivity);
        mAd.setRewardedVideoAdListener(this);
        // Math.random() is in [0,1), so the cast yields 0 to 9 and each value matches one case
        // below.
        loadRewardedVideoAd(((int) (Math.random() * 10.0)));
    }

    private void loadRewardedVideoAd(int random) {
        switch (random){
            case 0:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_0", new AdRequest.Builder().build());
                break;
            case 1:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_1", new AdRequest.Builder().build());
                break;
            case 2:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_2", new AdRequest.Builder().build());
                break;

            case 3:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_3", new AdRequest.Builder().build());
                break;

            case 4:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_4", new AdRequest.Builder().build());
                break;

            case 5:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_5", new AdRequest.Builder().build());
                break;

            case 6:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_6", new AdRequest.Builder().build());
                break;

            case 7:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_7", new AdRequest.Builder().build());
                break;

            case 8:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_8", new AdRequest.Builder().build());
                break;

            case 9:
                mAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/AD_UNIT_ID_9", new AdRequest.Builder().build());
                break;
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloading here keeps an ad ready so the next showVideo call passes its isLoaded check.
        loadRewardedVideoAd(((int) (Math.random() * 10.0)));

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.earnedusetimesuccess), Toast.LENGTH_SHORT).show();
        // The end time changes only when both conditions on mapp hold; the toast above is shown
        // either way.
        if (!mapp.getIsBuyGoogleAds()&&mapp.getIAPBuyVersion() == 2) {
            if (isGetNetworkTime){
                // A missing (default 0) or expired end time restarts from the reference time,
                // while one still in the future is extended; 30*60*1000 is 1,800,000 ms. With
                // reference 5,000,000, an end of 1,000,000 becomes 6,800,000 and an end of
                // 9,000,000 becomes 10,800,000.
                if(preferences.getLong("use_end_times", 0)<=preferences.getLong("GetNetworkTime", 0)){
                    editor.putLong("use_end_times", 30*60*1000 + preferences.getLong("GetNetworkTime", 0));
                }else {
                    editor.putLong("use_end_times", 30 * 60 * 1000 + preferences.getLong("use_end_times", 0));
                }

            }else{
                if(preferences.getLong("use_end_times", 0)<=System.currentTimeMillis()){
                    editor.putLong("use_end_times", 30 * 60 * 1000 + System.currentTimeMillis());
                }else {
                    editor.putLong("use_end_times", 30 * 60 * 1000 + preferences.getLong("use_end_times", 0));
                }
            }
            // The flag and the new end time are committed together before use_end_times is read
            // back below for display.
            editor.putBoolean("full_feature_use_app", true);
            editor.commit();
            // The text view is optional; when it is null only the preferences are updated.
            if (textview != null) {
                textview.setVisibility(View.VISIBLE);
                Date date = new Date(preferences.getLong("use_end_times", 0));
                String dateTime = Utils.getDatetoString1(date);
                textview.setText("* End date: " + dateTime);
                textview.setTextColor(ContextCompat.getColor(mActivity, R.color.dragclick));
            }
        }

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }


}
