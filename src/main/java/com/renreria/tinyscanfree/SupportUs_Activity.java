/*
 * Shows a support screen whose buy text view starts an in-app purchase through an IAPBuy built
 * around that view in initView. A Handler on the main thread closes the progress dialog and
 * finishes the activity when it receives a message with what 0. showProgressDialog and
 * hideProgressDialog are public, so code outside this class can open and close the same single
 * dialog.
 */
package com.renreria.tinyscanfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tools.IAPBuy;
import com.privoria.miniscanner.R;

public class SupportUs_Activity extends BaseActivity implements View.OnClickListener {

    private ImageView supportus_back;
    private Context context;
    private MyApplication mapp;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private SupportUs_Activity mActivity;
    private IAPBuy iapBuy;
    private TextView supportus_iap_buy_textview, supportus_downloadpro_textview;
    private ProgressDialog progressDialog;
    /**
     * The Handler is created during field initialisation, on the thread that builds the activity,
     * so handleMessage runs there. Any what other than 0 is only passed on to super.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideProgressDialog();
                finish();
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        mActivity = this;
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(context);
        // Phones are locked to portrait; on tablets the orientation is left to the system.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_supportus);
        MyApplication.activityList.add(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {

        supportus_back = findViewById(R.id.supportus_back);
        supportus_iap_buy_textview = findViewById(R.id.supportus_iap_buy_textview);
        supportus_downloadpro_textview = findViewById(R.id.supportus_downloadpro_textview);
        // The download view starts hidden, and onClick has no case of its own for it.
        supportus_downloadpro_textview.setVisibility(View.GONE);

        // The buy text view is handed to IAPBuy together with this activity.
        iapBuy = new IAPBuy(this, null, null, supportus_iap_buy_textview);

        supportus_back.setOnClickListener(this);
        supportus_iap_buy_textview.setOnClickListener(this);
        supportus_downloadpro_textview.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supportus_back:
                finish();
                break;
            case R.id.supportus_iap_buy_textview:
                if (iapBuy != null)
                    iapBuy.IAP_Buy();
                break;
            default:
                break;
        }
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog. Later calls change the title
     * and message only while it is showing; if it was hidden, show() brings it back with the text
     * it had before.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(context, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden. The dialog object
     * is kept so that showProgressDialog can reuse it.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
