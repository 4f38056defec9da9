/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.params;

import com.bytedance.sdk.nov.api.model.NovStory;

public class NovWidgetReaderParams {
    public final NovStory story;
    public final NovReaderConfig config;

    public NovWidgetReaderParams(NovStory story, NovReaderConfig config) {
        this.story = story;
        this.config = config;
    }
}
