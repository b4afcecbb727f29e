// Stand-in for the Pangle (CSJ) ads SDK class com.bytedance.sdk.openadsdk.AdSlot: the request
// description of one ad slot (only the builder members the app calls).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String codeId;
    private final int adCount;
    private final TTAdLoadType adLoadType;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.adCount = builder.adCount;
        this.adLoadType = builder.adLoadType;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public TTAdLoadType getAdLoadType() {
        return adLoadType;
    }

    public static class Builder {
        private String codeId;
        private int adCount = 1;
        private TTAdLoadType adLoadType = TTAdLoadType.UNKNOWN;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        /**
         * This setter and setExpressViewAcceptedSize below drop their width and height in this
         * stub. In the Pangle SDK, AdSlot keeps both the accepted image size and the express view
         * size as part of the ad request.
         */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            this.adLoadType = type;
            return this;
        }

        public Builder setAdCount(int count) {
            this.adCount = count;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
