/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.m;

import com.bytedance.sdk.nov.api.widget.AbsNovLockerView;

/** The locker element for a host's own locker view. */
public class c extends com.bytedance.sdk.djx.proguard2.z.b {
    public c(AbsNovLockerView view, float height) {
        super(view, (int) height);
    }
}
