/*
 * Builds the pull-to-refresh header in code. An outer container starts at zero height, and
 * setVisibleHeight grows or shrinks it. It holds a fixed 60dp content block with a centred column
 * of texts and, to the left of that column, an arrow and a spinner in the same spot. setState
 * changes the arrow direction, the hint text, and which of the arrow and spinner is visible. It
 * skips any call that repeats the current state.
 */
package com.telrirex.pulltorefresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrirex.speed.R;

/**
 * The pull-down header of an XListView: a strip whose visible height follows the pull, showing at
 * its bottom the header content (R.id.header_content): an arrow or, while refreshing, a spinner,
 * the hint for the state, and "(上次更新:" (R.id.header_time_txt) with the time since the last
 * refresh (R.id.header_hint_time, which XListView fills).
 */
public class XListViewHeader extends LinearLayout {

	/**
	 * Plain ints; any value other than STATE_READY and STATE_REFRESHING shows the same arrow and
	 * hint as STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private final LinearLayout container;
	private final TextView arrowView;
	private final ProgressBar progressBar;
	private final TextView hintView;
	/**
	 * Starts at -1, which matches no state, so the early return in setState does not skip the
	 * constructor's first call.
	 */
	private int state = -1;

	public XListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int contentHeight = dp(60);

		container = new LinearLayout(context);
		container.setGravity(Gravity.BOTTOM);
		// Zero height keeps the header hidden until setVisibleHeight grows it; the container's
		// bottom gravity keeps the content aligned to its bottom edge.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		RelativeLayout content = new RelativeLayout(context);
		content.setId(R.id.header_content);
		container.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));

		LinearLayout texts = new LinearLayout(context);
		// A generated id lets the LEFT_OF rule below place the arrow and spinner beside this
		// column.
		texts.setId(View.generateViewId());
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(texts, textsParams);

		hintView = text(context, 14);
		texts.addView(hintView);
		LinearLayout timeRow = new LinearLayout(context);
		TextView timeText = text(context, 12);
		timeText.setId(R.id.header_time_txt);
		timeText.setText("(上次更新:");
		timeRow.addView(timeText);
		TextView hintTime = text(context, 12);
		hintTime.setId(R.id.header_hint_time);
		timeRow.addView(hintTime);
		texts.addView(timeRow);

		RelativeLayout.LayoutParams sideParams = new RelativeLayout.LayoutParams(dp(30), dp(30));
		sideParams.addRule(RelativeLayout.LEFT_OF, texts.getId());
		sideParams.addRule(RelativeLayout.CENTER_VERTICAL);
		sideParams.rightMargin = dp(16);
		arrowView = text(context, 22);
		arrowView.setGravity(Gravity.CENTER);
		content.addView(arrowView, sideParams);
		progressBar = new ProgressBar(context);
		// A copy of the arrow's params, so the spinner sits in exactly the arrow's spot; setState
		// shows only one of the two.
		content.addView(progressBar, new RelativeLayout.LayoutParams(sideParams));

		setState(STATE_NORMAL);
	}

	private TextView text(Context context, int sp) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		textView.setTextColor(Color.GRAY);
		return textView;
	}

	private int dp(int dp) {
		// Truncates: dp(30) at density 2.625 is 78.75, which gives 78 pixels.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	/** STATE_NORMAL: pull to refresh; STATE_READY: release to refresh; STATE_REFRESHING. */
	public void setState(int state) {
		// A repeated call with the current state changes no view.
		if (state == this.state) {
			return;
		}
		this.state = state;
		arrowView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		arrowView.setText(state == STATE_READY ? "\u2191" : "\u2193");
		hintView.setText(state == STATE_READY ? "松开刷新数据" : state == STATE_REFRESHING ? "正在刷新..." : "下拉刷新");
	}

	public void setVisibleHeight(int height) {
		LayoutParams params = (LayoutParams) container.getLayoutParams();
		// Clamping to zero means a negative input can never become a special layout value, such as
		// -1 (MATCH_PARENT) or -2 (WRAP_CONTENT).
		params.height = Math.max(0, height);
		container.setLayoutParams(params);
	}

	public int getVisibleHeight() {
		// The height last set in the layout params (0 at first), not a measured height.
		return container.getLayoutParams().height;
	}
}
