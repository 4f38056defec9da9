/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.t;

/** The reader client: its frame and its insets. */
public class b {
    private final a frame;
    private final com.bytedance.sdk.nov.core.reader.depend.b insets;

    public b(a frame, com.bytedance.sdk.nov.core.reader.depend.b insets) {
        this.frame = frame;
        this.insets = insets;
    }

    public a g() {
        return frame;
    }

    /** The insets, a com.bytedance.sdk.nov.core.reader.depend.b. */
    public Object n() {
        return insets;
    }
}
