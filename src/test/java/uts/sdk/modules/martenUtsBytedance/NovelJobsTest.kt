/*
 * Checks the plugin's novel jobs under Robolectric, from a cleared process per test: the category
 * tree, paged lists, details and the reader. openReader starts the SDKs, opens a novel through the
 * plugin and builds the NovReaderActivity from the recorded intent. The reader tests then turn
 * pages and choose chapters to check the lock map, the locker button on the fifth page of a locked
 * chapter, and back and exit through the reader listener. printed captures what an action writes
 * to System.out.
 */
package uts.sdk.modules.martenUtsBytedance

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.bytedance.sdk.nov.api.model.NovPage
import com.bytedance.sdk.nov.core.reader.NovReaderActivity
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NovelJobsTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        host = freshProcess()
    }

    /** Opens the reader as the plugin does and builds the started Activity as Android would. */
    private fun openReader(storyId: Long): NovReaderActivity {
        // This starts the SDKs itself, so the tests that use it skip start.
        start()
        assertEquals(0, resolved(openNovelReader(storyId)).getInt("code"))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(NovReaderActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(NovReaderActivity::class.java, intent).setup().get()
    }

    /**
     * System.out is swapped for a UTF-8 buffer and restored in finally, even when the action
     * throws.
     */
    private fun printed(action: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true, "UTF-8"))
        try {
            action()
        } finally {
            System.setOut(out)
        }
        return buffer.toString("UTF-8")
    }

    @Test
    fun categoriesAreRecommendThenTheCatalogTree() {
        start()
        val data = resolved(getNovelCategories()).getJSONObject("data")
        val categories = data.getJSONArray("categories")
        assertEquals(0, categories.getJSONObject(0).getInt("id"))
        assertEquals("推荐", categories.getJSONObject(0).getString("name"))
        val male = categories.getJSONObject(1)
        assertEquals("男频", male.getString("name"))
        assertEquals(listOf(101, 102), (0..1).map { male.getJSONArray("children").getJSONObject(it).getInt("id") })
        assertEquals(3, data.getInt("total"))
    }

    @Test
    fun novelsOfACategoryIncludeItsChildrenAndArePaged() {
        start()
        // A parent category includes its children's novels: 1 gives 2001 and 2002, and child 202
        // alone gives 2004. Category 2, paged one at a time, gives its first title and then 2004,
        // and 0 gives all four.
        assertEquals(listOf(2001, 2002), pageOf(resolved(getNovelListByCategory(1, 1, 10)), "id"))
        assertEquals(listOf(2004), pageOf(resolved(getNovelListByCategory(202, 1, 10)), "id"))
        val first = resolved(getNovelListByCategory(2, 1, 1))
        assertEquals(listOf("春山可望"), pageOf(first, "title"))
        assertTrue(first.getJSONObject("data").getBoolean("hasMore"))
        val second = resolved(getNovelListByCategory(2, 2, 1))
        assertEquals(listOf(2004), pageOf(second, "id"))
        assertEquals(listOf(2001, 2002, 2003, 2004), pageOf(resolved(getNovelListByCategory(0, 1, 10)), "id"))
    }

    @Test
    fun novelListArgumentsOutsideTheirRangesGiveMinus700() {
        start()
        // Same bounds as the drama lists; the recommend feed reports count 0 as -700 in a resolved
        // answer.
        assertEquals(-700, rejected(getNovelListByCategory(1, 0, 10)).getInt("code"))
        assertEquals(-700, rejected(getNovelListByCategory(1, 1, 51)).getInt("code"))
        assertEquals(-700, resolved(getRecommendNovels(1, 0)).getInt("code"))
    }

    @Test
    fun recommendedNovelsArePaged() {
        start()
        // Four novels: page 1 of size 3 gives 2001 to 2003 with more left, and page 2 gives only
        // 2004.
        val first = resolved(getRecommendNovels(1, 3))
        assertEquals(listOf(2001, 2002, 2003), pageOf(first, "id"))
        assertTrue(first.getJSONObject("data").getBoolean("hasMore"))
        val second = resolved(getRecommendNovels(2, 3))
        assertEquals(listOf(2004), pageOf(second, "id"))
        assertFalse(second.getJSONObject("data").getBoolean("hasMore"))
    }

    @Test
    fun novelDetailGivesTitleAndChapterCount() {
        // Before start, the detail resolves with -600.
        assertEquals(-600, resolved(getNovelDetail(2001)).getInt("code"))
        start()
        val novel = resolved(getNovelDetail(2001)).getJSONObject("data")
        assertEquals("青云剑歌", novel.getString("title"))
        assertEquals(3, novel.getInt("chapterCount"))
        assertEquals(101, novel.getInt("categoryId"))
        assertEquals(-700, resolved(getNovelDetail(0)).getInt("code"))
        val unknown = resolved(getNovelDetail(9999))
        assertEquals(-700, unknown.getInt("code"))
        assertEquals("未找到该小说", unknown.getString("msg"))
    }

    @Test
    fun readerOpensOnTheNovelWithItsLockMap() {
        val reader = openReader(2001)
        assertEquals("青云剑歌", MartenBytedance.currentReadingNovel!!.title)
        // Lock states are keyed by chapter number as a string: chapter 1 is free, 2 and 3 are
        // locked.
        assertEquals(mapOf("1" to false, "2" to true, "3" to true), MartenBytedance.novelLockMap)
        assertEquals("第1章 山门。少年林川背着一把旧木剑，沿", reader.shownText().toString())
        assertEquals(-700, resolved(openNovelReader(9999)).getInt("code"))
    }

    @Test
    fun aReaderThatCannotStartDoesNotCrashTheMainThread() {
        start()
        // Android refuses an Activity the app does not declare; the call comes from the JS thread.
        shadowOf(host.application).checkActivities(true)
        thread { openNovelReader(2001) }.join()
        // idleMain runs whatever the call posted to the main thread, so the test passes only if
        // that work does not throw and no intent is recorded.
        idleMain()
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun pageFiveOfALockedChapterGetsTheLocker() {
        val reader = openReader(2001)
        // Five turns on free chapter 1 never lock; on locked chapter 2, four turns stay open and
        // the fifth shows the locker and blanks the text.
        repeat(5) { reader.nextPage() }
        assertFalse(reader.locked())
        reader.selectChapter("2")
        repeat(4) { reader.nextPage() }
        assertFalse(reader.locked())
        reader.nextPage()
        assertTrue(reader.locked())
        assertEquals("", reader.shownText().toString())
        val page = reader.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val locker = (0 until page.childCount).map { page.getChildAt(it) }.single { it is Button }
        val metrics = reader.resources.displayMetrics
        val params = locker.layoutParams as FrameLayout.LayoutParams
        // The locker sits 400 dp plus 24 dp above the bottom at full width; with a height of 1920
        // px and density 3, its top margin is 1920 - 1200 - 72 = 648.
        assertEquals(metrics.heightPixels - Math.round(400 * metrics.density) - Math.round(24 * metrics.density), params.topMargin)
        assertEquals(metrics.widthPixels, params.width)
        reader.nextPage()
        assertTrue(reader.locked())
        // Clicking the locker logs the unlock start with the novel title and chapter.
        assertTrue(printed { locker.performClick() }.contains("解锁流程开始 - 故事: 青云剑歌, 章节: 2"))
    }

    @Test
    fun anUnlockedChapterHasNoLocker() {
        val reader = openReader(2001)
        // A successful unlock end for chapter 2 marks it open before it is chosen, so its fifth
        // page has no locker.
        NovelUnlockListener().onUnlockEnd(true, null, MartenBytedance.currentReadingNovel, NovPage("2", 5))
        reader.selectChapter("2")
        repeat(5) { reader.nextPage() }
        assertFalse(reader.locked())
    }

    @Test
    fun chapterChoiceBackAndExitGoThroughTheReaderListener() {
        val reader = openReader(2001)
        reader.selectChapter("3")
        assertTrue(reader.shownText().startsWith("第2章"))
        reader.selectChapter("1")
        assertTrue(reader.shownText().startsWith("第1章"))
        // Back finishes the reader and clears the current novel.
        reader.back()
        assertTrue(reader.isFinishing)
        assertNull(MartenBytedance.currentReadingNovel)
    }
}
