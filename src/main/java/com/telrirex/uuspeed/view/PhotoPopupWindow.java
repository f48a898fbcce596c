package com.telrirex.uuspeed.view;

import android.widget.PopupWindow;

/**
 * Popup for choosing the source of a new avatar. UserDetailActivity only declares a field of this
 * type and never opens one, so the popup holds nothing of its own yet.
 */
public class PhotoPopupWindow extends PopupWindow {
}
