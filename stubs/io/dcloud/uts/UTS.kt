/*
 * Stand-in for the uni-app UTS runtime (io.dcloud.uts): the host program that loads this plugin and
 * calls its functions. It holds only the members that the plugin calls, plus the setter through which
 * the host (the example, a test) hands UTSAndroid its current Activity.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import java.lang.reflect.Modifier
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object console {
    fun log(vararg args: Any?) = println(args.joinToString(" "))
    fun error(vararg args: Any?) = System.err.println(args.joinToString(" "))
}

object Date {
    fun now(): Number = System.currentTimeMillis()
}

object UTSAndroid {
    private var current: Activity? = null

    fun setUniActivity(activity: Activity?) {
        current = activity
    }

    fun getUniActivity(): Activity? = current

    fun getAppContext(): Context? = current?.applicationContext
}

/** A JS object: the keys given by _uO or JSON.parse, then the properties that a subclass declares. */
open class UTSJSONObject {
    internal val keys = LinkedHashMap<String, Any?>()

    internal fun properties(): LinkedHashMap<String, Any?> {
        val all = LinkedHashMap(keys)
        generateSequence<Class<*>>(javaClass) { it.superclass }
            .takeWhile { it != UTSJSONObject::class.java }.toList().asReversed()
            .flatMap { it.declaredFields.asList() }
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && '$' !in it.name }
            .forEach { it.isAccessible = true; all[it.name] = it.get(this) }
        return all
    }
}

class UTSArray<T> : ArrayList<T>()

fun <T> _uA(vararg elements: T): UTSArray<T> = UTSArray<T>().apply { addAll(elements) }

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject = UTSJSONObject().apply { keys.putAll(pairs) }

/** JS `new Map([[key, value], ...])`. */
class Map<K, V>(entries: List<List<Any?>>? = null) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        entries?.forEach { put(it[0] as K, it[1] as V) }
    }
}

abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}

/** Runs its executor at once; the first resolve or reject settles it, and a throw rejects it. */
class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    internal val settled = CompletableDeferred<T>()

    init {
        try {
            executor({ settled.complete(it) }, { settled.completeExceptionally(RuntimeException(it.toString())) })
        } catch (e: Throwable) {
            settled.completeExceptionally(e)
        }
    }
}

/** A rejected promise fails the Deferred with an exception whose message is the rejection value. */
fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = settled

object JSON {
    fun stringify(value: Any?): String = when (value) {
        null -> "null"
        is String -> quote(value)
        is Boolean -> value.toString()
        is Double, is Float -> number((value as Number).toDouble())
        is Number -> value.toString()
        is UTSJSONObject -> value.properties().entries.joinToString(",", "{", "}") { quote(it.key) + ":" + stringify(it.value) }
        is Iterable<*> -> value.joinToString(",", "[", "]") { stringify(it) }
        else -> quote(value.toString())
    }

    fun parse(text: String): Any? = fromJson(JSONTokener(text).nextValue())

    private fun number(d: Double): String = when {
        !d.isFinite() -> "null"
        d == Math.rint(d) && Math.abs(d) < 1e15 -> d.toLong().toString()
        else -> d.toString()
    }

    private fun quote(s: String): String = buildString {
        append('"')
        for (c in s) {
            when {
                c == '"' || c == '\\' -> append('\\').append(c)
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' -> append(String.format("\\u%04x", c.code))
                else -> append(c)
            }
        }
        append('"')
    }

    private fun fromJson(v: Any?): Any? = when (v) {
        JSONObject.NULL -> null
        is JSONObject -> UTSJSONObject().also { o -> v.keys().forEach { o.keys[it] = fromJson(v.get(it)) } }
        is JSONArray -> UTSArray<Any?>().also { a -> for (i in 0 until v.length()) a.add(fromJson(v.get(i))) }
        else -> v
    }
}

/** JS `String.prototype.substring`: both ends clamped to the string, swapped when reversed. */
fun String.substring(start: Number, end: Number): String {
    val a = start.toInt().coerceIn(0, length)
    val b = end.toInt().coerceIn(0, length)
    return subSequence(minOf(a, b), maxOf(a, b)).toString()
}

/** JS `toString(radix)`: whole numbers in that radix, anything else as its text. */
fun Any?.toString(radix: Number): String =
    if (this is Int || this is Long || this is Short || this is Byte) {
        java.lang.Long.toString((this as Number).toLong(), radix.toInt())
    } else {
        this.toString()
    }
