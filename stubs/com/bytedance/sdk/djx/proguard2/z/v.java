/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.z;

import com.bytedance.sdk.nov.api.model.NovPage;
import java.util.ArrayList;
import java.util.List;

/** One page of the reader: its place in the book, its text and the elements drawn over it. */
public class v {
    public final NovPage page;
    public final String text;
    private final List<b> elements = new ArrayList<>();

    public v(NovPage page, String text) {
        this.page = page;
        this.text = text;
    }

    public List<b> g() {
        return elements;
    }
}
