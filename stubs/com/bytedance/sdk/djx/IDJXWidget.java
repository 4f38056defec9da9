/*
 * Stand-in for the short-drama content SDK (com.bytedance.sdk.djx), which no registry serves: only the
 * members that this plugin calls.
 */
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    void destroy();
}
