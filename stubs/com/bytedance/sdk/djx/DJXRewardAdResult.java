/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx;

public final class DJXRewardAdResult {
    private final boolean verify;

    public DJXRewardAdResult(boolean verify) {
        this.verify = verify;
    }

    public boolean isVerify() {
        return verify;
    }
}
