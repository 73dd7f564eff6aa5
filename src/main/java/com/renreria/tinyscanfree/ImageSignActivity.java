/*
 * Lets the user place a stored signature image on a scanned page and save the merged result over
 * the page file. onCreate picks the signature folder and reads the page path from the launching
 * intent, and initView shows the page and records the preview's size on its first draw. onResume
 * (and, on tablets, onConfigurationChanged) rebuilds a draggable signature overlay from
 * simplescan_sign.png and closes the screen if that file is missing. Tapping done starts a worker
 * thread that maps the overlay from preview coordinates to page pixels, merges, writes a JPEG,
 * removes PDF entries and updates sync records, then reports to mHandler on the main thread.
 */
package com.renreria.tinyscanfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.ImageLoader;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.renreria.views.DragImageView;
import com.privoria.miniscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSignActivity extends BaseActivity implements View.OnClickListener {

	
	private MyApplication mapp;
	private Context context;
	private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private RelativeLayout add_signlogo_relativelayout;
    private ImageView imagesign_imageview;
    private ImageView imagesign_back;
    private ImageView imagesign_done;
    private ImageView imagesign_edit;
    private DatebaseUtil datebaseUtil;
    private ArrayList<DataBaseDao> all_file_list;
    private ProgressDialog progressDialog;
    
    private DragImageView signView;
	/**
	 * Default folder for the signature PNG; onCreate always reassigns it before any read.
	 */
	private String path = Environment.getExternalStorageDirectory()+"/MiniScanner/SignPng/";
	
	/**
	 * Size of the page preview in pixels, measured once on its first pre-draw; both stay 0 until
	 * the preview has been laid out, and the save thread divides by them.
	 */
	private int view_width = 0, view_height = 0;
	/**
	 * Page bitmap shown in the preview; onDestroy recycles it.
	 */
	private Bitmap shouImageBitmap = null;
	/**
	 * Path of the page taken from the "image_path" extra; it is shown, overwritten on save, and
	 * matched against sync records.
	 */
	private String imagepath;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		context = this;
		preferences = getSharedPreferences("SimpleScannerPro", Context.MODE_PRIVATE);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(context);
        datebaseUtil = mapp.getDateBaseUtil();
        
        if (!mapp.isPad()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        setContentView(R.layout.activity_imagesign);
        MyApplication.activityList.add(this);
        
        // A stored volume index above 0, with more than one volume known, selects the app-specific
        // folder on that volume; otherwise primary external storage is used.
        if (preferences.getInt("SDCARD_PATH", 0)>0&&mapp.getSdcard_list().size()>1) {
    		path = mapp.getSdcard_list().get(preferences.getInt("SDCARD_PATH", 0))+"/Android/data/com.privoria.miniscanner/files/MiniScanner/SignPng/";
    	}else {
    		path = Environment.getExternalStorageDirectory()+"/MiniScanner/SignPng/";
		}
        
        Intent intent = getIntent();
        if (intent!=null) {
        	imagepath = (String)intent.getExtras().get("image_path");
        }else {
        	finish();
		}
        
        // Runs after imagepath is set, because initView decodes the page from it.
        initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the save thread matches against current records.
		all_file_list = datebaseUtil.getAll_Synchronize_table();
		// Drops the previous overlay so only one signature view exists; rebuilding here also shows
		// a signature newly edited in SettingSignActivity.
		if (signView!=null) {
			add_signlogo_relativelayout.removeView(signView);
		}
		signView = new DragImageView(context);
		if (new File(path+"simplescan_sign.png").exists()) {
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.showImageByThread(null, signView, path+"simplescan_sign.png", 2);
			add_signlogo_relativelayout.addView(signView);
		}else {
			// Without a saved signature there is nothing to place, so the screen closes.
			finish();
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only tablets rebuild here, since phones are locked to portrait in onCreate; the preview
		// is re-measured, the page reloaded and the overlay recreated for the new size.
		if (mapp.isPad()) {
			imagesign_imageview = findViewById(R.id.imagesign_imageview);
	        imagesign_imageview.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						
						@Override
						public boolean onPreDraw() {
							// Removing the listener first keeps this a one-time measurement;
							// returning true lets the frame draw.
							imagesign_imageview.getViewTreeObserver().removeOnPreDrawListener(this);
	                		view_width = imagesign_imageview.getWidth();
	                		view_height = imagesign_imageview.getHeight();
							return true;
						}
					});
	        if (imagepath!=null) {
	        	shouImageBitmap = BitmapTools.getSDCardImg(imagepath);
	        	if (shouImageBitmap!=null) {
	        		imagesign_imageview.setImageBitmap(shouImageBitmap);
	        	}else {
					Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
					finish();
				}
			}else {
				Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
				finish();
			}
	        if (signView!=null) {
				add_signlogo_relativelayout.removeView(signView);
			}
			signView = new DragImageView(context);
			if (new File(path+"simplescan_sign.png").exists()) {
				ImageLoader imageLoader = new ImageLoader();
				imageLoader.showImageByThread(null, signView, path+"simplescan_sign.png", 2);
				add_signlogo_relativelayout.addView(signView);
			}else {
				finish();
			}
		}
	}

	private void initView() {
		imagesign_back = findViewById(R.id.imagesign_back);
		imagesign_done = findViewById(R.id.imagesign_done);
		imagesign_edit = findViewById(R.id.imagesign_edit);
		imagesign_edit.setOnClickListener(this);
		add_signlogo_relativelayout = findViewById(R.id.add_signlogo_relativelayout);
		imagesign_imageview = findViewById(R.id.imagesign_imageview);
		imagesign_back.setOnClickListener(this);
		imagesign_done.setOnClickListener(this);
		// Width and height are read here rather than directly, because they are 0 until layout has
		// run.
		imagesign_imageview.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						imagesign_imageview.getViewTreeObserver().removeOnPreDrawListener(this);
                		view_width = imagesign_imageview.getWidth();
                		view_height = imagesign_imageview.getHeight();
						return true;
					}
				});
        // A missing path or an undecodable file shows a toast and closes the screen.
        if (imagepath!=null) {
        	shouImageBitmap = BitmapTools.getSDCardImg(imagepath);
        	if (shouImageBitmap!=null) {
        		imagesign_imageview.setImageBitmap(shouImageBitmap);
        	}else {
				Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
				finish();
			}
		}else {
			Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * The first call creates an indeterminate, non-cancelable dialog; later calls change the title
	 * and message only while it is showing, then show it again.
	 */
	public void showProgressDialog(String title, String message) {
		if (null == progressDialog) {
			progressDialog = ProgressDialog
					.show(context, title, message, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap's pixels once the screen is gone.
		if (shouImageBitmap!=null&&!shouImageBitmap.isRecycled()) {
			shouImageBitmap.recycle();
			shouImageBitmap = null;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			finish();
		    return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Built during activity construction, so handleMessage runs on the main thread: what 0 means
	 * saved (dismiss and close), what 1 means failed (dismiss and toast).
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				hideProgressDialog();
				finish();
			} else if (msg.what == 1) {
				hideProgressDialog();
				Toast.makeText(context, getResources().getString(R.string.savefailed), Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imagesign_back:
				finish();
				break;

			case R.id.imagesign_done:
				showProgressDialog("", context.getResources().getString(R.string.processing));
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						// All decoding, scaling and file work runs off the main thread; only the
						// handler message comes back.
						File file = new File(imagepath);
						Bitmap imagebitmap = null;
						Bitmap signbitmap = null;
						Bitmap signbitmap_view = null;
						Bitmap signbitmap_scaled = null;
						Bitmap mergeImageBitmap = null;
						try {
							imagebitmap = BitmapFactory.decodeFile(file.getPath());
							signbitmap = BitmapFactory.decodeFile(path+"simplescan_sign.png");
							// Resizes the signature to its on-screen width (overlay right minus
							// left), keeping its aspect ratio; a 400x100 signature shown 200 wide
							// becomes 200x50.
							signbitmap_view = BitmapTools.resizeImage2(signbitmap, signView.getBitmapMartix_right()-signView.getBitmapMartix_left(),
									(signView.getBitmapMartix_right()-signView.getBitmapMartix_left())*signbitmap.getHeight()/signbitmap.getWidth());
							// Map the signature's on-screen size and position onto the full-size image,
							// accounting for the letterboxing of the fitted preview
							if (imagebitmap.getWidth()*1.0f/view_width>imagebitmap.getHeight()*1.0f/view_height) {
								// Page relatively wider than the preview, so scale is page width
								// over preview width and the vertical margin is removed from top;
								// page 2000x1000 in a 1000x1000 preview gives scale 2, shown
								// height 500, margin 250, so top 400 maps to y=(400-250)*2=300 and
								// a 200x50 signature to 400x100.
								signbitmap_scaled = BitmapTools.resizeImage2(signbitmap, signbitmap_view.getWidth()*imagebitmap.getWidth()/view_width,
										signbitmap_view.getHeight()*imagebitmap.getWidth()/view_width);
								mergeImageBitmap = mergeBitmap(imagebitmap, signbitmap_scaled, signView.getBitmapMartix_left()*imagebitmap.getWidth()/view_width, 
										(int)( (signView.getBitmapMartix_top()-((1.0f*view_height)-(1.0f*imagebitmap.getHeight()*view_width/imagebitmap.getWidth()))/2)*1.0f*imagebitmap.getWidth()/view_width));
							}else if (imagebitmap.getWidth()*1.0f/view_width==imagebitmap.getHeight()*1.0f/view_height) {
								// Equal ratios leave no margin, so both coordinates use the same
								// scale unchanged.
								signbitmap_scaled = BitmapTools.resizeImage2(signbitmap, signbitmap_view.getWidth()*imagebitmap.getWidth()/view_width,
										signbitmap_view.getHeight()*imagebitmap.getWidth()/view_width);
								mergeImageBitmap = mergeBitmap(imagebitmap, signbitmap_scaled, signView.getBitmapMartix_left()*imagebitmap.getWidth()/view_width, 
										signView.getBitmapMartix_top()*imagebitmap.getWidth()/view_width);
							}else if (imagebitmap.getWidth()*1.0f/view_width<imagebitmap.getHeight()*1.0f/view_height) {
								// Page relatively taller, so scale is page height over preview
								// height and the horizontal margin is removed from left; page
								// 1000x2000 in a 1000x1000 preview gives scale 2, shown width 500,
								// margin 250, so left 300 maps to x=(300-250)*2=100.
								signbitmap_scaled = BitmapTools.resizeImage2(signbitmap, signbitmap_view.getWidth()*imagebitmap.getHeight()/view_height,
										signbitmap_view.getHeight()*imagebitmap.getHeight()/view_height);
								mergeImageBitmap = mergeBitmap(imagebitmap, signbitmap_scaled, (signView.getBitmapMartix_left()-(int)(((view_width*1.0f)-(1.0f*imagebitmap.getWidth()*view_height/imagebitmap.getHeight()))/2))*imagebitmap.getHeight()/view_height, 
										signView.getBitmapMartix_top()*imagebitmap.getHeight()/view_height);
							}
							
							// Overwrites the original page file with the merged image at JPEG
							// quality 85; a null merge result throws here and ends in failure
							// message 1.
							OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
							mergeImageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
							outputStream.flush();
							outputStream.close();
							// Every intermediate bitmap is recycled only after the compressed
							// output has been written.
							if (mergeImageBitmap!=null&&!mergeImageBitmap.isRecycled()) {
								mergeImageBitmap.recycle();
							}
							
							if (signbitmap_scaled!=null&&!signbitmap_scaled.isRecycled()) {
								signbitmap_scaled.recycle();
							}
							
							if (signbitmap_view!=null&&!signbitmap_view.isRecycled()) {
								signbitmap_view.recycle();
							}
							if (signbitmap!=null&&!signbitmap.isRecycled()) {
								signbitmap.recycle();
							}
							
							if (imagebitmap!=null&&!imagebitmap.isRecycled()) {
								imagebitmap.recycle();
							}
							
							// Deletes every entry in the page's folder whose name contains ".pdf"
							// in any case, emptying directories first through clearFile.
							if (imagepath!=null) {
								File file_pdf = new File(imagepath.substring(0, imagepath.lastIndexOf("/")));
								if (file_pdf.exists()) {
									File[] contents = file_pdf.listFiles(new MyFilter(".pdf"));
									 if(null != contents){
										 for (int i = 0; i < contents.length; i++) {
										 	clearFile(contents[i]);
										}
										
									 }
								}
							}
							
							mapp.setUpdate(true);
							
							// The record for this page is flagged with isUpload 1, and a record
							// whose path is the folder path plus its last segment plus ".pdf" is
							// deleted; folder "/x/Doc1" matches "/x/Doc1/Doc1.pdf".
							for (int i = 0; i < all_file_list.size(); i++) {
								if (imagepath.equals(all_file_list.get(i).getFilepath())) {
									DataBaseDao dataBaseDao = all_file_list.get(i);
									dataBaseDao.setIsUpload(1);
									datebaseUtil.update_Synchronize_table(dataBaseDao);
								}else if ((preferences.getString("folder_path", "")+"/"+ preferences.getString("folder_path", "").substring(preferences.getString("folder_path", "").lastIndexOf("/")+1, preferences.getString("folder_path", "").length())+".pdf").equals(all_file_list.get(i).getFilepath())) {
									datebaseUtil.delete_Synchronize_table(all_file_list.get(i));
								}
							}
							
							Message message = new Message();
							message.what = 0;
							mHandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1);
						}
					}
				}).start();
				break;
				
			case R.id.imagesign_edit:
				// On return, onResume rebuilds the overlay from the newly saved signature.
				Intent intent = new Intent(context, SettingSignActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}
		
	}
	
	 /**
	  * Deletes depth-first so a directory is empty before its own delete; each delete result is
	  * ignored.
	  */
	 public void clearFile(File file){  
	        // Recursively delete directory contents before the entry itself
	        if (file.isDirectory()) {  
	            File[] files = file.listFiles();  
	            if (files != null) {
	                for (File f : files) {
	                    clearFile(f);
	                }  
	            }
	        }  
	        file.delete(); 
	 }
	 
	 /**
	  * Matches names that contain the text anywhere in any case, not only as a suffix, so "a.PDF"
	  * and "a.pdf.bak" both pass.
	  */
	 class MyFilter implements FilenameFilter {  
		    private String name;  
		   
		    public MyFilter(String name) {  
		        this.name = name.toLowerCase();  
		    }  
		   
		    @Override  
		    public boolean accept(File dir, String filename) {  
		        return filename.toLowerCase().contains(name);  
		    }  
		} 
	    
	    /**
	     * Adds 0.5 before truncating to round to the nearest pixel: 3dp at density 1.5 gives 4.5 +
	     * 0.5 = 5.
	     */
	    private int dip2px(float dpValue) {
	        final float scale = getResources().getDisplayMetrics().density;
	        return (int) (dpValue * scale + 0.5f);
	    }
	    
	    /**
	     * Returns null when either input is null or recycled; otherwise draws both onto a new
	     * bitmap with the back bitmap's size and config, clipping any part of the front outside
	     * it, and leaves both inputs untouched.
	     */
	    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap, int x, int y) {  
	        if (backBitmap == null || backBitmap.isRecycled()
	                || frontBitmap == null || frontBitmap.isRecycled()) {  
	            return null;  
	        }  
	        Bitmap bitmap = Bitmap.createBitmap(backBitmap.getWidth(),  
	                backBitmap.getHeight(), backBitmap.getConfig());  
	  
	        Canvas canvas = new Canvas(bitmap);  
	        canvas.drawBitmap(backBitmap, new Matrix(), null);  
	        canvas.drawBitmap(frontBitmap, x, y, null);  
	  
	        return bitmap;  
	  
	    } 
	 
}
