/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx.model;

/** Its fields are the keys that the plugin's reflection gives JS. */
public class DJXDrama {
    public long id;
    public String title;
    public String category;
    public int total;

    public DJXDrama(long id, String title, String category, int total) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.total = total;
    }
}
