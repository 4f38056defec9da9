/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api;

import android.content.Context;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.utils.HostContext;
import com.bytedance.sdk.djx.utils.StubContent;
import com.bytedance.sdk.nov.api.model.NovCategory;
import com.bytedance.sdk.nov.api.model.NovStory;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;
import com.bytedance.sdk.nov.core.reader.NovReaderActivity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Like the drama stub, this novel stub serves the local catalog file through StubContent instead
 * of the SDK's servers. Every Service request calls its callback on the caller's thread before
 * returning, and openReader starts the stub reader activity on the context that init kept.
 */
public final class NovSdk {
    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message, DJXError error);
    }

    public static final class Factory {
        /** Starts the reader (a plain stand-in of the text renderer) from the host context. */
        public void openReader(NovWidgetReaderParams params) {
            NovReaderActivity.open(HostContext.getContext(), params);
        }
    }

    private static Context context;
    private static String settingFile;
    private static Service service;
    private static final Factory FACTORY = new Factory();

    public static void init(Context ctx, String settingFileName, NovSdkConfig config) {
        context = ctx;
        settingFile = settingFileName;
        HostContext.setContext(ctx);
        service = new Service();
    }

    /** Succeeds when the settings file named by init reads as JSON; answers at once. */
    public static void start(StartListener listener) {
        DJXError error = StubContent.startError(context, settingFile);
        listener.onStartComplete(error == null, error == null ? "started" : error.msg, error);
    }

    public static Service service() {
        return service;
    }

    public static Factory factory() {
        return context == null ? null : FACTORY;
    }

    /** The catalog's novel categories and novels; pages count from 1. */
    public static final class Service {
        public void requestCategoryList(INovCallback<List<NovCategory>> callback) {
            StubContent.answer(() -> categories(StubContent.catalog().optJSONArray("novelCategories")),
                    callback::onSuccess, callback::onError);
        }

        /** The novels of that category or of any category under it. */
        public void requestStoryByCategory(int categoryId, int order, int page, int count, INovCallback<List<NovStory>> callback) {
            StubContent.answer(() -> {
                Set<Integer> ids = new HashSet<>();
                collect(categories(StubContent.catalog().optJSONArray("novelCategories")), categoryId, false, ids);
                List<NovStory> found = new ArrayList<>();
                for (NovStory story : stories()) {
                    if (ids.contains(story.categoryId)) {
                        found.add(story);
                    }
                }
                return StubContent.page(found, page, count);
            }, callback::onSuccess, callback::onError);
        }

        public void requestStoryFeed(int feedType, int page, int count, INovCallback<List<NovStory>> callback) {
            StubContent.answer(() -> StubContent.page(stories(), page, count),
                    callback::onSuccess, callback::onError);
        }

        /** The novels with these ids; unknown ids are left out. */
        public void requestStoryByIds(List<Integer> ids, int page, int count, INovCallback<List<NovStory>> callback) {
            StubContent.answer(() -> {
                List<NovStory> found = new ArrayList<>();
                for (Integer id : ids) {
                    for (NovStory story : stories()) {
                        if (story.id == id) {
                            found.add(story);
                        }
                    }
                }
                return StubContent.page(found, page, count);
            }, callback::onSuccess, callback::onError);
        }

        private static List<NovCategory> categories(JSONArray array) throws Exception {
            List<NovCategory> categories = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                categories.add(new NovCategory(item.getInt("id"), item.getString("name"),
                        categories(item.optJSONArray("children"))));
            }
            return categories;
        }

        private static void collect(List<NovCategory> categories, int categoryId, boolean under, Set<Integer> ids) {
            for (NovCategory category : categories) {
                boolean in = under || category.id == categoryId;
                if (in) {
                    ids.add(category.id);
                }
                collect(category.children, categoryId, in, ids);
            }
        }

        private static List<NovStory> stories() throws Exception {
            List<NovStory> stories = new ArrayList<>();
            for (JSONObject item : StubContent.list("novels")) {
                JSONArray chapters = item.optJSONArray("chapters");
                stories.add(new NovStory(item.getLong("id"), item.getString("title"),
                        chapters == null ? 0 : chapters.length(), item.optInt("categoryId")));
            }
            return stories;
        }
    }
}
