/*
 * A ListView that adds a pull-down header for refreshing and a pull-up footer for loading more.
 * onTouchEvent turns the finger's raw Y movement, divided by OFFSET_RATIO, into the header's
 * visible height at the top of the list or the footer's bottom margin at the bottom. On release it
 * decides whether to start a refresh or load, then starts a Scroller animation that computeScroll
 * replays onto the header or footer, chosen by scrollTarget. The view registers itself as its own
 * scroll listener, forwards each callback to the caller's listener and caches totalItemCount for
 * the bottom-edge checks. After an IXListViewListener callback, callers must call stopRefresh or
 * stopLoadMore to return to idle.
 */
package com.telrirex.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.telrirex.speed.R;
import com.telrirex.uuspeed.utils.TextUtils;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	private final static int STATE_IDLE = 0;
	private final static int STATE_ACTIVE = 1;
	private final static int SCROLL_DURATION = 400;
	private final static int PULL_LOAD_THRESHOLD = 50;
	/**
	 * Drag distance is divided by this ratio, so a 90 px finger move changes the header height or
	 * footer margin by 50 px. A release only loads more when the footer margin exceeds
	 * PULL_LOAD_THRESHOLD.
	 */
	private final static float OFFSET_RATIO = 1.8f;

	public interface IXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}

	public interface OnHeaderScrollListener extends OnScrollListener {
		public void onHeaderScrolled(View header);
	}

	/**
	 * -1 means no Y has been recorded for the current gesture; onTouchEvent resets it to -1 when a
	 * gesture ends.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private OnScrollListener scrollListener;
	private IXListViewListener xListViewListener;

	/**
	 * Cached from onScroll. It is compared with getLastVisiblePosition, so it counts the header
	 * and footer rows as well as adapter items.
	 */
	private int totalItemCount;
	private boolean footerAdded = false;
	private boolean pullRefreshEnable = true;
	private boolean refreshing = false;
	private boolean pullLoadEnable = true;
	private boolean autoLoadEnable = false;
	private boolean loading = false;
	// 0 scrolls the header back, 1 scrolls the footer back
	private int scrollTarget;

	private XListViewHeader header;
	private XListViewFooter footer;
	private LinearLayout footerContainer;
	int headerHeight;
	RelativeLayout headerContent;
	private TextView headerHintTime;
	private TextView headerTimeText;
	private long refreshTime = System.currentTimeMillis();

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Goes through super because the overridden setOnScrollListener only stores the caller's
		// listener; without this line the list would never deliver scroll callbacks to this view.
		super.setOnScrollListener(this);

		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(R.id.header_content);
		headerHintTime = (TextView) header.findViewById(R.id.header_hint_time);
		headerTimeText=(TextView)header.findViewById(R.id.header_time_txt);
		addHeaderView(header);
		footer = new XListViewFooter(context);
		footerContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		params.gravity=android.view.Gravity.CENTER;
		footerContainer.addView(footer,params);
		ViewTreeObserver observer = header.getViewTreeObserver();
		if (observer != null) {
			observer.addOnGlobalLayoutListener(new HeaderLayoutListener(this));
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added on the first setAdapter call only, so swapping adapters later does
		// not stack a second footer.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerContainer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!pullLoadEnable) {
			footer.setBottomMargin(0);
			footer.hide();
			// A negative bottom padding equal to the footer's height collapses it out of view.
			footer.setPadding(0, 0, 0, footer.getHeight() * -1);
			footer.setOnClickListener(null);
		} else {
			loading = false;
			footer.setPadding(0, 0, 0, 0);
			footer.show();
			footer.setState(0);
			footer.setOnClickListener(new FooterClickListener(this));
		}
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	public void stopRefresh() {
		headerTimeText.setVisibility(View.VISIBLE);
		headerHintTime.setVisibility(View.VISIBLE);
		if (refreshing == true) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loading == true) {
			loading = false;
			footer.setState(0);
		}
	}

	public void setRefreshTime(long time) {
		Logger.d("PushRefreshList set Time:"+time+" "+refreshTime);
		refreshTime = time;
		
	}

	public void setXListViewListener(IXListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * Unlike the release path in onTouchEvent, this does not check whether a refresh is already
	 * running. It opens the header to headerHeight and always sets refreshing and header state 2
	 * before notifying.
	 */
	public void startRefresh() {
		header.setVisibleHeight(headerHeight);
		if (pullRefreshEnable == true && refreshing == false) {
			if (header.getVisibleHeight() > headerHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		refreshing = true;
		header.setState(2);
		invokeOnRefresh();
	}
	
	private void notifyHeaderScrolled() {
		if (scrollListener instanceof OnHeaderScrollListener) {
			((OnHeaderScrollListener) scrollListener).onHeaderScrolled(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Delta may be negative, which shrinks the header while the user pushes back up.
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (pullRefreshEnable && refreshing == false) {
			if (header.getVisibleHeight() > headerHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		// Keeps the list pinned at its first row while the header grows, so the drag resizes the
		// header instead of scrolling the items.
		setSelection(0);
	}

	/**
	 * Animates the header to its resting height. Example: while refreshing, with height 200 and
	 * headerHeight 120, it scrolls by -80 and stops at 120. When not refreshing it always returns
	 * to 0. A header already at or below headerHeight during a refresh is left in place.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		if (height == 0) {
			return;
		}
		if (refreshing == true && height <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing == true && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = STATE_IDLE;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterMargin(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		// Once loading has started the footer state is frozen, and only the margin keeps following
		// the finger.
		if (pullLoadEnable && loading == false) {
			if (height > PULL_LOAD_THRESHOLD) {
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(height);
	}

	/**
	 * Only a positive margin is animated back to 0; scrollTarget tells computeScroll to apply the
	 * values to the footer.
	 */
	private void resetFooterMargin() {
		int margin = footer.getBottomMargin();
		if (margin > 0) {
			scrollTarget = STATE_ACTIVE;
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	final void startLoadMore() {
		if (loading) {
			return;
		}
		loading = true;
		footer.setState(2);
		invokeOnLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The elapsed milliseconds since refreshTime are formatted into the header hint on every
		// touch event, so the text is current whenever the header is pulled into view.
		long seconds=(System.currentTimeMillis()-refreshTime);
		String time=TextUtils.getTimeString(seconds)+"\u524d)";
		headerHintTime.setText(time);
		
		// Seeds lastY when the first event seen is not ACTION_DOWN, which keeps the first MOVE
		// delta from being measured against -1.
		if (lastY == -1) {
			lastY = event.getRawY();
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float delta = event.getRawY() - lastY;
				lastY = event.getRawY();
				// The header branch wins when both apply. The header changes when the top row is
				// showing and it is either already open or the finger moves down.
				if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || delta > 0)) {
					updateHeaderHeight(delta / OFFSET_RATIO);
					notifyHeaderScrolled();
				} else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || delta < 0)) {
					// Moving up gives a negative delta, so it is negated to grow the margin; a 90
					// px upward move adds 50 px.
					updateFooterMargin(-delta / OFFSET_RATIO);
				}
				break;
			// UP, CANCEL and every other action end the gesture and decide between refreshing,
			// loading or simply animating back.
			default:
				lastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// Releasing beyond headerHeight starts a refresh; resetHeaderHeight then
					// settles the header at headerHeight instead of 0.
					if (pullRefreshEnable && header.getVisibleHeight() > headerHeight) {
						refreshing = true;
						header.setState(2);
						invokeOnRefresh();
					}
					resetHeaderHeight();
				} else if (getLastVisiblePosition() == totalItemCount - 1) {
					if (pullLoadEnable && footer.getBottomMargin() > PULL_LOAD_THRESHOLD) {
						startLoadMore();
					}
					resetFooterMargin();
				}
				break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current Y to the target chosen by scrollTarget.
		// postInvalidate requests the next frame until the scroll finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == STATE_IDLE) {
				header.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyHeaderScrolled();
		}
		
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stores the listener; the list still reports to this view, which forwards each
		// callback.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// Auto-loading fires when scrolling stops with the final row showing. getCount includes
		// the header and footer, so that final row is the footer.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (autoLoadEnable) {
				if (getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		XListView.this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void invokeOnRefresh() {
		headerHintTime.setVisibility(View.GONE);
		headerTimeText.setVisibility(View.GONE);
		// With pull refresh disabled, startRefresh still changes the header state but the listener
		// is not told.
		if (pullRefreshEnable && xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}

	private void invokeOnLoadMore() {
		if (pullLoadEnable && xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

}
