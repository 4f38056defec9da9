/*
 * Checks the order and content of the getOAIDByJs callbacks under Robolectric, with the OAID taken
 * from the stub.oaid system property. tearDown clears that property so one test's value does not
 * reach the next, and recorder logs each callback's name and its first argument as JSON.
 */
package uts.sdk.modules.uniGetOAID

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetOAIDTest {
    private val calls = mutableListOf<Pair<String, JSONObject>>()

    private fun recorder(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?) {
            calls.add(name to JSONObject(JSON.stringify(args[0])))
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("stub.oaid")
    }

    @Test
    fun successThenCompleteGetTheOAID() {
        System.setProperty("stub.oaid", "0f9a3c5e-77b1-4d2a-9e60-1c2d3e4f5a6b")
        getOAIDByJs(GetOAIDOptionsJSONObject().apply {
            success = recorder("success")
            fail = recorder("fail")
            complete = recorder("complete")
        })
        // The callbacks have already run when getOAIDByJs returns, so the order can be checked at
        // once.
        assertEquals(listOf("success", "complete"), calls.map { it.first })
        assertEquals("0f9a3c5e-77b1-4d2a-9e60-1c2d3e4f5a6b", calls[0].second.getString("oaid"))
    }

    @Test
    fun withoutOAIDSupportFailThenCompleteGetError1300201() {
        System.setProperty("stub.oaid", "")
        getOAIDByJs(GetOAIDOptionsJSONObject().apply {
            fail = recorder("fail")
            complete = recorder("complete")
        })
        // Only fail and complete are given; both receive the same error, carrying 1300201, its
        // GetOAIDErrors message and the subject.
        assertEquals(listOf("fail", "complete"), calls.map { it.first })
        val error = calls[0].second
        assertEquals(1300201, error.getInt("errCode"))
        assertEquals("system error", error.getString("errMsg"))
        assertEquals("uni-getOAID", error.getString("errSubject"))
    }
}
