/*
 * Shows the photos of one local album folder in a grid and lets the user tick photos for import.
 * The folder comes from the "local_folder_position" extra, used as an index into the album list
 * held on the application. Ticked photos go into the application's shared checked-items list, so
 * selections survive moving between folders. Tapping a thumbnail toggles its check box; the check
 * box listener then updates that shared list and the import button's count. The import button
 * sends one photo to Activity_Detect or several to batch processing, then finishes this screen.
 */
package com.renreria.tinyscanfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.IAPBuy;
import com.obrevio.tools.Utils;
import com.bumptech.glide.Glide;
import com.renreria.data.AlbumFile;
import com.privoria.miniscanner.R;

import java.util.ArrayList;

public class LocalAlbumDetailActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private String folder;
    private TextView title;
    private RadioButton  albumsave_button;
    private ArrayList<AlbumFile> currentFolder;
    private GridView gridView;
    private View titleBar;
    private View pagerContainer;
    private  LocalAlbumDetailActivity mActivity;
    private  MyApplication mapp;
    private Context context;
    private int index;
    private IAPBuy iapBuy;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static final int RC_REQUEST = 10001; // Google play RequestCode
    /**
     * Pads get 3 columns upright and 5 sideways; phones always get 3, matching the layout set in
     * onCreate. The orientation is read from the current resources, not from newConfig.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mapp.isPad())
        {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                gridView.setNumColumns(3);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridView.setNumColumns(5);
            }
        }
        else
        {
            gridView.setNumColumns(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album_detail);

        context=this;
        MyApplication.activityList.add(this);
        mapp= MyApplication.getApplication(context);
        mActivity=this;
        preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor=preferences.edit();
        //计算启动次数
        Utils.jisuanTimes(this,preferences,editor);

        // Only phones are locked to portrait, so only pads ever reach the 5-column landscape
        // layout.
        if(!mapp.isPad())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        title=findViewById(R.id.album_title);
        albumsave_button=findViewById(R.id.albumsave_button);
        albumsave_button.setOnClickListener(this);
        gridView=findViewById(R.id.gridview);
        titleBar=findViewById(R.id.album_title_bar);


        if(mapp.isPad())
        {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                gridView.setNumColumns(3);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridView.setNumColumns(5);
            }
        }
        else
        {
            gridView.setNumColumns(3);
        }

        findViewById(R.id.album_back).setOnClickListener(this);
        // The caller must pass extras. A Bundle without this key yields 0, the first folder, and
        // the index must be in range of the application's folder list.
        index=getIntent().getExtras().getInt("local_folder_position");
        currentFolder=mapp.getmAlbumFolders().get(index).getAlbumFiles();
        // The button starts from selections already made. Example: 2 photos ticked in another
        // folder show "(2)" with the button enabled.
        if(currentFolder != null){
            MyAdapter adapter = new MyAdapter(this, currentFolder);
            title.setText(mapp.getmAlbumFolders().get(index).getName());
            gridView.setAdapter(adapter);
            if(mapp.getCheckditems().size() > 0){
                albumsave_button.setText(getResources().getString(R.string.import1)+"("+mapp.getCheckditems().size()+")");
                albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.dragclick));
                albumsave_button.setEnabled(true);
            }else {
                albumsave_button.setText(getResources().getString(R.string.import1)+"(0)");
                albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.light));
                albumsave_button.setEnabled(false);
            }
        }


    }
    /**
     * Opened instead of ticking when the limit check in the thumbnail click handler applies.
     */
    private void buy() {
        Intent intent =new Intent(context,SupportUs_Activity.class);
        startActivity(intent);
    }

    /**
     * Adapter over the folder's AlbumFile list; getView recycles cells through a ViewHolder kept
     * in the view tag.
     */
    public class MyAdapter extends BaseAdapter {
        ArrayList<AlbumFile> paths;

        public MyAdapter(Context context, ArrayList<AlbumFile> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public AlbumFile getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled view without a tag is inflated anew. The check box listener is attached
            // only when a cell is inflated, and it finds its file through the check box tag, not
            // the position.
            if(convertView==null || convertView.getTag() == null){
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.simple_list_item, null);
                viewHolder.imageView = convertView.findViewById(R.id.imageView);
                viewHolder.checkBox = convertView.findViewById(androidx.appcompat.R.id.checkbox);
                viewHolder.checkBox.setOnCheckedChangeListener(LocalAlbumDetailActivity.this);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AlbumFile path = paths.get(position);

            Glide.with(mActivity).load(path.getPath()).into(viewHolder.imageView);

            // The tag must be set before setChecked. Calling setChecked on a recycled cell can
            // fire onCheckedChanged, which reads the tag to decide which file to add or remove.
            viewHolder.checkBox.setTag(path);
            viewHolder.checkBox.setChecked(mapp.getCheckditems().contains(path));
            // The check box is not clickable, so the image click handler below is the only way to
            // toggle it, and that handler applies the limit check.
            viewHolder.checkBox.setClickable(false);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<AlbumFile> albumFiles = mapp.getCheckditems();
                    // A "newUser_2.1" value of 1 always toggles freely. Otherwise, a stricter rule
                    // applies when all of these hold: at least 2 counted PDFs,
                    // "Limit_the_filecount" false, IAP version 2, at least one photo already
                    // ticked, and "full_feature_use_app" false. Under that rule unticking still
                    // works, but ticking another photo calls buy(). Example: one photo ticked
                    // under those settings, and tapping a second opens SupportUs_Activity. Every
                    // other case toggles freely.
                    if(preferences.getInt("newUser_2.1", -1)==1) {
                        if (viewHolder.checkBox.isChecked()) {
                            viewHolder.checkBox.setChecked(false);
                        } else {
                            viewHolder.checkBox.setChecked(true);
                        }
                    }else if(preferences.getInt("count_pdffile", 0)>=2&&!preferences.getBoolean("Limit_the_filecount",false)&&mapp.getIAPBuyVersion() == 2&&(albumFiles!=null&&albumFiles.size()>0)&&!preferences.getBoolean("full_feature_use_app",false)) {
                        if (viewHolder.checkBox.isChecked()) {
                            viewHolder.checkBox.setChecked(false);
                        } else {
                            buy();
                        }
                    }else {
                        if (viewHolder.checkBox.isChecked()) {
                            viewHolder.checkBox.setChecked(false);
                        } else {
                            viewHolder.checkBox.setChecked(true);
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
            CheckBox checkBox;
        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.album_back) {
                finish();
        } else if (id == R.id.albumsave_button) {
                ArrayList<AlbumFile> checkditems = mapp.getCheckditems();
                // An empty selection does nothing; the button is disabled in that state anyway.
                if( checkditems != null && checkditems.size() > 0){
                    Intent exitIntent = new Intent();
                    exitIntent.setAction("ExitApp");
                    sendBroadcast(exitIntent);
                    int length = checkditems.size();
                    // One photo: its path is stored both as a Uri and as a string, with photofrom
                    // and clipping set to false, and Activity_Detect opens. Several: the paths are
                    // copied into a string list in selection order and setMoreGallary(true) is
                    // set. The "setting_bacth_borderdete" preference (default true) then picks
                    // Activity_MoreProcess; otherwise ExcessiveActivity opens.
                    if( length == 1){
                        String sdPath=checkditems.get(0).getPath();
                        mapp.setPhotoUri(Uri.parse(checkditems.get(0).getPath()));
                        mapp.setPhotopath(sdPath);
                        mapp.setPhotofrom(false);
                        mapp.setIs_editphoto_clipping(false);
                        Intent intent = new Intent(this, Activity_Detect.class);
                        startActivity(intent);
                        finish();
                    }else {
                        mapp.setMoreGallary(true);
                        ArrayList<String> list=new ArrayList<>();
                        for (int i=0;i<checkditems.size();i++){
                            list.add(checkditems.get(i).getPath());
                        }
                        mapp.setPicturepath(list);
                        if(preferences.getBoolean("setting_bacth_borderdete",true)){
                            Intent intent = new Intent();
                            intent.setClass(context, Activity_MoreProcess.class);
                            startActivity(intent);
                            finish();
                        }else {
                            Intent intent = new Intent();
                            intent.setClass(context, ExcessiveActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkChange(buttonView, isChecked);
    }

    /**
     * Keeps the shared list free of duplicates: a file is removed only if present and added only
     * if absent, so repeat callbacks from binding recycled cells leave the list unchanged. The
     * button label is then refreshed. Example: three items give "(3)" in the dragclick color with
     * the button enabled; zero gives "(0)" in the light color with the button disabled.
     */
    public void checkChange(CompoundButton buttonView, boolean isChecked) {
        if(!isChecked)
        {
            if(mapp.getCheckditems().contains(buttonView.getTag()))
            {
                mapp.getCheckditems().remove(buttonView.getTag());
            }
        }
        else
        {
            if(!mapp.getCheckditems().contains(buttonView.getTag()))
            {
                mapp.getCheckditems().add((AlbumFile) buttonView.getTag());
            }
        }
        if(mapp.getCheckditems().size()>0){
            albumsave_button.setText(getResources().getString(R.string.import1)+"("+mapp.getCheckditems().size()+")");
            albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.dragclick));
            albumsave_button.setEnabled(true);
        }else {
            albumsave_button.setText(getResources().getString(R.string.import1)+"(0)");
            albumsave_button.setTextColor(ContextCompat.getColor(context,R.color.light));
            albumsave_button.setEnabled(false);
        }
    }

    /**
     * Only request code RC_REQUEST (10001) is handled here; every other code goes to the base
     * class. A RESULT_OK stores GOOGLE_IAP true, sets setIsBuyGoogleAds(true),
     * setAdvOrChargeOrNormal(3) and IAP version 1 on the application, then shows the thank-you
     * dialog. Any other result for that code changes nothing.
     */
    @Override
    public void onActivityResult(int request, int response, Intent data) {
        if (request == RC_REQUEST) {
            if (response == Activity.RESULT_OK && request==RC_REQUEST) {// Google play
                SharedPreferences preferences = mActivity.getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("GOOGLE_IAP", true);
                mapp.setIsBuyGoogleAds(true);
                mapp.setAdvOrChargeOrNormal(3);
                mapp.setIAPBuyVersion(1);
                editor.commit();
                thankBuy("Thank you for upgrading to pro! ");
            }
        } else {
            super.onActivityResult(request, response, data);
        }

    }

    /**
     * Shows the given text in a dialog whose OK button just dismisses it.
     */
    private void thankBuy(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(text);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }
}
