/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.model;

public class NovPage {
    /** The chapter's number, from "1". */
    public final String chapterId;
    /** The page within the chapter, from 0. */
    public final int pageIndex;

    public NovPage(String chapterId, int pageIndex) {
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
    }
}
