/*
 * A process-wide holder for two bitmaps, reached through a lazily created singleton.
 */
package com.obrevio.tools;

import android.graphics.Bitmap;

public class MyApp {
	
	public static MyApp mApp;
	private Bitmap savebitmap = null;
	private Bitmap original_savebitmap = null;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MyApp getApp(){
		if(mApp == null){
			mApp = new MyApp();			
		}
		return mApp;		
	}
	
	public Bitmap getOriginal_Savebitmap(){
		return original_savebitmap;
	}
	
	public void setOriginal_Savebitmap(Bitmap original_savebitmap){
		this.original_savebitmap = original_savebitmap;
	}
	
	
	public Bitmap getSavebitmap(){
		return savebitmap;
		
	}
	
	public void setSavebitmap(Bitmap bitmap) {
		this.savebitmap = bitmap;	
	}
	

	
	/**
	 * Recycles only savebitmap, skipping it if it is already recycled, then drops the reference.
	 * original_savebitmap is kept, and clearData does exactly the same.
	 */
	public void clear(){
		if(savebitmap!=null&&!savebitmap.isRecycled()){
			savebitmap.recycle();
		}
		savebitmap=null;
		
	}
	
	public void clearData(){	
		
		if(savebitmap!=null&&!savebitmap.isRecycled()){
			savebitmap.recycle();
		}
		savebitmap=null;
		
	}

}
