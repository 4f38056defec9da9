/*
 * Part of the stand-ins for the drama and novel content SDKs: where their answers come from. The
 * catalog is the JSON file named by the system property stub.content (stubs/content.json unless set);
 * it is read anew for every request. Also reads the settings file that the SDKs' init names.
 */
package com.bytedance.sdk.djx.utils;

import android.content.Context;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubContent {
    public static JSONObject catalog() throws IOException, JSONException {
        String path = System.getProperty("stub.content", "stubs/content.json");
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** The objects of one array of the catalog. */
    public static List<JSONObject> list(String key) throws IOException, JSONException {
        JSONArray array = catalog().optJSONArray(key);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    /** Page `page` (from 1) of `count` items. */
    public static <T> List<T> page(List<T> items, int page, int count) {
        long from = Math.max(0L, (page - 1L) * count);
        int start = (int) Math.min(from, items.size());
        return new ArrayList<>(items.subList(start, (int) Math.min(from + count, items.size())));
    }

    /** Null when the settings file in the app's assets reads as a JSON object, else why a start fails. */
    public static DJXError startError(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            new JSONObject(out.toString("UTF-8"));
            return null;
        } catch (Exception e) {
            return new DJXError(-1, "settings file not read: " + e);
        }
    }

    public interface Query<T> {
        T run() throws Exception;
    }

    /** Answers a request at once: its data, or the error that computing it raised. */
    public static <T> void answer(Query<T> query, BiConsumer<T, DJXOthers> onSuccess, Consumer<DJXError> onError) {
        T data;
        try {
            data = query.run();
        } catch (Exception e) {
            onError.accept(new DJXError(-1, String.valueOf(e)));
            return;
        }
        onSuccess.accept(data, null);
    }
}
