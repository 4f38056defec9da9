/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.z;

import java.util.List;

/** What a page processor is given: the reader client and the pages [previous, current, next]. */
public class p {
    private final com.bytedance.sdk.djx.proguard2.t.b client;
    private final List<v> pages;

    public p(com.bytedance.sdk.djx.proguard2.t.b client, List<v> pages) {
        this.client = client;
        this.pages = pages;
    }

    public com.bytedance.sdk.djx.proguard2.t.b a() {
        return client;
    }

    public List<v> b() {
        return pages;
    }
}
