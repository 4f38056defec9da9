/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.nov.core.reader.depend;

/** The reader's insets. */
public interface b {
    /** The height, in pixels, kept free at the bottom of the visible area. */
    int a();
}
