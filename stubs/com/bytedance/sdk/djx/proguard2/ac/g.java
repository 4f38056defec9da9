/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.ac;

import com.bytedance.sdk.djx.proguard2.z.p;

/** A page processor: the reader runs it on each page that it shows. */
public abstract class g {
    public abstract void a(p args);
}
