package com.telrirex.pulltorefresh.widget;

import android.view.View;

/**
 * A tap on the XListView's footer loads more.
 */
class FooterClickListener implements View.OnClickListener {

	private final XListView listView;

	FooterClickListener(XListView listView) {
		this.listView = listView;
	}

	@Override
	public void onClick(View v) {
		listView.startLoadMore();
	}
}
