/*
 * Builds the load-more footer in code: a centred content row holding a spinner and a gray hint.
 * Its caller drives three things: setState changes the hint and shows the spinner only while
 * loading, setBottomMargin moves the row up as the user pulls, and hide and show collapse the row
 * to zero height or give back its natural height while it stays attached.
 */
package com.telrirex.pulltorefresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The load-more footer of an XListView: a hint (or, while loading, a spinner and a hint) whose
 * bottom margin follows a pull up.
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * Plain ints; setState treats any value other than STATE_READY and STATE_LOADING like
	 * STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private final LinearLayout content;
	private final ProgressBar progressBar;
	private final TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;

		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		int padding = (int) (10 * density);
		content.setPadding(padding, padding, padding, padding);
		// Margin and height changes go to content, not to the footer itself, so the footer's own
		// layout params never change.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		int size = (int) (24 * density);
		progressBar = new ProgressBar(context);
		content.addView(progressBar, new LayoutParams(size, size));
		hintView = new TextView(context);
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hintView.setTextColor(Color.GRAY);
		LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintParams.leftMargin = (int) (8 * density);
		content.addView(hintView, hintParams);

		// Starts in the normal state, so the spinner stays hidden until loading begins.
		setState(STATE_NORMAL);
	}

	/** STATE_NORMAL: tap or pull for more; STATE_READY: release to load; STATE_LOADING. */
	public void setState(int state) {
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		hintView.setText(state == STATE_READY ? "松开载入更多" : state == STATE_LOADING ? "正在加载..." : "查看更多");
	}

	public void setBottomMargin(int height) {
		// A negative height is ignored and the previous margin stays.
		if (height < 0) {
			return;
		}
		// The cast holds because content was added to this LinearLayout with LinearLayout params.
		LayoutParams params = (LayoutParams) content.getLayoutParams();
		params.bottomMargin = height;
		content.setLayoutParams(params);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	/** Collapses the footer to nothing. */
	public void hide() {
		LayoutParams params = (LayoutParams) content.getLayoutParams();
		// Zero height hides the row while it stays in the layout; show() restores it with
		// WRAP_CONTENT.
		params.height = 0;
		content.setLayoutParams(params);
	}

	public void show() {
		LayoutParams params = (LayoutParams) content.getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(params);
	}
}
