/*
 * Callback receiving the PingerItem list once a reachability check completes.
 */
package com.telrirex.uuspeed.utils;

import java.util.List;

public interface OnReachableCompleteListener {
    public void onReachableCheckComplete(List<UUReachableUtils.PingerItem> list);
}
