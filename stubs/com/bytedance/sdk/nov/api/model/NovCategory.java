/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.model;

import java.util.List;

public class NovCategory {
    public int id;
    public String name;
    public List<NovCategory> children;

    public NovCategory(int id, String name, List<NovCategory> children) {
        this.id = id;
        this.name = name;
        this.children = children;
    }
}
