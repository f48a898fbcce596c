package com.telrirex.pulltorefresh.widget;

import android.view.ViewTreeObserver;

/**
 * Takes the XListView's full header height from its header content once that has been laid out.
 */
class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final XListView listView;

	HeaderLayoutListener(XListView listView) {
		this.listView = listView;
	}

	@Override
	public void onGlobalLayout() {
		int height = listView.headerContent.getHeight();
		if (height > 0) {
			listView.headerHeight = height;
			listView.headerContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
}
