// Stand-in for the Pangle ad SDK's AdSlot (the SDK is not served here, and an ad service is not
// rebuilt): one ad request. No ad is served, so only the code id is kept (it names the slot in the
// "no ad" message).
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    private String codeId;

    private AdSlot() {
    }

    String getCodeId() {
        return codeId;
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        /** Width and height in dp; a height of 0 lets the ad choose. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType adLoadType) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
