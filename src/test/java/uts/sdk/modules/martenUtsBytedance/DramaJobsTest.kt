/*
 * Checks the plugin's drama jobs under Robolectric, each test starting from a cleared process with
 * a new host Activity. Most tests call start first, then assert on the JSON that the promises
 * resolve or reject with: -100 without a host, -600 before start, -700 for out-of-range or unknown
 * arguments. openPlayer follows the intent the plugin starts into a built DramaPlayerActivity and
 * returns its text screen. adEvents must be called before a player opens, since its listener
 * collects the SHOW_AD events whose callbackId handleAdResult later takes.
 */
package uts.sdk.modules.martenUtsBytedance

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import io.dcloud.uts.UTSAndroid
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DramaJobsTest {
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // Clearing statics and the ad listener keeps the history, started flags and listeners of
        // one test out of the next.
        host = freshProcess()
    }

    /** Opens the player as the plugin does and builds the started Activity as Android would. */
    private fun openPlayer(dramaId: Long, episode: Int): Pair<DramaPlayerActivity, TextView> {
        // This fails before start, where the plugin returns false.
        assertTrue(openDramaPageWithActivity(dramaId, episode))
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(DramaPlayerActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(DramaPlayerActivity::class.java, intent).setup().get()
        val fragment = player.supportFragmentManager.findFragmentByTag("drama_fragment")!!
        // The fragment must sit in the Activity's content view under the tag drama_fragment.
        assertEquals(android.R.id.content, fragment.id)
        return player to fragment.view as TextView
    }

    private fun adEvents(): MutableList<JSONObject> {
        val events = mutableListOf<JSONObject>()
        // Events are copied into org.json objects as they arrive, so the list grows after this
        // returns and tests read the newest with last().
        onAdEvent { events.add(JSONObject(io.dcloud.uts.JSON.stringify(it))) }
        return events
    }

    @Test
    fun initPangleSDKStartsDramaAndNovelSdks() {
        val answer = resolved(initPangleSDK())
        assertEquals(0, answer.getInt("code"))
        assertTrue(checkDramaSdkReady())
        assertTrue(checkNovelSdkReady())
    }

    @Test
    fun initPangleSDKWithoutActivityRejectsWithMinus100() {
        // Clearing the uni Activity makes initPangleSDK reject with -100 and leaves the drama SDK
        // unstarted.
        UTSAndroid.setUniActivity(null)
        assertEquals(-100, rejected(initPangleSDK()).getInt("code"))
        assertFalse(checkDJXSDK())
    }

    @Test
    fun sdkStatusReportsWhatWasStarted() {
        assertFalse(checkDramaSdkReady() || checkNovelSdkReady() || checkAllSdkReady() || checkDJXSDK())
        assertEquals("未设置", JSONObject(getSdkStatus()).getJSONObject("data").getString("context"))
        start()
        assertTrue(checkDramaSdkReady() && checkNovelSdkReady() && checkAllSdkReady() && checkDJXSDK())
        val status = JSONObject(getSdkStatus()).getJSONObject("data")
        assertEquals("已设置", status.getString("context"))
        assertTrue(status.getBoolean("dramaSdkReady") && status.getBoolean("novelSdkReady"))
        assertEquals("可用", status.getString("dramaService"))
    }

    @Test
    fun categoriesAreRecommendThenTheCatalogs() {
        start()
        // The recommend entry comes first, then each catalog category once, in the order the
        // content first names them.
        assertEquals("[\"推荐\",\"都市\",\"古装\",\"奇幻\"]", resolved(getDramaCategoriesList()).getJSONArray("data").toString())
    }

    @Test
    fun categoriesBeforeStartAreTheBuiltInList() {
        // Before start, the call still resolves, with a message and the eight-entry built-in list.
        val answer = resolved(getDramaCategoriesList())
        assertEquals("SDK未就绪，返回默认分类", answer.getString("msg"))
        assertEquals(8, answer.getJSONArray("data").length())
    }

    @Test
    fun dramasOfACategoryArePagedWithHasMore() {
        start()
        // Worked paging: the category holds 1003 and 1004, so page 1 of size 1 gives 1003 with
        // hasMore true, and page 2 of size 1 gives 1004. Page 2 of size 2 starts past both, giving
        // an empty list and hasMore false.
        val first = resolved(getDramaListByCategory("古装", 1, 1))
        assertEquals(listOf(1003), pageOf(first, "id"))
        assertEquals(listOf("凤鸣长歌"), pageOf(first, "title"))
        assertTrue(first.getJSONObject("data").getBoolean("hasMore"))
        assertEquals(listOf(1004), pageOf(resolved(getDramaListByCategory("古装", 2, 1)), "id"))
        val past = resolved(getDramaListByCategory("古装", 2, 2))
        assertEquals(emptyList<Any>(), pageOf(past, "id"))
        assertFalse(past.getJSONObject("data").getBoolean("hasMore"))
        assertEquals(listOf(1001, 1002), pageOf(resolved(getDramaListByCategory("推荐", 1, 2)), "id"))
    }

    @Test
    fun listArgumentsOutsideTheirRangesGiveMinus700() {
        start()
        // Page must be at least 1 and count at most 50: page 0 and count 51 reject, and count 50
        // passes. The recommend list reports -700 in a resolved answer instead of rejecting.
        assertEquals(-700, rejected(getDramaListByCategory("都市", 0, 10)).getInt("code"))
        assertEquals(-700, rejected(getDramaListByCategory("都市", 1, 51)).getInt("code"))
        assertEquals(2, pageOf(resolved(getDramaListByCategory("都市", 1, 50)), "id").size)
        assertEquals(-700, rejected(getDramaHistoryList(0, 10)).getInt("code"))
        assertEquals(-700, resolved(getRecommendDramaList(1, 51)).getInt("code"))
    }

    @Test
    fun listsBeforeStartGiveMinus600() {
        // Before start, a list call resolves rather than rejects, carrying -600 and its message.
        val answer = resolved(getDramaListByCategory("古装", 1, 5))
        assertEquals(-600, answer.getInt("code"))
        assertEquals("短剧SDK未初始化", answer.getString("msg"))
    }

    @Test
    fun recommendedDramasArePaged() {
        start()
        // The feed has five dramas: page 2 of size 2 covers items 3 and 4 with more left, and page
        // 3 holds only 1005.
        val second = resolved(getRecommendDramaList(2, 2))
        assertEquals(listOf(1003, 1004), pageOf(second, "id"))
        assertTrue(second.getJSONObject("data").getBoolean("hasMore"))
        val last = resolved(getRecommendDramaList(3, 2))
        assertEquals(listOf(1005), pageOf(last, "id"))
        assertFalse(last.getJSONObject("data").getBoolean("hasMore"))
    }

    @Test
    fun dramaDetailGivesTheDramasFields() {
        start()
        val drama = resolved(getDramaDetail(1003)).getJSONObject("data")
        assertEquals("凤鸣长歌", drama.getString("title"))
        assertEquals("古装", drama.getString("category"))
        assertEquals(20, drama.getInt("total"))
        // Id 0 rejects, while an id not in the catalog resolves with -700 and a not-found message.
        assertEquals(-700, rejected(getDramaDetail(0)).getInt("code"))
        val unknown = resolved(getDramaDetail(9999))
        assertEquals(-700, unknown.getInt("code"))
        assertEquals("未找到该短剧", unknown.getString("msg"))
    }

    @Test
    fun historyListsPlayedDramasLatestFirstOnceEach() {
        start()
        openPlayer(1002, 1)
        openPlayer(1001, 2)
        openPlayer(1002, 3)
        // Playing 1002, 1001, 1002 moves each played id to the front without duplicates, giving
        // [1002, 1001]; page 2 of size 1 is then 1001.
        assertEquals(listOf(1002, 1001), pageOf(resolved(getDramaHistoryList(1, 10)), "id"))
        assertEquals(listOf(1001), pageOf(resolved(getDramaHistoryList(2, 1)), "id"))
    }

    @Test
    fun playerOpensAtTheEpisode() {
        assertFalse(openDramaPageWithActivity(1001, 3))
        start()
        val (_, screen) = openPlayer(1001, 3)
        assertEquals("逆光而行 第3集 播放中", screen.text.toString())
    }

    @Test
    fun adResultUnlocksTheLockedEpisode() {
        start()
        val events = adEvents()
        // Episode 7 is locked, so the player shows the locked text and emits SHOW_AD with a
        // callbackId built from the drama id.
        val (_, screen) = openPlayer(1001, 7)
        assertEquals("逆光而行 第7集 未解锁", screen.text.toString())
        val event = events.last()
        assertEquals("SHOW_AD", event.getString("event"))
        assertEquals(1001, event.getLong("dramaId"))
        val callbackId = event.getString("callbackId")
        assertTrue(callbackId.startsWith("drama_1001_"))

        assertTrue(resolved(handleAdResult(callbackId, true, true)).getJSONObject("data").getBoolean("processed"))
        assertEquals("逆光而行 第7集 播放中", screen.text.toString())
        // The drama enters history only once an episode plays.
        assertEquals(listOf(1001), pageOf(resolved(getDramaHistoryList(1, 10)), "id"))
        // A callbackId works once; reusing it gives -700.
        assertEquals(-700, resolved(handleAdResult(callbackId, true, true)).getInt("code"))
    }

    @Test
    fun adNotWatchedToTheEndLeavesTheEpisodeLocked() {
        start()
        val events = adEvents()
        val (_, screen) = openPlayer(1003, 6)
        // An ad not watched to the end is accepted with code 0 but unlocks nothing, and an id that
        // no event produced gives -700.
        assertEquals(0, resolved(handleAdResult(events.last().getString("callbackId"), true, false)).getInt("code"))
        assertEquals("凤鸣长歌 第6集 未解锁", screen.text.toString())
        assertEquals(-700, resolved(handleAdResult("drama_1003_0", true, true)).getInt("code"))
    }

    @Test
    fun withoutAdListenerTheEpisodeStaysLocked() {
        start()
        val (_, screen) = openPlayer(1003, 6)
        assertEquals("凤鸣长歌 第6集 未解锁", screen.text.toString())
        // Without a listener the episode stays locked and nothing plays, so history stays empty.
        assertEquals(0, resolved(getDramaHistoryList(1, 10)).getJSONObject("data").getJSONArray("data").length())
    }

    @Test
    fun adResultBroadcastReachesThePlayer() {
        start()
        val events = adEvents()
        val (player, screen) = openPlayer(1001, 9)
        player.sendBroadcast(Intent("com.marten.uts.DRAMA_AD_RESULT")
            .putExtra("callbackId", events.last().getString("callbackId"))
            .putExtra("isSuccess", true)
            .putExtra("isEnded", true))
        // The broadcast is delivered only when the main looper runs its queue.
        idleMain()
        assertEquals("逆光而行 第9集 播放中", screen.text.toString())
    }
}
