/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.t;

import android.graphics.Rect;

/** The reader's frame. */
public interface a {
    /** The visible area of a page, in pixels. */
    Rect a();
}
