/*
 * Stand-in for the content SDKs' host context holder: the context that DJXSdk.init or NovSdk.init kept.
 */
package com.bytedance.sdk.djx.utils;

import android.content.Context;

public final class HostContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context host) {
        context = host;
    }
}
