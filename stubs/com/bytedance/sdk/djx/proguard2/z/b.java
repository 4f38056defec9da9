/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.z;

import android.view.View;

/** An element drawn over a page: its view and height, placed by a(left, top, width). */
public abstract class b {
    public final View view;
    public final int height;
    public int left;
    public int top;
    public int width;

    protected b(View view, int height) {
        this.view = view;
        this.height = height;
    }

    public void a(int left, int top, int width) {
        this.left = left;
        this.top = top;
        this.width = width;
    }
}
