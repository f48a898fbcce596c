package com.telrirex.uuspeed.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of an activity opens or closes. The window's visible frame is
 * measured on every global layout: when more than a quarter of the root view's height is covered
 * at the bottom, the keyboard counts as shown, and that covered height as its height. The
 * listener hears only the changes, starting from a closed keyboard.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View mContentView;
    private KeyboardListener mKeyboardListener;
    private boolean mShown = false;

    public static KeyboardChangeListener create(Activity activity) {
        return new KeyboardChangeListener(activity);
    }

    private KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        mKeyboardListener = keyboardListener;
    }

    @Override
    public void onGlobalLayout() {
        View root = mContentView.getRootView();
        int rootHeight = root.getHeight();
        if (rootHeight == 0) {
            return;
        }
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = rootHeight - visible.bottom;
        boolean shown = keyboardHeight > rootHeight / 4;
        if (shown != mShown) {
            mShown = shown;
            if (mKeyboardListener != null) {
                mKeyboardListener.onKeyboardChange(shown, shown ? keyboardHeight : 0);
            }
        }
    }
}
