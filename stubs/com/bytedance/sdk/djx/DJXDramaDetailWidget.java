/*
 * Stand-in for the short-drama content SDK's detail widget (com.bytedance.sdk.djx), a plain stand-in of
 * its video player: a Fragment that shows the drama's title and episode as text and runs the unlock flow.
 */
package com.bytedance.sdk.djx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the SDK's player, which plays video, this stub shows one episode as text. It never moves
 * to another episode by itself. Unlocks are kept only in this instance's set, so a new widget for
 * the same drama starts locked again after episode freeSet.
 */
public class DJXDramaDetailWidget extends Fragment implements IDJXWidget {
    private final DJXWidgetDramaDetailParams params;
    private final Set<Integer> unlocked = new HashSet<>();
    private DJXDrama drama;
    private int episode;
    private TextView screen;

    DJXDramaDetailWidget(DJXWidgetDramaDetailParams params) {
        this.params = params;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void destroy() {
        screen = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(requireContext());
        screen.setTextSize(20);
        try {
            List<DJXDrama> found = DJXSdk.DramaService.byIds(Collections.singletonList(params.id));
            drama = found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            drama = null;
        }
        if (drama == null) {
            screen.setText("短剧不存在: " + params.id);
        } else {
            show(Math.max(1, params.index));
        }
        return screen;
    }

    private void show(int index) {
        episode = index;
        DJXDramaDetailConfig config = params.config;
        if (index <= config.freeSet || unlocked.contains(index)) {
            screen.setText(drama.title + " 第" + index + "集 播放中");
            DJXSdk.DramaService.played(drama.id);
            return;
        }
        screen.setText(drama.title + " 第" + index + "集 未解锁");
        config.listener.unlockFlowStart(drama, info -> {
            if (config.adMode == DJXDramaUnlockAdMode.MODE_SPECIFIC && info.method == DJXDramaUnlockMethod.METHOD_AD) {
                config.listener.showCustomAd(drama, new AdCallback(index, info));
            }
        }, null);
    }

    /** The host's ad reports here, from any thread; the player acts on the main thread. */
    private final class AdCallback implements IDJXDramaUnlockListener.CustomAdCallback {
        private final int index;
        private final DJXDramaUnlockInfo info;

        AdCallback(int index, DJXDramaUnlockInfo info) {
            this.index = index;
            this.info = info;
        }

        @Override
        public void onShow(String adId) {
        }

        @Override
        public void onRewardVerify(DJXRewardAdResult result) {
            if (!result.isVerify()) {
                onError();
                return;
            }
            onMain(() -> {
                for (int i = 0; i < info.lockSet; i++) {
                    unlocked.add(index + i);
                }
                params.config.listener.unlockFlowEnd(drama, null, null);
                if (screen != null && episode == index) {
                    show(index);
                }
            });
        }

        @Override
        public void onError() {
            onMain(() -> params.config.listener.unlockFlowEnd(drama, IDJXDramaUnlockListener.UnlockErrorStatus.AD_ERROR, null));
        }
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
