/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx.model;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    public final DJXDramaUnlockAdMode adMode;
    public final int freeSet;
    public final IDJXDramaUnlockListener listener;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode adMode, int freeSet, IDJXDramaUnlockListener listener) {
        this.adMode = adMode;
        this.freeSet = freeSet;
        this.listener = listener;
    }

    /** Episodes 1 to freeSet play; a later one stays locked until the listener's unlock flow opens it. */
    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode adMode, int freeSet, IDJXDramaUnlockListener listener) {
        return new DJXDramaDetailConfig(adMode, freeSet, listener);
    }

    /** The stand-in player shows one episode at a time: nothing to scroll. */
    public DJXDramaDetailConfig infiniteScrollEnabled(boolean enabled) {
        return this;
    }

    /** The stand-in player uses no network: no cellular toast. */
    public DJXDramaDetailConfig hideCellularToast(boolean hide) {
        return this;
    }
}
