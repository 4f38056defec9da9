/*
 * Stand-in for an internal of the novel SDK's reader, named by the page processor
 * src/main/java/com/bytedance/sdk/djx/proguard2/l/a.kt: only the members that it calls.
 */
package com.bytedance.sdk.djx.proguard2.m;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import com.dragon.reader.lib.util.f;

/** The reader's own locker element: a button, 400dp high, that starts the chapter's unlock. */
public class e extends com.bytedance.sdk.djx.proguard2.z.b {
    public e(Context context) {
        super(button(context), f.a(context, 400f));
    }

    private static Button button(Context context) {
        Button button = new Button(context);
        button.setText("看广告解锁本章");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(230, 81, 0));
        return button;
    }
}
