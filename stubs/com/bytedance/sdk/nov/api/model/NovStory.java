/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.model;

/** Its fields are the keys that the plugin's reflection gives JS; total is the number of chapters. */
public class NovStory {
    public long id;
    public String title;
    public int total;
    public int categoryId;

    public NovStory(long id, String title, int total, int categoryId) {
        this.id = id;
        this.title = title;
        this.total = total;
        this.categoryId = categoryId;
    }
}
