/*
 * Loads a bitmap on a worker thread and hands it, through a handler, to either a plain ImageView
 * or a DragImageView, chosen by target. The fields are overwritten by each call and read only when
 * the message arrives, so overlapping calls deliver every bitmap using the views and target of the
 * latest call.
 */
package com.obrevio.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.renreria.views.DragImageView;

/**
 * 异步加载图片
 */
public class ImageLoader {
    private DragImageView dragImageView;
    private ImageView imageView;
    private int target;
    public void showImageByThread(ImageView imageView,DragImageView dragImageView,final String path,int target){
        this.imageView = imageView;
        this.dragImageView = dragImageView;
        this.target = target;
        // BitmapTools.getPhoto2 runs off the handler's thread with 400 and 400 as arguments, and
        // its result travels in the message's obj.
        new Thread(){
            public void run() {
                super.run();
                Message m = new Message();
                m.obj = BitmapTools.getPhoto2(path, 400, 400);
                m.what = 1;
                handler.sendMessage(m);
            }

            ;
        }.start();
    }

    /**
     * Bound to the thread that constructs ImageLoader. Target 1 fills the ImageView, target 2 sets
     * the DragImageView drawable and redraws it, and any other target drops the bitmap.
     */
    private Handler handler = new Handler(){

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                switch (target) {
                    case 1:
                        imageView.setImageBitmap((Bitmap)msg.obj);
                        break;
                    case 2:
                        dragImageView.setmDrawable(new BitmapDrawable((Bitmap) msg.obj));
                        dragImageView.invalidate();
                        break;
                }
            }
        }
    };
}
