// Stand-in for the Pangle (CSJ) ads SDK class com.bytedance.sdk.openadsdk.TTAdConfig: the settings
// TTAdSdk.init takes (app id, app name, debug flag, privacy controller).
package com.bytedance.sdk.openadsdk;

/**
 * The builder's fields start as null, false and null, and build copies them into an immutable
 * config without checking any of them; only TTAdSdk.init rejects a missing or empty app id.
 */
public class TTAdConfig {
    private final String appId;
    private final String appName;
    private final boolean debug;
    private final TTCustomController customController;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.debug = builder.debug;
        this.customController = builder.customController;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isDebug() {
        return debug;
    }

    public TTCustomController getCustomController() {
        return customController;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private TTCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            this.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
