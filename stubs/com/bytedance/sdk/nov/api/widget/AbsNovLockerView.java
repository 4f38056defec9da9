/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** A host's own locker view. */
public abstract class AbsNovLockerView extends FrameLayout {
    public AbsNovLockerView(Context context) {
        super(context);
    }

    public int getRealMeasureHeight() {
        return getMeasuredHeight();
    }
}
