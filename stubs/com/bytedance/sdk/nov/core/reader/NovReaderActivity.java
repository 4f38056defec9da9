/*
 * Stand-in for the novel content SDK's reader (com.bytedance.sdk.nov), a plain stand-in of its text
 * renderer: it pages each chapter's text from the catalog in fixed-size pages, runs its page processors on
 * each page it shows and calls the listeners of NovReaderConfig. Its public methods are the reader's actions.
 */
package com.bytedance.sdk.nov.core.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bytedance.sdk.djx.proguard2.ac.g;
import com.bytedance.sdk.djx.proguard2.z.p;
import com.bytedance.sdk.djx.proguard2.z.v;
import com.bytedance.sdk.djx.utils.StubContent;
import com.bytedance.sdk.nov.api.iface.INovReaderListener;
import com.bytedance.sdk.nov.api.iface.INovUnlockListener;
import com.bytedance.sdk.nov.api.model.NovPage;
import com.bytedance.sdk.nov.api.params.NovReaderConfig;
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams;
import com.dragon.reader.lib.util.f;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * open hands its params to the next created instance through a static field that onCreate reads,
 * so open must run before the activity starts. Each show call records the chapter and page, gives
 * every processor the page before, the page shown and the page after, tells the listener, then
 * redraws the text and any elements placed on the page, each wired to clickLocker. nextPage and
 * clickLocker act from the position that show last recorded, and info reports that position to the
 * listener.
 */
public class NovReaderActivity extends Activity {
    /** Characters on one page. */
    public static final int PAGE_CHARS = 20;
    private static final int FROM_READER = 1;
    private static NovWidgetReaderParams opening;

    private NovWidgetReaderParams params;
    private final List<List<String>> chapters = new ArrayList<>();
    private final List<g> processors = new ArrayList<>();
    private final List<View> drawn = new ArrayList<>();
    private com.bytedance.sdk.djx.proguard2.t.b client;
    private FrameLayout root;
    private TextView text;
    private TextView footer;
    private v current;
    private int chapter = 1;
    private int page;

    public static void open(Context context, NovWidgetReaderParams params) {
        opening = params;
        context.startActivity(new Intent(context, NovReaderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = opening;
        try {
            for (JSONObject novel : StubContent.list("novels")) {
                JSONArray texts = novel.optJSONArray("chapters");
                for (int i = 0; novel.getLong("id") == params.story.id && texts != null && i < texts.length(); i++) {
                    chapters.add(paginate(texts.getString(i)));
                }
            }
        } catch (Exception e) {
            chapters.clear();
        }
        if (chapters.isEmpty()) {
            chapters.add(paginate(""));
        }
        processors.add(new com.bytedance.sdk.djx.proguard2.l.a(params.config.lockerInterceptor, null, FROM_READER));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int footerHeight = f.a(this, 24f);
        client = new com.bytedance.sdk.djx.proguard2.t.b(
                () -> new Rect(0, 0, metrics.widthPixels, metrics.heightPixels), () -> footerHeight);
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(250, 245, 230));
        text = new TextView(this);
        text.setTextColor(Color.BLACK);
        text.setTextSize(params.config.defaultTextSize);
        text.setPadding(0, 0, 0, footerHeight);
        text.setOnClickListener(view -> nextPage());
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        footer = new TextView(this);
        footer.setTextColor(Color.DKGRAY);
        footer.setGravity(Gravity.CENTER);
        root.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        setContentView(root);

        listener().onEnter(info());
        show(1, 0);
    }

    private static List<String> paginate(String chapterText) {
        List<String> pages = new ArrayList<>();
        for (int from = 0; from < chapterText.length(); from += PAGE_CHARS) {
            pages.add(chapterText.substring(from, Math.min(from + PAGE_CHARS, chapterText.length())));
        }
        if (pages.isEmpty()) {
            pages.add("");
        }
        return pages;
    }

    /** The page at chapter ch (from 1), index pi (from 0), running over into the chapter before or after. */
    private v at(int ch, int pi) {
        if (ch < 1 || ch > chapters.size()) {
            return null;
        }
        if (pi < 0) {
            return ch > 1 ? at(ch - 1, chapters.get(ch - 2).size() - 1) : null;
        }
        if (pi >= chapters.get(ch - 1).size()) {
            return at(ch + 1, 0);
        }
        return new v(new NovPage(String.valueOf(ch), pi), chapters.get(ch - 1).get(pi));
    }

    private void show(int ch, int pi) {
        chapter = ch;
        page = pi;
        current = at(ch, pi);
        p args = new p(client, Arrays.asList(at(ch, pi - 1), current, at(ch, pi + 1)));
        for (g processor : processors) {
            processor.a(args);
        }
        listener().onPageSelected(info());

        for (View view : drawn) {
            root.removeView(view);
        }
        drawn.clear();
        text.setText(locked() ? "" : current.text);
        for (com.bytedance.sdk.djx.proguard2.z.b element : current.g()) {
            FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(element.width, element.height);
            place.leftMargin = element.left;
            place.topMargin = element.top;
            element.view.setOnClickListener(view -> clickLocker());
            root.addView(element.view, place);
            drawn.add(element.view);
        }
        footer.setText("第" + ch + "章 " + (pi + 1) + "/" + chapters.get(ch - 1).size());
    }

    /** True while the page shown carries a locker. */
    public boolean locked() {
        return !current.g().isEmpty();
    }

    /** The text of the page shown: empty under a locker. */
    public CharSequence shownText() {
        return text.getText();
    }

    /** Turns the page; a locker cannot be turned past, and past the last page the book ends. */
    public void nextPage() {
        if (locked()) {
            return;
        }
        v next = at(chapter, page + 1);
        if (next == null) {
            listener().onBookEnd(info());
        } else {
            show(Integer.parseInt(next.page.chapterId), next.page.pageIndex);
        }
    }

    /** Opens a chapter from the table of contents, or the chapter that the listener names instead. */
    public void selectChapter(String chapterId) {
        Map<String, Object> map = new HashMap<>();
        map.put("chapterId", chapterId);
        Pair<Boolean, String> answer = listener().onChapterSelected(map);
        String target = answer != null && answer.getFirst() ? answer.getSecond() : chapterId;
        int ch;
        try {
            ch = Integer.parseInt(target);
        } catch (NumberFormatException e) {
            return;
        }
        if (ch >= 1 && ch <= chapters.size()) {
            show(ch, 0);
        }
    }

    /** Acting on the locker starts the chapter's unlock. */
    public void clickLocker() {
        if (!locked()) {
            return;
        }
        INovUnlockListener unlock = params.config.unlockListener;
        unlock.onUnlockStart(params.story, current.page);
        if (params.config.rewardAdMode == NovReaderConfig.NovRewardAdMode.MODE_CUSTOM) {
            unlock.onShowCustomAd(new INovUnlockListener.CustomAdCallback() {
            });
        }
    }

    /** Back: the listener's when it takes it over, else the reader closes. */
    public void back() {
        if (listener().isDelegateBackPressed()) {
            listener().onBackPressed(this, params.story, this::finish);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void finish() {
        if (!isFinishing()) {
            listener().onExit(info());
        }
        super.finish();
    }

    private INovReaderListener listener() {
        return params.config.readerListener;
    }

    private Map<String, Object> info() {
        Map<String, Object> map = new HashMap<>();
        map.put("storyId", params.story.id);
        map.put("chapterId", String.valueOf(chapter));
        map.put("pageIndex", page);
        return map;
    }
}
