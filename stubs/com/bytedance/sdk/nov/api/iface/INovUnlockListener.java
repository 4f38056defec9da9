/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.model.NovPage;
import com.bytedance.sdk.nov.api.model.NovStory;

public interface INovUnlockListener {
    enum UnlockErrorStatus {
        AD_ERROR
    }

    /** Handed to onShowCustomAd; the plugin calls none of its members. */
    interface CustomAdCallback {
    }

    void onUnlockStart(NovStory storyInfo, NovPage pageInfo);

    void onUnlockEnd(boolean isSuccess, UnlockErrorStatus status, NovStory storyInfo, NovPage pageInfo);

    void onShowCustomAd(CustomAdCallback callback);
}
