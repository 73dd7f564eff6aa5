/*
 * Shows the OCR text of a set of scanned page images beside a PDF preview that is built from those
 * same images on a background thread. The image list is copied from the application object at
 * startup. Each image's recognized text lives in a .txt file with the same path and a swapped
 * extension, and the page shown in the PDF view picks which file the editor loads. A text watcher
 * tracks typed edits, which are written back when the page changes or on save, while a keyboard
 * listener and a toggle resize the PDF and text panels. A UI-thread handler takes results from the
 * PDF thread, a hide timer and helper tools, and onResume settles OCR page counts in preferences
 * and, for a signed-in user, in the realtime database.
 */
package com.renreria.OCRUtils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tools.Utils;
import com.flurry.android.FlurryAgent;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.privoria.miniscanner.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for every button wired in initView, and as the page-change, load and
 * error listener that displayFromUri hands to the PDF view.
 */
public class OCRTextActivity extends BaseActivity implements OnClickListener,  OnPageChangeListener, OnLoadCompleteListener,
        OnPageErrorListener, OnErrorListener {
    /**
     * Holds this activity. It is passed as the Context to dialogs, toasts and helper tools, and as
     * the shared click listener.
     */
    private OCRTextActivity mActivity;
    private MyApplication mapp;
    private EditText ocrtextactivity_result_editview;
    private TextView ocrtextactivity_pages_textview, ocrtext_activity_showpages,ocrtext_cloudserviceendpoint_textview,ocrtext_language_select;
    private LinearLayout ocrtext_edittext_linearlayout,ocrtext_cloudserviceendpoint_linearlayout,ocrtext_activity_buttomlinearlayout,ocrtext_activity_ocragainlayout,
            ocrtext_activity_copylayout,ocrtext_activity_exportlayout;
    private ImageView  ocrtextactivity_back,ocrtextactivity_share,ocrtextactivity_save,ocrtext_iamge_xia;
    /**
     * Private copy of the application's OCR image list, taken in onCreate. createPDF adds pages in
     * list order, and pageNumber indexes both this list and the PDF view. Each entry's text file
     * is the path with the part after the last "." replaced by "txt".
     */
    private ArrayList<String> current_jpg_path;
    /**
     * text holds the last text loaded from a page file. compressJpeg_Path is handed to the share,
     * export and batch helpers. documents_Path is where createPDF writes its per-page and merged
     * PDFs.
     */
    private String text = "", compressJpeg_Path,documents_Path;
    private ScrollView ocrtext_scrollview;
    private PDFView ocrtext_pdfView;
    private TextView ocrtext_pdfView_textview;
    /**
     * When true, the text panel starts directly below the 56dp top offset. When false, the space
     * is split between the PDF view above and the text panel below. It is flipped by the
     * ocrtext_iamge_xia button.
     */
    private boolean istop = true;
    private int status_bar_height = 0;
    /**
     * is_edittext_change is set by textWatcher on any edit and cleared only in onPageChanged after
     * the page is written back; it gates the save, the back prompt and onKeyDown. is_show_key
     * records whether the soft keyboard is up, so the panel toggle can re-apply the matching
     * layout.
     */
    private boolean is_edittext_change = false, is_show_key = false;
    private ProgressBar ocrtext_pdfView_progressbar;
    private KeyBordStateUtil keyBordStateUtil;
    /**
     * Last keyboard height in pixels reported by KeyBordStateUtil; showKeylayout subtracts it from
     * the display height.
     */
    private int keyboardHeight = 0;
    /**
     * Keyboard callbacks. On show, the height is stored before calling showKeylayout, which needs
     * it. On hide, the normal layout is restored.
     */
    private KeyBordStateUtil.onKeyBordStateListener mOnKeyBordStateListener = new KeyBordStateUtil.onKeyBordStateListener() {
        @Override public void onSoftKeyBoardShow(int height) {
            keyboardHeight = height;
            showKeylayout();
        }
        @Override public void onSoftKeyBoardHide() {
            hideKeylayout();
        }
    };
    /**
     * Layout while the keyboard is up: hides the bottom bar, starts tracking edits and sizes the
     * panels to the space left above the keyboard. It uses the display height saved in onCreate.
     */
    private void showKeylayout() {
        is_show_key = true;
        ocrtext_activity_buttomlinearlayout.setVisibility(View.GONE);
        // Removed first, so a second call while the keyboard is up does not add it twice.
        ocrtextactivity_result_editview.removeTextChangedListener(textWatcher);
        // The watcher is attached only while the keyboard is up. setText calls made while the
        // keyboard is hidden, as in onCreate and onPageChanged, therefore do not mark the page as
        // edited.
        ocrtextactivity_result_editview.addTextChangedListener(textWatcher);
        // Free height is the display height minus the 56dp top offset, the status bar, the
        // keyboard and 84dp. With density 3, a 1920px display, a 72px status bar and an 800px
        // keyboard, it is 1920-168-72-800-252 = 628px, all given to the scroll view here.
        if (istop){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            layoutParams.setMargins(0, dip2px(56), 0, 0);
            ocrtext_edittext_linearlayout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mapp.getDispalyheight()-dip2px(56)-status_bar_height-keyboardHeight-dip2px(84));
            ocrtext_scrollview.setLayoutParams(layoutParams2);
        }else {
            // Split mode halves the same free height. In the example above, the PDF view gets
            // 314px starting 56dp down, and the text panel starts at 314+168 = 482px with a 314px
            // scroll view.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (mapp.getDispalyheight() - dip2px(56) - status_bar_height-keyboardHeight-dip2px(84)) / 2 );
            layoutParams.setMargins(0, dip2px(56), 0, 0);
            ocrtext_pdfView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            layoutParams2.setMargins(0, (mapp.getDispalyheight()-dip2px(56)-status_bar_height-keyboardHeight-dip2px(84)) / 2 + dip2px(56),0,0);
            ocrtext_edittext_linearlayout.setLayoutParams(layoutParams2);

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (mapp.getDispalyheight()-dip2px(56)-status_bar_height-keyboardHeight-dip2px(84)) / 2);
            ocrtext_scrollview.setLayoutParams(layoutParams3);
        }
    }
    /**
     * Layout while the keyboard is hidden: shows the bottom bar again, stops tracking edits and
     * restores the sizes used before the keyboard opened.
     */
    private void hideKeylayout(){
        is_show_key = false;
        ocrtext_activity_buttomlinearlayout.setVisibility(View.VISIBLE);
        ocrtextactivity_result_editview.removeTextChangedListener(textWatcher);
        if (istop){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            // The 56dp bottom margin keeps the text panel clear of the bottom bar, which is
            // visible again.
            layoutParams.setMargins(0, dip2px(56), 0, dip2px(56));
            ocrtext_edittext_linearlayout.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ocrtext_scrollview.setLayoutParams(layoutParams2);
        }else {
            // Same split height as initView: (display - 112dp - status bar) / 2 - 42dp. With
            // density 3, 1920px and a 72px status bar, that is (1920-336-72)/2 - 126 = 630px for
            // the PDF view, and the text panel starts at 630+168 = 798px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (mapp.getDispalyheight() - dip2px(112) - status_bar_height) / 2 - dip2px(42));
            layoutParams.setMargins(0, dip2px(56), 0, 0);
            ocrtext_pdfView.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ocrtext_edittext_linearlayout.getLayoutParams());
            layoutParams2.setMargins(0, (mapp.getDispalyheight() - dip2px(112) - status_bar_height) / 2 - dip2px(42) + dip2px(56), 0, dip2px(56));
            ocrtext_edittext_linearlayout.setLayoutParams(layoutParams2);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ocrtext_scrollview.setLayoutParams(layoutParams3);
        }
        // Clears focus so the editor does not keep the cursor once the keyboard has closed.
        ocrtextactivity_result_editview.clearFocus();
    }
    private SharedPreferences preferences;
    /**
     * Endpoint names offered in the endpoint dialog, either the three regions or the single
     * "Global" entry. They are rebuilt in onResume and in handler messages 3 and 104. onResume
     * runs before any click, so the array is set by the time onClick reads it.
     */
    private String[] apiEndPointstr;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate returns before creating keyBordStateUtil when there is no image list, so it can
        // still be null here.
        if (keyBordStateUtil != null)keyBordStateUtil.removeOnKeyBordStateListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; the platform throws if content
        // has already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actiivty_ocrtext);
        MyApplication.activityList.add(this);
        mActivity = this;
        mapp = MyApplication.getApplication(mActivity);
        // Phones are locked to portrait; tablets, as reported by isPad, keep their orientation
        // free.
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The status bar height is read from the platform dimen resource when that resource
        // exists. Otherwise it stays 0, and the layout math subtracts nothing for it.
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {status_bar_height = getApplicationContext().getResources().getDimensionPixelSize(resourceId);}
        // Screen size is stored on the application object, where initView, showKeylayout and
        // hideKeylayout read it back through getDispalyheight.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        mapp.setDisplaywidth(screenWidth);
        mapp.setDispalyheight(screenHeight);
        mapp.mFirebaseAnalytics.logEvent("A_OCRTextActivity", null);
        FlurryAgent.logEvent("6_OCRTextActivity");
        database = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // A saved SDCARD_PATH index above 0 selects that volume's app-specific folder, but only
        // when more than one volume is listed. Otherwise the temporary folders sit under the
        // primary external storage root.
        if (preferences.getInt("SDCARD_PATH", 0) > 0 && mapp.getSdcard_list().size() > 1) {
            documents_Path = mapp.getSdcard_list().get(preferences.getInt("SDCARD_PATH", 0))
                    + "/Android/data/com.privoria.miniscanner/files/MiniScanner/temporary/Documents/";
            compressJpeg_Path = mapp.getSdcard_list().get(preferences.getInt("SDCARD_PATH", 0))
                    + "/Android/data/com.privoria.miniscanner/files/MiniScanner/temporary/Jpeg/";
        } else {
            documents_Path = Environment.getExternalStorageDirectory().getPath()
                    + "/MiniScanner/temporary/Documents/";
            compressJpeg_Path = Environment.getExternalStorageDirectory().getPath()
                    + "/MiniScanner/temporary/Jpeg/";
        }
        // initView must follow the preference setup because it reads the saved language code. It
        // must also come before createPDF, which shows the progress bar that initView looks up.
        initView();
        // Without an image list there is nothing to show, so the activity finishes and returns
        // before the keyboard listener is registered.
        if (mapp.getOcrjpg_pathlist() != null) {
            current_jpg_path = new ArrayList<String>();
            current_jpg_path.addAll(mapp.getOcrjpg_pathlist());
            // createPDF only starts the background build, so the editor is filled right away from
            // the text file of page 0, the initial pageNumber. For "/x/scan1.jpg" the file read is
            // "/x/scan1.txt"; the path must contain a "." for the substring to work.
            createPDF(current_jpg_path);
            text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0,current_jpg_path.get(pageNumber).lastIndexOf("."))+".txt");
            ocrtextactivity_result_editview.setText(text);
            ocrtextactivity_result_editview.clearFocus();
            // The page label is hidden when there is a single page.
            if (current_jpg_path.size() == 1) {
                ocrtextactivity_pages_textview.setVisibility(View.GONE);
            } else {
                ocrtextactivity_pages_textview.setVisibility(View.VISIBLE);
            }
        }else {
            finish();
            return;
        }
        // Registered last, after the views exist, because its callbacks change their layout.
        keyBordStateUtil = new KeyBordStateUtil(this);
        keyBordStateUtil.addOnKeyBordStateListener(mOnKeyBordStateListener);
    }
    /**
     * Looks up the views, sets the PDF view's starting split height and wires every button to
     * onClick.
     */
    private void initView(){
        ocrtextactivity_back = findViewById(R.id.ocrtextactivity_back);
        ocrtextactivity_share = findViewById(R.id.ocrtextactivity_share);
        ocrtextactivity_save = findViewById(R.id.ocrtextactivity_save);
        ocrtextactivity_result_editview = findViewById(R.id.ocrtextactivity_result_editview);
        ocrtextactivity_pages_textview = findViewById(R.id.ocrtextactivity_pages_textview);
        ocrtext_pdfView = findViewById(R.id.ocrtext_pdfView);
        // The starting height uses the same formula as the keyboard-hidden split in hideKeylayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (mapp.getDispalyheight() - dip2px(112) - status_bar_height) / 2 - dip2px(42));
        layoutParams.setMargins(0, dip2px(56), 0, 0);
        ocrtext_pdfView.setLayoutParams(layoutParams);
        ocrtext_scrollview = findViewById(R.id.ocrtext_scrollview);
        ocrtext_activity_showpages = findViewById(R.id.ocrtext_activity_showpages);
        ocrtext_pdfView_textview = findViewById(R.id.ocrtext_pdfView_textview);
        ocrtext_pdfView_progressbar = findViewById(R.id.ocrtext_pdfView_progressbar);
        ocrtext_activity_showpages.setVisibility(View.GONE);
        ocrtext_pdfView_progressbar.setVisibility(View.GONE);
        ocrtext_pdfView_textview.setVisibility(View.VISIBLE);
        ocrtext_edittext_linearlayout = findViewById(R.id.ocrtext_edittext_linearlayout);
        ocrtext_iamge_xia = findViewById(R.id.ocrtext_iamge_xia);
        ocrtext_language_select = findViewById(R.id.ocrtext_language_select);
        ocrtext_cloudserviceendpoint_linearlayout = findViewById(R.id.ocrtext_cloudserviceendpoint_linearlayout);
        ocrtext_cloudserviceendpoint_textview = findViewById(R.id.ocrtext_cloudserviceendpoint_textview);
        ocrtext_cloudserviceendpoint_textview.setOnClickListener(mActivity);
        ocrtext_cloudserviceendpoint_linearlayout.setVisibility(View.VISIBLE);

        ocrtext_activity_buttomlinearlayout = findViewById(R.id.ocrtext_activity_buttomlinearlayout);
        ocrtext_activity_ocragainlayout = findViewById(R.id.ocrtext_activity_ocragainlayout);
        ocrtext_activity_copylayout = findViewById(R.id.ocrtext_activity_copylayout);
        ocrtext_activity_exportlayout = findViewById(R.id.ocrtext_activity_exportlayout);
        ocrtextactivity_back.setOnClickListener(mActivity);
        ocrtextactivity_save.setOnClickListener(mActivity);
        ocrtextactivity_share.setOnClickListener(mActivity);
        ocrtext_iamge_xia.setOnClickListener(mActivity);
        ocrtext_language_select.setOnClickListener(mActivity);
        ocrtext_activity_ocragainlayout.setOnClickListener(mActivity);
        ocrtext_activity_copylayout.setOnClickListener(mActivity);
        ocrtext_activity_exportlayout.setOnClickListener(mActivity);
        // Shows the saved cloud OCR language code in upper case, "ENG" when none is saved.
        ocrtext_language_select.setText(preferences.getString("cloudocrlanguag_code", "eng").toUpperCase());
    }
    /**
     * Dispatches by view id for every view wired in initView; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ocrtextactivity_back:
                // Unsaved edits bring up a discard prompt instead of leaving at once.
                if (is_edittext_change) {
                    showBackTips();
                }else{
                    finish();
                }
                break;
            case R.id.ocrtextactivity_share:
                // Share and export both close the keyboard, then hand the page list, current page,
                // editor and handler to SpaceOCRapiTools. They differ only in the dialog title.
                Utils.closeKeyBoard(mActivity, ocrtextactivity_result_editview);
                SpaceOCRapiTools.showTxtOrTextDialog(getResources().getString(R.string.share),current_jpg_path,mActivity,pageNumber,handler,ocrtextactivity_result_editview,
                        compressJpeg_Path,1,is_edittext_change);
                break;
            case R.id.ocrtext_activity_exportlayout:
                Utils.closeKeyBoard(mActivity, ocrtextactivity_result_editview);
                SpaceOCRapiTools.showTxtOrTextDialog(getResources().getString(R.string.export),current_jpg_path,mActivity,pageNumber,handler,ocrtextactivity_result_editview,
                        compressJpeg_Path,1,is_edittext_change);
                break;
            case R.id.ocrtextactivity_save:
                // Only an edited page is written back, to the current page's .txt file; the
                // activity finishes either way.
                if (is_edittext_change) {
                    ocrtextactivity_result_editview.clearFocus();
                    Utils.closeKeyBoard(mActivity, ocrtextactivity_result_editview);
                    OCRTools.writeSDFile(ocrtextactivity_result_editview.getText().toString(), current_jpg_path.get(pageNumber).substring(0,
                            current_jpg_path.get(pageNumber).lastIndexOf("."))+".txt");
                }
                finish();
                break;
            case R.id.ocrtext_language_select:
                SpaceOCRapiTools.showCloudOCRlanguaglist(mapp, mActivity, preferences, ocrtext_language_select, handler, 4, null);
                break;
            case R.id.ocrtext_cloudserviceendpoint_textview:
                // Endpoint selection. Languages whose index falls in 0..23 can pick a region; all
                // others get a toast and no dialog.
                int selectendpointindex = 0;
                if (SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 &&
                        SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
                    // With no saved choice, the preselected row comes from getCodeIndex of the
                    // language code. Otherwise it is the row whose name equals the saved one,
                    // staying 0 if none matches.
                    if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                        selectendpointindex = getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"));
                    }else {
                        for (int i = 0; i < apiEndPointstr.length; i++) {
                            if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])){
                                selectendpointindex = i;
                            }
                        }
                    }
                    // Picking a row saves its name as the user's endpoint and shows it in the
                    // label; cancel leaves the preference untouched.
                    new AlertDialog.Builder(mActivity)
                            .setTitle(mActivity.getResources().getString(R.string.choosetheclosestendpoint))
                            .setSingleChoiceItems(apiEndPointstr, selectendpointindex, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                    editor.putString("user_setting_endpoint_code", apiEndPointstr[which]);
                                    editor.commit();
                                    if (ocrtext_cloudserviceendpoint_textview != null){
                                        ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[which]);
                                    }
                                }
                            })
                            .setNegativeButton(mActivity.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create()
                            .show();
                }else {
                    // Languages outside 0..23 only use the Global entry, so there is nothing to
                    // choose.
                    Toast.makeText(mActivity,getResources().getString(R.string.automaticallyseletthebestglobalnode), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ocrtext_iamge_xia:
                // Flips istop, then re-applies whichever layout matches the keyboard state. It
                // also swaps the arrow icon and the PDF caption's visibility.
                if (!istop){
                    istop = true;
                    if (is_show_key){
                        showKeylayout();
                    }else {
                        hideKeylayout();
                    }
                    ocrtext_pdfView_textview.setVisibility(View.VISIBLE);
                    ocrtext_iamge_xia.setImageResource(R.mipmap.recognize_bottom_jiantou);
                }else {
                    istop = false;
                    if (is_show_key){
                        showKeylayout();
                    }else {
                        hideKeylayout();
                    }
                    ocrtext_iamge_xia.setImageResource(R.mipmap.recognize_top_jiantou);
                    ocrtext_pdfView_textview.setVisibility(View.GONE);
                }
                break;
            case R.id.ocrtext_activity_ocragainlayout:
                // A single page goes straight to re-recognition; several pages first ask whether
                // to act on the current page or on all of them.
                if (current_jpg_path.size() == 1) {
                    OCRagainCurrnetPage();
                }else if (current_jpg_path.size() > 1){
                    showcopydialog_currentpage_allpage(getResources().getString(R.string.ocragain));
                }
                break;
            case R.id.ocrtext_activity_copylayout:
                // Same choice for copying; a single page copies the editor text directly.
                if (current_jpg_path.size() == 1) {
                    copyTextMethod(1);
                }else if (current_jpg_path.size() > 1){
                    showcopydialog_currentpage_allpage(getResources().getString(R.string.copy));
                }
                break;
            default:
                break;
        }
    }
    private SharedPreferences.Editor editor;
    /**
     * Maps a language code to an index into {"USA", "Europe", "Asia"}: "eng" gives 0, the listed
     * European codes 1, "ara", "chs", "cht", "kor" and "jpn" 2, and any other code 0. For example,
     * "ger" gives 1, shown as "Europe". The code must not be null, because the third test calls
     * code.equals.
     */
    private int getCodeIndex(String code){
        if ("eng".equals(code)){
            return 0;
        }else if ("bul".equals(code) || "hrv".equals(code) || "cze".equals(code) ||
                "dan".equals(code) || "dut".equals(code) || "fin".equals(code) ||
                "fre".equals(code) || "ger".equals(code) || "gre".equals(code) ||
                "hun".equals(code) || "ita".equals(code) || "pol".equals(code) ||
                "por".equals(code) || "rus".equals(code) || "slv".equals(code) ||
                "spa".equals(code) || "swe".equals(code) ||
                "tur".equals(code)
                ){
            return 1;
        }else if (code.equals("ara") || "chs".equals(code) || "cht".equals(code)
                || "kor".equals(code)  || "jpn".equals(code)){
            return 2;
        }else {
            return 0;
        }
    }
    /**
     * Asks before discarding edits. OK finishes without saving; cancel keeps the user on the page.
     */
    private void showBackTips() {
        AlertDialog alertDlg = new AlertDialog.Builder(mActivity)
                .setMessage(getResources().getString(R.string.editsmadeduring))
                .setPositiveButton(mActivity.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).create();

        // The dialog is not shown once the activity is already finishing.
        if (!mActivity.isFinishing())
            alertDlg.show();
    }
    /**
     * While edits are unsaved, any key, not only back, is consumed and opens the discard prompt.
     * Otherwise the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (is_edittext_change) {
            showBackTips();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Marks the page as edited on any text change; the other two callbacks do nothing.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            is_edittext_change = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * ispage 1 copies the editor text, including unsaved edits. Any other value copies every page
     * as read from its saved .txt file, so unsaved edits on the current page are not part of it.
     */
    @SuppressWarnings("deprecation")
    private void copyTextMethod(int ispage){
        int page_cout =1;
        if (ispage ==1) {
            page_cout = 1;
        }else {
            page_cout = current_jpg_path.size();
        }
        String clibpadstr = "";
        if (ispage ==1) {
            clibpadstr = ocrtextactivity_result_editview.getText().toString();
        }else {
            for (int i = 0; i < page_cout; i++) {
                // Each block is the page_cas string, a space, the 1-based number, a newline, the
                // textrecognitionresult string, a newline and the file text; a blank-line
                // separator follows every block but the last. Two pages give "<page_cas>
                // 1\n<result>\n<text1>\n\n\n<page_cas> 2\n<result>\n<text2>\n", since ReadTxtFile
                // ends each line with "\n".
                clibpadstr += getResources().getString(R.string.page_cas) + " " + (i+1)+"\n"
                        +getResources().getString(R.string.textrecognitionresult) + "\n"
                        + ReadTxtFile(current_jpg_path.get(i).substring(0, current_jpg_path.get(i).lastIndexOf(".")) + ".txt");
                if (i != current_jpg_path.size() - 1) {
                    clibpadstr += "\n" + "\n";
                }
            }
        }
        // Puts the text on the system clipboard as unlabeled plain text and confirms with a toast.
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, clibpadstr);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(mActivity, getResources().getString(R.string.copiedtoclipboard), Toast.LENGTH_SHORT).show();
    }
    /**
     * Created on the main thread, so messages posted from the PDF thread and the hide timer run on
     * the UI thread, where views may be changed. The codes handled are 102, 104, 0, 2 and 3.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Hides the page indicator; goneView posts this two seconds after the last scroll
                // or page change.
                case 102:
                    ocrtext_activity_showpages.setVisibility(View.GONE);
                    break;
                // Refreshes the endpoint list and label using the same rules as onResume.
                case 104:
                    if (SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 &&
                            SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
                        if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                            apiEndPointstr = new String[]{"USA", "Europe", "Asia"};
                            ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"))]);
                        }else {
                            apiEndPointstr = new String[]{"USA", "Europe", "Asia"};
                            for (int i = 0; i < apiEndPointstr.length; i++) {
                                if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])){
                                    ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[i]);
                                }
                            }
                        }
                    }else {
                        apiEndPointstr = new String[]{"Global"};
                        ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[0]);
                    }
                    break;
                // msg.obj is the merged PDF path from createPDF. The progress bar is removed and
                // the file is shown.
                case 0:
                    ocrtext_pdfView_progressbar.setVisibility(View.GONE);
                    displayFromUri((String) msg.obj);
                    break;
                // msg.obj must be an Integer page mode, as copyTextMethod expects.
                case 2:
                    copyTextMethod((Integer) msg.obj);
                    break;
                // Reloads the current page's text, refreshes the endpoint view and settles page
                // counts. These are the same steps onResume runs after a single-page
                // re-recognition.
                case 3:
                    text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf("."))+".txt");
                    ocrtextactivity_result_editview.setText(text);
                    ocrtextactivity_result_editview.clearFocus();
                    //the cloud ocr endpoint view
                    if (SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 &&
                            SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
                        apiEndPointstr = new String[]{"USA", "Europe", "Asia"};
                        if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                            ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"))]);
                        }else {
                            for (int i = 0; i < apiEndPointstr.length; i++) {
                                if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])){
                                    ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[i]);
                                }
                            }
                        }
                    }else {
                        apiEndPointstr = new String[]{"Global"};
                        ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[0]);
                    }
                    ocrdatapage();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Zero-based page shown in the PDF view, and the index into current_jpg_path. onPageChanged
     * updates it only after saving the previous page.
     */
    private int pageNumber = 0;
    /**
     * Size in bytes of the PDF last loaded by displayFromUri.
     */
    private long pdf_length = 0;
    /**
     * Sets the application flag that makes onResume reload this page's text on return, then opens
     * the crop screen with only the current image.
     */
    private void OCRagainCurrnetPage(){
        mapp.setIsOCRagain_currentpage(true);
        Intent currnet_ocrintent = new Intent(mActivity,Recognize_crop_image_Activity.class);
        ArrayList<String> list = new ArrayList<String>();
        list.add(current_jpg_path.get(pageNumber));
        currnet_ocrintent.putStringArrayListExtra("IMAGEPATH_list", list);
        startActivity(currnet_ocrintent);
    }
    /**
     * Records in preferences that all pages are being re-run, then hands the whole list and the
     * handler to the batch tool.
     */
    private void OCRagainAllPage(){
        editor.putBoolean("is_OCRTEXT_allpages",true);
        editor.commit();
        SpaceOCRapiTools.process_Batchpages(mActivity,preferences,current_jpg_path,mapp,compressJpeg_Path,handler);
    }
    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 56dp gives (int)(112 +
     * 0.5) = 112px. At density 0.75, 42dp gives (int)(31.5 + 0.5) = 32px.
     */
    private int dip2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    /**
     * Each return to the screen rebuilds the endpoint list and label, and settles any OCR pages
     * consumed while the user was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //the cloud ocr endpoint view
        if (SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) <= 23 &&
                SpaceOCRapiTools.getlanguage_code_Index(mapp,preferences.getString("cloudocrlanguag_country", "English - eng")) >= 0) {
            apiEndPointstr = new String[]{"USA", "Europe", "Asia"};
            if (preferences.getString("user_setting_endpoint_code", "").equals("")) {
                ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[getCodeIndex(preferences.getString("cloudocrlanguag_code", "eng"))]);
            }else {
                for (int i = 0; i < apiEndPointstr.length; i++) {
                    if (preferences.getString("user_setting_endpoint_code", "").equals(apiEndPointstr[i])){
                        ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[i]);
                    }
                }
            }
        }else {
            apiEndPointstr = new String[]{"Global"};
            ocrtext_cloudserviceendpoint_textview.setText(apiEndPointstr[0]);
        }
        // Set by OCRagainCurrnetPage. It is cleared first so the reload happens once per
        // re-recognition.
        if (mapp.getIsOCRagain_currentpage()) {
            mapp.setIsOCRagain_currentpage(false);
            text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf("."))+".txt");
            ocrtextactivity_result_editview.setText(text);
            ocrtextactivity_result_editview.clearFocus();
        }
        ocrdatapage();
    }
    /**
     * Settles the pages counted in each_ocr_number_pages. For a signed-in user the count comes off
     * currnetOCR_page, which is pushed to the database along with a history entry; otherwise it
     * comes off the free page count. Both paths reset the count to 0, so later calls from onResume
     * or message 3 subtract nothing more.
     */
    private void ocrdatapage(){
        if (mAuth.getCurrentUser() != null) {
            myRef = database.getReference("ocr_recognize_pages");
            myRef_ocr_recognize_history = database.getReference("ocr_recognize_history");
            // Each change to this user's stored page count is posted to the handler as message 1,
            // carrying the count, or 0 when the node holds no integer.
            myRef.child(preferences.getString("currentuseruid", "")).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getValue(Integer.class) != null) {
                        int pages = dataSnapshot.getValue(Integer.class);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = pages;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });

            // Example: currnetOCR_page 10 and each_ocr_number_pages 3 store 7 and show a toast for
            // 3 pages consumed.
            if (preferences.getInt("each_ocr_number_pages", 0) > 0) {
                editor.putInt("currnetOCR_page",
                        preferences.getInt("currnetOCR_page", 0) - preferences.getInt("each_ocr_number_pages", 0));
                editor.commit();
                if (preferences.getInt("currnetOCR_page", 0) - preferences.getInt("each_ocr_number_pages", 0) < 0) {
                    editor.putInt("currnetOCR_free_page", 0);
                    editor.commit();
                }

                // Writes the stored remaining count, and a history line built from
                // Utils.getstring1() and the consumed count, under the user's uid key.
                myRef.child(preferences.getString("currentuseruid", ""))
                        .setValue(preferences.getInt("currnetOCR_page", 0));
                myRef_ocr_recognize_history.child(preferences.getString("currentuseruid", ""))
                        .setValue(Utils.getstring1() + " OCR_Pages ==== " + preferences.getInt("each_ocr_number_pages", 0));
                // Uses the plural "pages" string for more than one page and the singular "page"
                // otherwise.
                if (preferences.getInt("each_ocr_number_pages", 0) > 1) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.consume) + " " + preferences
                            .getInt("each_ocr_number_pages", 0) + " " + getResources().getString(R.string.pages), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.consume) + " " + preferences
                            .getInt("each_ocr_number_pages", 0) + " " + getResources().getString(R.string.page), Toast.LENGTH_SHORT).show();
                }
                editor.putInt("each_ocr_number_pages", 0);
                editor.commit();
                }
            }else {
            // Users who are not signed in draw on currnetOCR_free_page, which counts as 3 before
            // any is spent.
            if (preferences.getInt("each_ocr_number_pages", 0) > 0) {
                editor.putInt("currnetOCR_free_page", preferences.getInt("currnetOCR_free_page", 3) - preferences.getInt("each_ocr_number_pages", 0));
                editor.commit();
                // The free count is floored at 0: 2 free pages minus 3 consumed would store -1,
                // which is then replaced by 0.
                if (preferences.getInt("currnetOCR_free_page", 3) < 0) {
                    editor.putInt("currnetOCR_free_page", 0);
                    editor.commit();
                }if (!mapp.getIsBuyGoogleAds()) {
                    // This toast appears only when getIsBuyGoogleAds is false, with the same
                    // singular and plural choice as above.
                    if (preferences.getInt("each_ocr_number_pages", 0) > 1) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.consume) + " " + preferences
                                .getInt("each_ocr_number_pages", 0) + " " + getResources().getString(R.string.pages), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.consume) + " " + preferences
                                .getInt("each_ocr_number_pages", 0) + " " + getResources().getString(R.string.page), Toast.LENGTH_SHORT).show();
                    }
                }
                editor.putInt("each_ocr_number_pages", 0);
                editor.commit();
            }
        }
    }
    /**
     * One dialog serves both "OCR again" and "copy". The title is the dialog heading and also
     * picks the action of the current-page and all-pages rows, by comparison with the same string
     * resources.
     */
    private void showcopydialog_currentpage_allpage(final String title){
        View view = LayoutInflater.from(mActivity).inflate(R.layout.copy_current_or_allpage_dialog, null);
        TextView ocrtextactiivty_copydialog_copy_textview = view
                .findViewById(R.id.ocrtextactiivty_copydialog_copy_textview);
        TextView ocrtextactiivty_copydialog_currentpage_textview = view
                .findViewById(R.id.ocrtextactiivty_copydialog_currentpage_textview);
        TextView ocrtextactiivty_copydialog_allpages_textview = view
                .findViewById(R.id.ocrtextactiivty_copydialog_allpages_textview);
        final AlertDialog txtdialog = new AlertDialog.Builder(mActivity).setView(view).create();

        ocrtextactiivty_copydialog_copy_textview.setText(title);
        ocrtextactiivty_copydialog_currentpage_textview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtdialog != null) {
                    txtdialog.cancel();
                }
                if (title.equals(getResources().getString(R.string.ocragain))) {
                    OCRagainCurrnetPage();
                } else if (title.equals(getResources().getString(R.string.copy))) {
                    copyTextMethod(1);
                }
            }
        });
        ocrtextactiivty_copydialog_allpages_textview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtdialog != null) {
                    txtdialog.cancel();
                }
                if (title.equals(getResources().getString(R.string.ocragain))) {
                    OCRagainAllPage();
                } else if (title.equals(getResources().getString(R.string.copy))) {
                    copyTextMethod(2);
                }
            }
        });
        txtdialog.show();
    }
    /**
     * Returns the file's lines, each followed by "\n", so "a\nb" and "a\nb\n" both come back as
     * "a\nb\n", and an empty file gives "". A directory is logged and a missing file gets a toast,
     * both returning "". A read error returns the lines read before it.
     */
    private String  ReadTxtFile(String path) {
        File file = new File(path);
        String result = "";
        if (file.isDirectory()) {
            Log.d("TestFile", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                while (true) {
                    line = buffreader.readLine();
                    if (line == null)
                        break;
                    result += line+"\n";
                }
                instream.close();
                return result;
            } catch (FileNotFoundException e) {
                Toast.makeText(mActivity, "The File doesn't not exist.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }
    /**
     * Deletes a file or a whole tree, children first, because File.delete does not remove a
     * non-empty directory. Failed deletions are ignored.
     */
    public void clearFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File f : files) {
                    clearFile(f);
                }
            }
        }
        file.delete();
    }
    /**
     * Accepts file names ending in the given suffix, compared case-sensitively; createPDF uses it
     * with ".pdf".
     */
    public class MyFilter implements FilenameFilter {
        String name;

        public MyFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if (filename.endsWith(name)) {
                return true;
            } else {
                return false;
            }
        }
    }
    private Thread mThread;
    /**
     * Deletes leftover .pdf files in documents_Path, then builds the merged PDF on a background
     * thread. The path comes back to the UI thread as message 0. An empty list builds nothing and
     * sends no message.
     */
    public void createPDF(final ArrayList<String> pathstrlist) {
        // Removes every .pdf in the folder before the build; other files are left in place.
        File documents_folder = new File(documents_Path);
        if (documents_folder.exists()) {
            File[] old_pdfs = documents_folder.listFiles(new MyFilter(".pdf"));
            if (null != old_pdfs) {
                for (File file : old_pdfs) {
                    clearFile(file);
                }
            }
        } else {
            // mkdir creates only the last folder level, so the parent folders must already exist
            // for the build to write here.
            documents_folder.mkdir();
        }

        // The progress bar stays up until message 0 arrives with the finished file.
        ocrtext_pdfView_progressbar.setVisibility(View.VISIBLE);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PdfCopy copy = null;
                // The output name is the last segment of folder_path plus "_ocr.pdf". For example,
                // "/a/b/Doc1" gives documents_Path + "Doc1_ocr.pdf". With no slash, lastIndexOf
                // returns -1, so the whole string is used.
                File pdfname = new File(documents_Path+preferences.getString("folder_path","")
                        .substring(preferences.getString("folder_path","").lastIndexOf("/")+1,
                                preferences.getString("folder_path","").length()) +"_ocr.pdf");
                if (pdfname.exists()) {
                    pdfname.delete();
                }
                // With an empty list, the progress bar shown above also stays visible.
                if (pathstrlist.size() > 0) {
                    Rectangle pagesize = null;
                    com.itextpdf.text.Document doc = new com.itextpdf.text.Document();
                    FileOutputStream docStream = null;
                    try {
                        docStream = new FileOutputStream(pdfname);
                        // Pages are merged through PdfCopy: each image becomes its own one-page
                        // PDF, which is then appended to this document.
                        copy = new PdfCopy(doc, docStream);
                        doc.open();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                    for (int j = 0; j < pathstrlist.size(); j++) {
                        File file = new File(pathstrlist.get(j));
                        // The image named activity_image_process.jpg always gets an A4 page.
                        if (file.getPath().contains("activity_image_process.jpg")) {
                            pagesize = PageSize.A4;
                        }else {
                            // Other names must carry a digit at character index 14, the 15th
                            // character: 0 gives LETTER, 1 A4, 2 LEGAL, 3 A3, 4 A5, 5 a 241 by 156
                            // point rectangle, and other digits A4. A shorter name throws
                            // StringIndexOutOfBoundsException and a non-digit
                            // NumberFormatException, neither of which is caught here.
                            int pagesize_index = Integer.parseInt(file.getName().substring(14, 15));
                            switch (pagesize_index) {
                                case 0:
                                    pagesize = PageSize.LETTER;
                                    break;
                                case 1:
                                    pagesize = PageSize.A4;
                                    break;
                                case 2:
                                    pagesize = PageSize.LEGAL;
                                    break;
                                case 3:
                                    pagesize = PageSize.A3;
                                    break;
                                case 4:
                                    pagesize = PageSize.A5;
                                    break;
                                case 5:
                                    pagesize = new Rectangle(241.0f,156.0f);
                                    break;
                                default:
                                    pagesize = PageSize.A4;
                                    break;

                            }
                        }
                        // Per-page document sized to the chosen page, written to documents_Path
                        // plus the image file name plus ".pdf".
                        com.itextpdf.text.Document document = new com.itextpdf.text.Document(pagesize);
                        FileOutputStream pageStream = null;
                        try {
                            pageStream = new FileOutputStream(documents_Path + file.getName()+".pdf");
                            writer = PdfWriter.getInstance(document, pageStream);
                            document.open();
                            com.itextpdf.text.Image image = com.itextpdf.text.Image.getInstance(file.getPath());
                            // 图片缩放，将大得的图片缩小
                            if ((image.getWidth() >= document.getPageSize().getWidth()
                                    || image.getHeight() >= document.getPageSize().getHeight())) {
                                // scaleToFit shrinks the image to fit while keeping its aspect
                                // ratio; smaller images keep their size.
                                image.scaleToFit(document.getPageSize());
                            }
                            // Centers the image on the page. On A4 (595 by 842 points), a 595 by
                            // 400 image is placed at x = 0, y = (842 - 400) / 2 = 221.
                            image.setAbsolutePosition(
                                    (document.getPageSize().getWidth() - image.getScaledWidth()) / 2,
                                    (document.getPageSize().getHeight() - image.getScaledHeight())
                                            / 2);
                            // 将图片加入到文档中去
                            document.add(image);
                        } catch (DocumentException de) {
                            System.err.println(de.getMessage());
                        } catch (IOException ioe) {
                            System.err.println(ioe.getMessage());
                        } finally {
                            // A page counts as written when the writer has a current page number
                            // and that page is not empty. Only then is the document closed, which
                            // flushes the file.
                            if (writer != null && writer.getPageNumber()!=0 && !writer.isPageEmpty()){
                                try {
                                    document.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (pageStream != null) {
                                // Closing a document without a page throws and leaves its file
                                // open, so a page that could not be added closes and drops it.
                                try {
                                    pageStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                new File(documents_Path + file.getName()+".pdf").delete();
                            }
                        }
                        PdfReader reader;
                        try {
                            // The temporary page PDF is read back, appended to the merged copy and
                            // deleted. If the finally block above deleted it, PdfReader throws an
                            // IOException and that image is left out of the merge.
                            reader = new PdfReader(documents_Path + file.getName()+".pdf");
                            copy.addDocument(reader);
                            reader.close();
                            new File(documents_Path+file.getName()+".pdf").delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Closing the merged document writes it to pdfname.
                        doc.close();
                    } catch (Exception e) {
                        // With no page added, close throws and leaves the file open.
                        e.printStackTrace();
                        try {
                            if (docStream != null) docStream.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // Posts the merged path to the handler as message 0, which hides the progress
                    // bar and loads the file.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = pdfname.getPath();
                    handler.sendMessage(msg);
                }
            }
        });
        mThread.start();
    }

    /**
     * Loads the file into the viewer, opened at the current pageNumber. Pages swipe horizontally
     * with a spacing of 15, and this activity receives page changes, load completion and errors.
     */
    private void displayFromUri(final String pdfpath) {
        pdf_length = new File(pdfpath).length();
        ocrtext_pdfView.fromFile(new File(pdfpath)).defaultPage(pageNumber).onPageChange(this)
                .enableAnnotationRendering(true).onLoad(this).swipeHorizontal(true)
                .onPageScroll(new OnPageScrollListener() {
                    @Override
                    public void onPageScrolled(int page, float positionOffset) {
                        // Scrolling shows the page indicator and restarts its two-second hide
                        // timer.
                        ocrtext_activity_showpages.setVisibility(View.VISIBLE);
                        goneView();
                    }
                }).spacing(15).onPageError(this).onError(this).load();
    }
    /**
     * Saves the old page's edits, then moves to the new page, updates both page labels and loads
     * that page's text.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        // Pending edits are written before pageNumber moves, because the file path comes from
        // pageNumber. In the other order, the old page's text would overwrite the new page's file.
        if (is_edittext_change) {
            is_edittext_change = false;
            OCRTools.writeSDFile(ocrtextactivity_result_editview.getText().toString(), current_jpg_path.get(pageNumber).substring(0,
                    current_jpg_path.get(pageNumber).lastIndexOf("."))+".txt");
        }
        pageNumber = page;
        ocrtext_activity_showpages.setVisibility(View.VISIBLE);
        // Labels are 1-based: index 2 of 5 shows "3/5".
        ocrtext_activity_showpages.setText((pageNumber + 1) + "/" + pageCount);
        ocrtextactivity_pages_textview.setText(getResources().getString(R.string.page_cas)+" "+(pageNumber + 1) + "/" + pageCount);
        text = ReadTxtFile(current_jpg_path.get(pageNumber).substring(0, current_jpg_path.get(pageNumber).lastIndexOf("."))+".txt");
        ocrtextactivity_result_editview.setText(text);
        ocrtextactivity_result_editview.clearFocus();
        goneView();
    }
    private Timer timer;
    /**
     * Cancels any pending hide so only the latest call counts, then schedules message 102 after
     * 2000 ms on a Timer thread. The handler moves the view change onto the UI thread.
     */
    private void goneView(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 102;
                handler.sendMessage(msg);
            }
        }, 2000);
    }
    /**
     * Nothing to do on load; page numbers arrive through onPageChanged.
     */
    @Override
    public void loadComplete(int nbPages) {
    }

    /**
     * A failure to load the whole file is reported with a toast; the exception's message is not
     * shown.
     */
    @Override
    public void onError(Throwable t) {
        t.getLocalizedMessage();
        Toast.makeText(mActivity, getResources().getString(R.string.pdfnotbeloaded), Toast.LENGTH_SHORT).show();
    }

    /**
     * Errors rendering a single page are ignored.
     */
    @Override
    public void onPageError(int page, Throwable t) {
        t.getLocalizedMessage();
    }



    /**
     * Writer for the page PDF being built, shared across the loop iterations in createPDF.
     */
    private PdfWriter writer;
    /**
     * Database nodes "ocr_recognize_pages" and "ocr_recognize_history", resolved in ocrdatapage
     * only for a signed-in user.
     */
    private DatabaseReference myRef,myRef_ocr_recognize_history;
    private FirebaseDatabase database;
    private FirebaseAuth mAuth;

}
