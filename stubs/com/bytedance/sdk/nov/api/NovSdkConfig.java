/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api;

public final class NovSdkConfig {
    public final boolean debug;
    public final boolean newUser;

    private NovSdkConfig(Builder builder) {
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

        public NovSdkConfig build() {
            return new NovSdkConfig(this);
        }
    }
}
