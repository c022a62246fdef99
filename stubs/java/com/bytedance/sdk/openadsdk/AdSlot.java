// Stand-in for the bytedance (Pangle/CSJ) ad SDK com.bytedance.sdk.openadsdk, which is not served; no ad is ever shown.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /**
     * These setters store nothing and build() gives an empty slot; in the SDK the slot carries the
     * code id, size and load type to the ad request.
     */
    public static class Builder {

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
