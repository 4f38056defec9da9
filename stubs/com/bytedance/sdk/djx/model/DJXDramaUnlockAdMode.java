/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    /** The host shows its own ad: the widget asks for it through showCustomAd. */
    MODE_SPECIFIC
}
