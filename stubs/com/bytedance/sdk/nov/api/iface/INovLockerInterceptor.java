/*
 * Stand-in for the novel content SDK (com.bytedance.sdk.nov), which no registry serves: only the members
 * that this plugin calls.
 */
package com.bytedance.sdk.nov.api.iface;

import com.bytedance.sdk.nov.api.model.NovPage;

public interface INovLockerInterceptor {
    /** True puts the locker on that page. */
    boolean onInterceptPage(NovPage page);
}
