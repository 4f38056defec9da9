/*
 * Drives the plugin end to end on Robolectric: a plain Activity is built and registered with
 * UTSAndroid as the uni host, then each *ByJs entry point is called as a JS page would call it,
 * and its answer is printed through show. Later calls take their arguments from earlier answers.
 * The second drama category and the first recommended drama feed the list and detail calls, and
 * the novel feed does the same for novels. The host must be registered before initPangleSDKByJs,
 * and that call must finish before any content call.
 */
package uts.sdk.modules.martenUtsBytedance

import android.app.Activity
import android.widget.TextView
import com.bytedance.sdk.nov.core.reader.NovReaderActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.uniGetOAID.GetOAIDOptionsJSONObject
import uts.sdk.modules.uniGetOAID.getOAIDByJs

/**
 * The README's start command: plays the uni-app host for one run, calling the plugin as a JS page would
 * and printing each result. The content comes from the file named by -Dstub.content, the OAID from
 * -Dstub.oaid. Robolectric stands in for the Android device.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private fun show(what: String, result: Any?) = println("\n>>> $what: $result\n")

    /**
     * Pulls the data.data array out of a paged answer; org.json throws if either key is missing,
     * which stops the run.
     */
    private fun list(answer: String): JSONArray = JSONObject(answer).getJSONObject("data").getJSONArray("data")

    /**
     * Only the first callback argument is printed and passed on; the default then does nothing.
     */
    private fun printer(what: String, then: (Any?) -> Unit = {}) = object : UTSCallback() {
        override fun invoke(vararg args: Any?) {
            show(what, JSON.stringify(args[0]))
            then(args[0])
        }
    }

    @Test
    fun run() = runBlocking {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(host)
        show("initPangleSDK", initPangleSDKByJs().await())

        // getString(1) takes the second category, so the answer needs at least two.
        val categories = JSONObject(getDramaCategoriesListByJs().await()).getJSONArray("data")
        show("getDramaCategoriesList", categories)
        show("getDramaListByCategory(${categories.getString(1)}, 1, 10)", getDramaListByCategoryByJs(categories.getString(1), 1, 10).await())
        val recommended = getRecommendDramaListByJs(1, 20).await()
        show("getRecommendDramaList(1, 20)", recommended)
        val dramas = list(recommended)
        show("getDramaDetail(${dramas.getJSONObject(0).getLong("id")})", getDramaDetailByJs(dramas.getJSONObject(0).getLong("id")).await())

        var callbackId = ""
        // Registered before the player opens so the SHOW_AD event for a locked episode is caught;
        // callbackId stays empty if no event arrives.
        onAdEventByJs(printer("onAdEvent") { callbackId = JSONObject(JSON.stringify(it)).getString("callbackId") })
        // The chosen drama has more than five episodes, so episode 6 exists; first throws if no
        // drama qualifies.
        val drama = (0 until dramas.length()).map { dramas.getJSONObject(it) }.first { it.getInt("total") > 5 }
        // This call answers directly rather than through a promise, so there is no await.
        show("openDramaPageWithActivity(${drama.getLong("id")}, 6)", openDramaPageWithActivityByJs(drama.getLong("id"), 6))
        // nextStartedActivity takes the intent the plugin started from host, so each opening is
        // read once.
        val player = Robolectric.buildActivity(DramaPlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val screen = player.supportFragmentManager.findFragmentByTag("drama_fragment")!!.view as TextView
        show("the player shows", screen.text)
        show("handleAdResult($callbackId, true, true)", handleAdResultByJs(callbackId, true, true).await())
        show("the player shows", screen.text)
        show("getDramaHistoryList(1, 10)", getDramaHistoryListByJs(1, 10).await())

        val novelCategories = JSONObject(getNovelCategoriesByJs().await()).getJSONObject("data").getJSONArray("categories")
        show("getNovelCategories", novelCategories)
        val categoryId = novelCategories.getJSONObject(1).getInt("id")
        show("getNovelListByCategory($categoryId, 1, 10)", getNovelListByCategoryByJs(categoryId, 1, 10).await())
        val novelFeed = getRecommendNovelsByJs(1, 20).await()
        show("getRecommendNovels(1, 20)", novelFeed)
        val novels = (0 until list(novelFeed).length()).map { list(novelFeed).getJSONObject(it) }
        show("getNovelDetail(${novels[0].getLong("id")})", getNovelDetailByJs(novels[0].getLong("id")).await())

        val novel = novels.first { it.getInt("total") > 1 }.getLong("id")
        show("openNovelReader($novel)", openNovelReaderByJs(novel).await())
        val reader = Robolectric.buildActivity(NovReaderActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        show("the reader shows", reader.shownText())
        reader.selectChapter("2")
        show("chapter 2 chosen, the reader shows", reader.shownText())
        // The fifth page turn on a locked chapter is where NovelJobsTest expects the locker.
        repeat(5) { reader.nextPage() }
        show("five pages on, locker shown", "${reader.locked()}, text \"${reader.shownText()}\"")

        // Nothing comes back from this call; results reach the printer callbacks only.
        getOAIDByJs(GetOAIDOptionsJSONObject().apply {
            success = printer("getOAID success")
            fail = printer("getOAID fail")
            complete = printer("getOAID complete")
        })
        show("getSdkStatus", getSdkStatusByJs())
    }
}
