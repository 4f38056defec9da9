/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx;

import android.content.Context;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.utils.HostContext;
import com.bytedance.sdk.djx.utils.StubContent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;

/**
 * Content comes from the local catalog file through StubContent, not from the SDK's servers. Each
 * service request reads that file and calls its callback on the caller's thread before the request
 * method returns, where the SDK answers later.
 */
public final class DJXSdk {
    public interface StartListener {
        void onStartComplete(boolean success, String msg, DJXError error);
    }

    /** The widget factory; its detail widget is a plain stand-in of the video player. */
    public static final class Factory {
        public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
            return new DJXDramaDetailWidget(params);
        }
    }

    private static Context context;
    private static String settingFile;
    private static IDJXService service;
    private static volatile boolean started;
    private static final Factory FACTORY = new Factory();

    public static void init(Context ctx, String settingFileName, DJXSdkConfig config) {
        context = ctx;
        settingFile = settingFileName;
        HostContext.setContext(ctx);
        service = new DramaService();
    }

    /** Succeeds when the settings file named by init reads as JSON; answers at once. */
    public static void start(StartListener listener) {
        DJXError error = StubContent.startError(context, settingFile);
        started = error == null;
        listener.onStartComplete(started, started ? "started" : error.msg, error);
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static IDJXService service() {
        return service;
    }

    public static Factory factory() {
        return FACTORY;
    }

    /** The catalog's dramas; history holds the ids played in the detail widget, latest first. */
    static final class DramaService implements IDJXService {
        private static final List<Long> HISTORY = new ArrayList<>();

        static synchronized void played(long id) {
            HISTORY.remove(Long.valueOf(id));
            HISTORY.add(0, id);
        }

        static List<DJXDrama> dramas() throws Exception {
            List<DJXDrama> dramas = new ArrayList<>();
            for (JSONObject item : StubContent.list("dramas")) {
                dramas.add(new DJXDrama(item.getLong("id"), item.getString("title"),
                        item.optString("category"), item.optInt("total")));
            }
            return dramas;
        }

        @Override
        public void requestDramaCategoryList(IDJXCallback<List<String>> callback) {
            StubContent.answer(() -> {
                Set<String> categories = new LinkedHashSet<>();
                for (DJXDrama drama : dramas()) {
                    categories.add(drama.category);
                }
                return new ArrayList<>(categories);
            }, callback::onSuccess, callback::onError);
        }

        @Override
        public void requestDramaByCategory(String category, int page, int count, int order,
                                           IDJXCallback<List<DJXDrama>> callback) {
            StubContent.answer(() -> {
                List<DJXDrama> found = new ArrayList<>();
                for (DJXDrama drama : dramas()) {
                    if (drama.category.equals(category)) {
                        found.add(drama);
                    }
                }
                return StubContent.page(found, page, count);
            }, callback::onSuccess, callback::onError);
        }

        @Override
        public void requestAllDramaByRecommend(int page, int count, IDJXCallback<List<DJXDrama>> callback) {
            StubContent.answer(() -> StubContent.page(dramas(), page, count),
                    callback::onSuccess, callback::onError);
        }

        @Override
        public void requestDrama(List<Long> ids, IDJXCallback<List<DJXDrama>> callback) {
            StubContent.answer(() -> byIds(ids),
                    callback::onSuccess, callback::onError);
        }

        @Override
        public void getDramaHistory(int page, int count, IDJXCallback<List<DJXDrama>> callback) {
            StubContent.answer(() -> {
                List<Long> ids;
                synchronized (DramaService.class) {
                    ids = new ArrayList<>(HISTORY);
                }
                return StubContent.page(byIds(ids), page, count);
            }, callback::onSuccess, callback::onError);
        }

        static List<DJXDrama> byIds(List<Long> ids) throws Exception {
            List<DJXDrama> all = dramas();
            List<DJXDrama> found = new ArrayList<>();
            for (Long id : ids) {
                for (DJXDrama drama : all) {
                    if (drama.id == id) {
                        found.add(drama);
                    }
                }
            }
            return found;
        }
    }
}
