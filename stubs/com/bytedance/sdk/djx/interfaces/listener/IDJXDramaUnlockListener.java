/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import java.util.Map;

public interface IDJXDramaUnlockListener {
    enum UnlockErrorStatus {
        /** The ad failed or was not watched through. */
        AD_ERROR
    }

    interface UnlockCallback {
        void onConfirm(DJXDramaUnlockInfo info);
    }

    interface CustomAdCallback {
        void onShow(String adId);

        void onRewardVerify(DJXRewardAdResult result);

        void onError();
    }

    /** A locked episode is shown: the host confirms how to unlock it. */
    void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, Object> extra);

    /** errCode is null when the episodes were unlocked. */
    void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus errCode, Map<String, Object> extra);

    void showCustomAd(DJXDrama drama, CustomAdCallback callback);
}
