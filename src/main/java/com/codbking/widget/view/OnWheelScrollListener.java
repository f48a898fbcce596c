package com.codbking.widget.view;

/**
 * Told when a WheelView starts moving (drag, fling or animated jump) and when it has come to rest.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
