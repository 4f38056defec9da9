package uts.sdk.modules.martenUtsBytedance

import android.app.Activity
import android.os.Looper
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.utils.HostContext
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.core.reader.NovReaderActivity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.toDeferred
import java.lang.reflect.Modifier
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric keeps one class loader for every test, so the state that the plugin and the SDKs keep in
 * static fields is cleared as a new process would have it, and a new uni Activity is handed to the host.
 */
fun freshProcess(): Activity {
    listOf(MartenBytedance::class.java, DJXSdk::class.java, Class.forName("com.bytedance.sdk.djx.DJXSdk\$DramaService"),
        NovSdk::class.java, HostContext::class.java, NovReaderActivity::class.java)
        .flatMap { it.declaredFields.asList() }
        .filter { Modifier.isStatic(it.modifiers) }
        .forEach { field ->
            field.isAccessible = true
            val value = field.get(null)
            when {
                value is MutableMap<*, *> -> value.clear()
                value is MutableCollection<*> -> value.clear()
                value is AtomicBoolean -> value.set(false)
                value is AtomicReference<*> -> value.set(null)
                Modifier.isFinal(field.modifiers) -> Unit
                field.type == java.lang.Boolean.TYPE -> field.setBoolean(null, false)
                else -> field.set(null, null)
            }
        }
    adRequestCallback = null
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    UTSAndroid.setUniActivity(host)
    return host
}

/** Starts the SDKs as a JS page does, through initPangleSDK. */
fun start() = assertTrue(resolved(initPangleSDK()).getBoolean("success"))

fun resolved(promise: UTSPromise<String>): JSONObject = JSONObject(runBlocking { promise.toDeferred().await() })

fun rejected(promise: UTSPromise<String>): JSONObject =
    JSONObject(runBlocking { runCatching { promise.toDeferred().await() } }.exceptionOrNull()!!.message!!)

/** The data.data list of a paged answer as the values of one key. */
fun pageOf(answer: JSONObject, key: String): List<Any> {
    val list: JSONArray = answer.getJSONObject("data").getJSONArray("data")
    return (0 until list.length()).map { list.getJSONObject(it).get(key) }
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
