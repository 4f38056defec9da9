/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import java.util.List;

public interface IDJXService {
    interface IDJXCallback<T> {
        void onSuccess(T data, DJXOthers others);

        void onError(DJXError error);
    }

    void requestDramaCategoryList(IDJXCallback<List<String>> callback);

    /** Page "page" (from 1) of "count" dramas of the category. */
    void requestDramaByCategory(String category, int page, int count, int order, IDJXCallback<List<DJXDrama>> callback);

    void requestAllDramaByRecommend(int page, int count, IDJXCallback<List<DJXDrama>> callback);

    /** The dramas with these ids; unknown ids are left out. */
    void requestDrama(List<Long> ids, IDJXCallback<List<DJXDrama>> callback);

    /** The dramas played in the detail widget, latest first. */
    void getDramaHistory(int page, int count, IDJXCallback<List<DJXDrama>> callback);
}
