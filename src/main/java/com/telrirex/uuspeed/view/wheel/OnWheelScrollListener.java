package com.telrirex.uuspeed.view.wheel;

/**
 * Told when a wheel starts moving (drag, fling or animated move to an item) and when it has come
 * to rest.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
