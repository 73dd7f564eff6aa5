/*
 * Watches the content view's global layouts and turns them into keyboard show and hide events.
 * Each layout compares the window height with the bottom of the visible frame, and isKeyboardShown
 * lets only changes reach the listener. The constructor starts watching at once;
 * removeOnKeyBordStateListener stops it and drops the listener.
 */
package com.renreria.OCRUtils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard shows, with its height, and when it hides, from the
 * part of the window that stays visible above it.
 */
public class KeyBordStateUtil {
    private onKeyBordStateListener listener;
    private final View rootLayout;
    private boolean isKeyboardShown = false;

    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(visible);
            int windowHeight = rootLayout.getRootView().getHeight();
            // E.g. a 2000px window whose visible frame ends at 1200 gives an 800px keyboard. That
            // is more than the 500px quarter, so it counts as shown.
            int keyboardHeight = windowHeight - visible.bottom;
            // less than a quarter of the window is the navigation bar, not a keyboard
            boolean shown = keyboardHeight > windowHeight / 4;
            // While no listener is set the state isn't updated. The first layout after a listener
            // is added therefore reports the current state if it differs from hidden.
            if (shown != isKeyboardShown && listener != null) {
                isKeyboardShown = shown;
                if (shown) {
                    listener.onSoftKeyBoardShow(keyboardHeight);
                } else {
                    listener.onSoftKeyBoardHide();
                }
            }
        }
    };

    public KeyBordStateUtil(Activity activity) {
        rootLayout = activity.findViewById(android.R.id.content);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    public void addOnKeyBordStateListener(onKeyBordStateListener listener) {
        this.listener = listener;
    }

    public void removeOnKeyBordStateListener() {
        rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        listener = null;
    }

    public interface onKeyBordStateListener {
        void onSoftKeyBoardShow(int height);

        void onSoftKeyBoardHide();
    }
}
