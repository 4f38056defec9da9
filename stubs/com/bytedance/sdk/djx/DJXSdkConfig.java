/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx;

public final class DJXSdkConfig {
    public final boolean debug;
    public final boolean newUser;

    private DJXSdkConfig(Builder builder) {
        debug = builder.debug;
        newUser = builder.newUser;
    }

    public static final class Builder {
        private boolean debug;
        private boolean newUser;

        public Builder debug(boolean value) {
            debug = value;
            return this;
        }

        public Builder newUser(boolean value) {
            newUser = value;
            return this;
        }

        public DJXSdkConfig build() {
            return new DJXSdkConfig(this);
        }
    }
}
