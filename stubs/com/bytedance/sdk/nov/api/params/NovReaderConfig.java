/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.params;

import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor;
import com.bytedance.sdk.nov.api.iface.INovReaderListener;
import com.bytedance.sdk.nov.api.iface.INovUnlockListener;

public class NovReaderConfig {
    public enum NovRewardAdMode {
        /** The host shows its own ad: the reader asks for it through onShowCustomAd. */
        MODE_CUSTOM
    }

    public enum NovPageTurnMode {
        TURN_LEFT_RIGHT_TRANSLATE
    }

    public enum NovEndPageCardStyle {
        STYLE_MIX
    }

    public NovRewardAdMode rewardAdMode;
    public INovUnlockListener unlockListener;
    public INovReaderListener readerListener;
    public INovLockerInterceptor lockerInterceptor;
    public NovPageTurnMode defaultPageTurnMode;
    public int defaultTextSize = 18;
    public int endPageRecSize;
    public NovEndPageCardStyle endPageCardStyle;
}
