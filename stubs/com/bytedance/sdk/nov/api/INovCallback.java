/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api;

import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;

public interface INovCallback<T> {
    void onSuccess(T data, DJXOthers others);

    void onError(DJXError error);
}
