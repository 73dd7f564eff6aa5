/*
 * Lets the user draw a signature on a landscape pad and saves it as simplescan_sign.png in a
 * folder chosen in onCreate. The pen colour and stroke width persist in the "SimpleScannerPro"
 * preferences. onCreate resolves that folder before calling initView, because initView looks there
 * for an earlier signature and, if one exists, shows it read-only with only Reset offered. Reset
 * switches back to the pad, and Done saves the drawing and returns RESULT_OK. Colour and width are
 * stored as list positions that initView and the two chooser dialogs in onClick each map through
 * their own switch, so those tables and the dialog labels must stay in the same order.
 */
package com.renreria.tinyscanfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.BitmapTools;
import com.renreria.db.MyDbHelper;
import com.renreria.views.LinePathView;
import com.privoria.miniscanner.R;

import java.io.File;
import java.io.IOException;

public class SettingSignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Toolbar buttons; initView swaps their visibility between drawing mode and preview mode, and
     * onClick dispatches on their ids.
     */
    private ImageView sign_back, sign_done, sign_reset, sign_clear, sign_color, sign_PaintWidth;
    private ImageView sign_showview;
    private LinePathView sign_view;
    private Context context;
    private SQLiteDatabase db;
    private MyDbHelper mDbHelper;
    private ProgressBar excessive_progressbar;
    private TextView excessive_textview;
    private Thread mThread;
    /**
     * The preferences and editor are shared by initView, which reads the saved colour and width
     * indices, and by the chooser dialogs, which write them.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Only a starting value: onCreate always reassigns the path before anything reads it.
     */
    private String path = Environment.getExternalStorageDirectory() + "/MiniScanner/SignPng/";
    private MyApplication mapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_settingsign);
        MyApplication.activityList.add(this);
        context = this;

        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();

        mapp = MyApplication.getApplication(context);

        // The default 0 means primary storage. A larger value is used directly as a position in
        // getSdcard_list(); for example, 1 with two entries builds the path under the second
        // entry's app-specific Android/data folder.
        int sdcard_index = preferences.getInt("SDCARD_PATH", 0);

        // Use the chosen external SD card when more than one storage is available
        if (sdcard_index > 0 && mapp.getSdcard_list().size() > 1) {
            path = mapp.getSdcard_list().get(sdcard_index) + "/Android/data/com.privoria.miniscanner/files/MiniScanner/SignPng/";
        }else {
            path = Environment.getExternalStorageDirectory() + "/MiniScanner/SignPng/";
        }
        // The folder must exist before sign_view.save writes into it. If mkdirs() fails, Done's
        // save fails and says so.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back finishes without calling setResult, so the starting activity receives RESULT_CANCELED
     * and any saved signature file stays as it was.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        sign_back = findViewById(R.id.sign_back);

        sign_view = findViewById(R.id.sign_view);
        // Drawing mode is the default layout. The check on the signature file at the end of this
        // method may switch to preview mode.
        sign_view.setVisibility(View.VISIBLE);
        sign_done = findViewById(R.id.sign_done);
        sign_reset = findViewById(R.id.sign_reset);
        sign_showview = findViewById(R.id.sign_showview);
        sign_showview.setVisibility(View.GONE);
        sign_clear = findViewById(R.id.sign_clear);
        sign_color = findViewById(R.id.sign_color);
        sign_PaintWidth = findViewById(R.id.sign_PaintWidth);

        sign_back.setOnClickListener(this);
        sign_done.setOnClickListener(this);
        sign_reset.setOnClickListener(this);
        sign_clear.setOnClickListener(this);
        sign_color.setOnClickListener(this);
        sign_PaintWidth.setOnClickListener(this);

        // Each long-press listener only shows the button's name as a toast. Returning false leaves
        // the long press unconsumed, so Android may still deliver the normal click to onClick when
        // the finger lifts.
        sign_done.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        sign_reset.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.reset), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        sign_clear.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.clear), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        sign_color.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.color), Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        sign_PaintWidth.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.fontwidth), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // Index 0, the default, gives black; for example, a stored 2 gives blue. An index outside
        // 0 to 5 hits default and leaves the pen colour set by LinePathView itself.
        switch (preferences.getInt("sign_color_index", 0)) {
            case 0:
                sign_view.setPenColor(ContextCompat.getColor(context, R.color.black));
                break;
            case 1:
                sign_view.setPenColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 2:
                sign_view.setPenColor(ContextCompat.getColor(context, R.color.blue));
                break;
            case 3:
                sign_view.setPenColor(ContextCompat.getColor(context, R.color.green));
                break;
            case 4:
                sign_view.setPenColor(ContextCompat.getColor(context, R.color.purple));
                break;
            case 5:
                sign_view.setPenColor(ContextCompat.getColor(context, R.color.yellow));
                break;
            default:
                break;
        }

        // The default index 1 gives width 10. Indices follow the paintWidths labels in onClick, e.g.
        // index 5 gives 45.
        switch (preferences.getInt("sign_paintwidth_index", 1)) {
            case 0:
                sign_view.setPaintWidth(6);
                break;
            case 1:
                sign_view.setPaintWidth(10);
                break;
            case 2:
                sign_view.setPaintWidth(20);
                break;
            case 3:
                sign_view.setPaintWidth(30);
                break;
            case 4:
                sign_view.setPaintWidth(40);
                break;
            case 5:
                sign_view.setPaintWidth(45);
                break;
            case 6:
                sign_view.setPaintWidth(50);
                break;
            case 7:
                sign_view.setPaintWidth(60);
                break;
            case 8:
                sign_view.setPaintWidth(70);
                break;
            case 9:
                sign_view.setPaintWidth(80);
                break;
            default:
                break;
        }

        // When a signature already exists, the pad and its tools are hidden and only the saved
        // image and Reset are shown. The sign_reset case in onClick undoes exactly these
        // visibility changes.
        File file_sign = new File(path + "simplescan_sign.png");
        if (file_sign.exists()) {
            sign_showview.setVisibility(View.VISIBLE);
            sign_clear.setVisibility(View.GONE);
            sign_color.setVisibility(View.GONE);
            sign_view.setVisibility(View.GONE);
            sign_PaintWidth.setVisibility(View.GONE);
            sign_done.setVisibility(View.GONE);
            sign_reset.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapTools.getSDCardImg(path + "simplescan_sign.png");
            sign_showview.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_back:
                finish();
                break;
            case R.id.sign_done:
                // getTouched reports whether anything has been drawn, so an empty pad is never
                // written over the saved file.
                if (sign_view.getTouched()) {
                    try {
                        sign_view.save(path + "simplescan_sign.png", true, 10);
                        // The result intent carries no extras, so the caller learns of the save
                        // only from RESULT_OK. Naming Activity_EditPhoto here does not redirect
                        // the result; it still goes to whichever activity started this one.
                        Intent intent = new Intent(context, Activity_EditPhoto.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, getResources().getString(R.string.savefailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getResources().getString(R.string.nosignature), Toast.LENGTH_SHORT).show();
                }

                break;
            // Reset only switches back to drawing mode. The old png stays on disk until a later
            // Done overwrites it, so backing out keeps the earlier signature.
            case R.id.sign_reset:
                sign_showview.setVisibility(View.GONE);
                sign_view.setVisibility(View.VISIBLE);
                sign_clear.setVisibility(View.VISIBLE);
                sign_color.setVisibility(View.VISIBLE);
                sign_PaintWidth.setVisibility(View.VISIBLE);
                sign_done.setVisibility(View.VISIBLE);
                sign_reset.setVisibility(View.GONE);
                break;
            case R.id.sign_clear:
                // Wipes the pad. It does not touch any saved file.
                sign_view.clear();
                break;
            case R.id.sign_color:
                // The label order defines the stored index, so it must match the colour switches
                // here and in initView.
                String[] color = {context.getResources().getString(R.string.black), context.getResources().getString(R.string.red), context.getResources().getString(R.string.blue),
                        context.getResources().getString(R.string.green),context.getResources().getString(R.string.purple),context.getResources().getString(R.string.yellow)};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The stored index is preselected in the list. A tap writes the new index with
                // commit, which is synchronous, applies the colour and closes the dialog, so a
                // later initView picks up the same choice.
                builder.setSingleChoiceItems(color, preferences.getInt("sign_color_index", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putInt("sign_color_index", i);
                        editor.commit();
                        switch (i) {
                            case 0:
                                sign_view.setPenColor(ContextCompat.getColor(context, R.color.black));
                                break;
                            case 1:
                                sign_view.setPenColor(ContextCompat.getColor(context, R.color.red));
                                break;
                            case 2:
                                sign_view.setPenColor(ContextCompat.getColor(context, R.color.blue));
                                break;
                            case 3:
                                sign_view.setPenColor(ContextCompat.getColor(context, R.color.green));
                                break;
                            case 4:
                                sign_view.setPenColor(ContextCompat.getColor(context, R.color.purple));
                                break;
                            case 5:
                                sign_view.setPenColor(ContextCompat.getColor(context, R.color.yellow));
                                break;
                            default:
                                break;
                        }
                        dialogInterface.cancel();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.sign_PaintWidth:
                // Labels give the width values for indices 0 to 9. With nothing stored, "10" at
                // index 1 is preselected; tapping "45" stores 5 and sets width 45, matching the
                // initView table.
                String[] paintWidths = {"6", "10", "20", "30", "40", "45", "50", "60", "70", "80"};
                AlertDialog.Builder paintWidth_dialog = new AlertDialog.Builder(context);
                paintWidth_dialog.setSingleChoiceItems(paintWidths, preferences.getInt("sign_paintwidth_index", 1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putInt("sign_paintwidth_index", i);
                        editor.commit();
                        switch (i) {
                            case 0:
                                sign_view.setPaintWidth(6);
                                break;
                            case 1:
                                sign_view.setPaintWidth(10);
                                break;
                            case 2:
                                sign_view.setPaintWidth(20);
                                break;
                            case 3:
                                sign_view.setPaintWidth(30);
                                break;
                            case 4:
                                sign_view.setPaintWidth(40);
                                break;
                            case 5:
                                sign_view.setPaintWidth(45);
                                break;
                            case 6:
                                sign_view.setPaintWidth(50);
                                break;
                            case 7:
                                sign_view.setPaintWidth(60);
                                break;
                            case 8:
                                sign_view.setPaintWidth(70);
                                break;
                            case 9:
                                sign_view.setPaintWidth(80);
                                break;
                            default:
                                break;
                        }
                        dialogInterface.cancel();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                Dialog paintWidth_dialog_result = paintWidth_dialog.create();
                paintWidth_dialog_result.setCanceledOnTouchOutside(true);
                paintWidth_dialog_result.show();
                break;
            default:
                break;
        }
    }
}
