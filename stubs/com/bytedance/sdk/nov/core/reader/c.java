/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.nov.core.reader;

import com.bytedance.sdk.djx.proguard2.z.v;
import com.bytedance.sdk.nov.api.model.NovPage;

public final class c {
    /** True for a page that is not chapter text (none, past either end of the book). */
    public static boolean d(v page) {
        return page == null || page.page == null;
    }

    public static NovPage b(v page) {
        return page.page;
    }
}
