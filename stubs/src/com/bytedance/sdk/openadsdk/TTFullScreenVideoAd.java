// Stand-in for the Pangle ad SDK's TTFullScreenVideoAd (the SDK is not served here, and an ad
// service is not rebuilt): a loaded full-screen video. The stand-in never loads one; the type is
// what the app's listeners are written against.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showFullScreenVideoAd(Activity activity);
}
