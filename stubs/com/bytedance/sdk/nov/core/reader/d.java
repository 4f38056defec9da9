/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.nov.core.reader;

import android.util.Log;

public final class d {
    public static final class a_4 {
        /** Records that a locker was put on a page. */
        public static void b(int from, com.bytedance.sdk.djx.proguard2.t.b client) {
            Log.i("NovReader", "locker shown, from " + from);
        }
    }
}
