// Stand-in for the Pangle ad SDK's TTAdDislike (the SDK is not served here, and an ad service is
// not rebuilt): the "not interested" menu of a shown ad; only its callback type is used.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
