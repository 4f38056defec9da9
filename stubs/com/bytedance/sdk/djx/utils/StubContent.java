/*
 * Part of the stand-ins for the drama and novel content SDKs: where their answers come from. The
 * catalog is the JSON file named by the system property stub.content (stubs/content.json unless set);
 * it is read anew for every request. Also reads the settings file that the SDKs' init names.
 */
package com.bytedance.sdk.djx.utils;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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

    /** The settings file from the app's assets, which must be a JSON object. */
    public static JSONObject settings(Context context, String name) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        }
    }
}
