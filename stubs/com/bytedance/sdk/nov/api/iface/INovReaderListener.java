/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.iface;

import android.app.Activity;
import com.bytedance.sdk.nov.api.model.NovStory;
import java.util.Map;
import kotlin.Pair;

public interface INovReaderListener {
    interface INovBackCallback {
        /** Closes the reader. */
        void onFinished();
    }

    void onEnter(Map<String, Object> map);

    void onExit(Map<String, Object> map);

    void onPageSelected(Map<String, Object> map);

    /** map holds the chosen "chapterId"; when the pair's first is true the reader opens its second instead. */
    Pair<Boolean, String> onChapterSelected(Map<String, Object> map);

    void onBookEnd(Map<String, Object> map);

    void onBackPressed(Activity context, NovStory story, INovBackCallback callback);

    boolean isDelegateBackPressed();
}
