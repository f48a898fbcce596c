// Stand-in for the Pangle ad SDK's TTSplashAd (the SDK is not served here, and an ad service is not
// rebuilt): a loaded open-screen ad. The stand-in never loads one; the type is what the app's
// listeners are written against.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);
}
