/*
 * Wraps the drama SDK (DJXSdk) and novel SDK (NovSdk) in static methods that return a JSON string
 * envelope of code, success, msg and data. initialize must run first, since initPangleSDKForUTS
 * and the readiness checks need the stored context. Most query methods initialize on demand, call
 * an asynchronous SDK service and block the calling thread on a CountDownLatch for up to one
 * second while the callback writes a local result. A separate unlock flow stores SDK ad callbacks
 * by ID in adCallbacks, notifies the listener from onAdEvent and resolves them in
 * handleAdResultDirectly. Opening a novel records the story and a per-chapter lock map in shared
 * fields.
 */
package uts.sdk.modules.martenUtsBytedance

import android.app.Activity
import android.content.Context

import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.djx.IDJXService.IDJXCallback
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.nov.api.INovCallback
import com.bytedance.sdk.nov.api.NovSdk
import com.bytedance.sdk.nov.api.NovSdkConfig
import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor
import com.bytedance.sdk.nov.api.iface.INovReaderListener
import com.bytedance.sdk.nov.api.iface.INovUnlockListener
import com.bytedance.sdk.nov.api.model.NovCategory
import com.bytedance.sdk.nov.api.model.NovStory
import com.bytedance.sdk.nov.api.params.NovReaderConfig
import com.bytedance.sdk.nov.api.params.NovWidgetReaderParams

import io.dcloud.uts.console
import io.dcloud.uts.toString

import java.lang.reflect.Field
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONObject

/**
 * 穿山甲SDK集成类
 * 使用回调+CountDownLatch同步等待异步结果
 */
object MartenBytedance {

    // ======================================================
    // 核心状态管理
    // ======================================================

    // Context上下文（SDK需要）
    private var context: Context? = null

    /**
     * Registers the single front-end listener by storing it in an AtomicReference, so a later
     * registration replaces the earlier one. The new value is visible to whichever thread later
     * calls triggerAdEvent, and only one listener is held at any time.
     */
    @JvmStatic
    fun onAdEvent(listener: (callbackId: String, dramaId: Long, dramaTitle: String) -> Unit) {
        adEventListenerRef.set(listener)
        console.log("MartenBytedance", "✅ 广告事件监听器已注册")
    }

    // 直接触发广告事件（简化版）
    @JvmStatic
    fun triggerAdEvent(callbackId: String, dramaId: Long, dramaTitle: String): Boolean {
        // Returns true only when a listener is registered and its invocation returns without
        // throwing. The listener runs synchronously on the caller's thread. Any exception it
        // throws is caught and reported as false, so saveAdCallbackDirectly still keeps the stored
        // callback and simply reports eventTriggered=false.
        return try {
            val listener = adEventListenerRef.get()
            if (listener != null) {
                listener.invoke(callbackId, dramaId, dramaTitle)
                console.log("MartenBytedance", "✅ 已触发广告事件通知前端: $callbackId")
                true
            } else {
                console.error("MartenBytedance", "❌ 广告事件监听器未注册")
                false
            }
        } catch (e: Exception) {
            console.error("MartenBytedance", "触发广告事件异常: ${e.message}")
            false
        }
    }

    // 简化版广告回调保存（用于直接调用）
    @JvmStatic
    fun saveAdCallbackDirectly(
        callbackId: String,
        callback: IDJXDramaUnlockListener.CustomAdCallback,
        drama: DJXDrama
    ): String {
        try {
            // The sweep runs before the new entry is added, so each save also fails and removes
            // stale unlock requests. A duplicate callbackId replaces the earlier entry in the map
            // without calling that earlier callback.
            cleanExpiredCallbacks()
            adCallbacks[callbackId] = AdCallbackInfo(
                callback = callback,
                drama = drama,
                timestamp = System.currentTimeMillis()
            )

            // The entry is stored before the front end is notified below, so a listener that
            // immediately calls handleAdResultDirectly with this ID finds it. A null drama title
            // is sent to the listener as "未知短剧".
            console.log("MartenBytedance", "✅ 直接保存广告回调，ID: $callbackId, 标题: ${drama.title}")

            // 触发前端事件通知
            val eventTriggered = triggerAdEvent(
                callbackId = callbackId,
                dramaId = drama.id,
                dramaTitle = drama.title ?: "未知短剧"
            )

            // This is a success envelope even when no listener was notified, so callers must read
            // eventTriggered in data to know whether the front end was told to show an ad.
            return buildSuccessResponse(
                mapOf(
                    "callbackId" to callbackId,
                    "dramaTitle" to drama.title,
                    "needAd" to true,
                    "eventTriggered" to eventTriggered
                ),
                "广告回调保存成功"
            )
        } catch (e: Exception) {
            console.error("MartenBytedance", "保存广告回调失败: ${e.message}")
            return buildErrorResponse(CODE_EXCEPTION, "保存广告回调失败")
        }
    }

    // 验证并触发广告回调状态
    @JvmStatic
    fun handleAdResultDirectly(
        callbackId: String,
        isSuccess: Boolean,
        isEnded: Boolean
    ): String {
        console.log("MartenBytedance", "处理广告结果 - 回调ID: $callbackId")

        return try {
            // A missing ID returns an invalid-param error without touching any callback, whether
            // the ID was never saved, was already handled below, or was swept by
            // cleanExpiredCallbacks.
            val callbackInfo = adCallbacks[callbackId]
            if (callbackInfo == null) {
                return buildErrorResponse(CODE_INVALID_PARAM, "广告回调不存在或已过期")
            }

            val callback = callbackInfo.callback

            // 记录广告结果
            console.log("MartenBytedance", "广告结果: 成功=$isSuccess, 完整=$isEnded, 短剧: ${callbackInfo.drama.title}")

            // Unlocking needs both flags. For example, isSuccess=true with isEnded=false takes the
            // onError branch, so a reward is verified only for an ad that finished successfully.
            if (isSuccess && isEnded) {
                // 用户完整观看广告，触发解锁
                callback.onRewardVerify(DJXRewardAdResult(true))
                console.log("MartenBytedance", "✅ 广告观看完成，已解锁短剧")
            } else {
                // 广告未完整观看，取消解锁
                callback.onError()
                console.log("MartenBytedance", "❌ 广告未完整观看")
            }

            // Removal happens only after the chosen callback returns. If the callback throws, the
            // catch below returns an error and the entry stays in the map, so a repeated call with
            // the same ID reaches the callback again.
            adCallbacks.remove(callbackId)
            buildSuccessResponse(
                mapOf(
                    "callbackId" to callbackId,
                    "processed" to true
                ),
                "广告结果已处理"
            )
        } catch (e: Exception) {
            console.error("MartenBytedance", "处理广告结果异常: ${e.message}")
            buildErrorResponse(CODE_EXCEPTION, "处理广告结果失败")
        }
    }
    // 广告事件监听器
    private var adEventListener: ((String, Long, String) -> Unit)? = null
    /**
     * Holds the listener used by triggerAdEvent. It is null until onAdEvent runs, and
     * triggerAdEvent returns false in that state.
     */
    private val adEventListenerRef = AtomicReference<((callbackId: String, dramaId: Long, dramaTitle: String) -> Unit)?>(null)

    // 数据类
    data class AdCallbackInfo(
        val callback: IDJXDramaUnlockListener.CustomAdCallback,
        val drama: DJXDrama,
        val timestamp: Long = System.currentTimeMillis()
    )

    // 广告回调存储
    private val adCallbacks = mutableMapOf<String, AdCallbackInfo>()

    /**
     * SDK初始化状态
     *
     */
    private val isDramaSdkReady = AtomicBoolean(false)
    /**
     * Set to true only inside the novel SDK's start callback in initNovelSdk. It is read by
     * checkNovelSdkReady and getSdkStatus.
     */
    internal val isNovelSdkReady = AtomicBoolean(false)
    /**
     * Assigned by initNovelLockMap each time a reader is opened, so it holds the story from the
     * most recent open.
     */
    internal var currentReadingNovel: NovStory? = null
    /**
     * Keys are chapter numbers as strings, from "1" up to the story's total. A value of true marks
     * a chapter that starts locked, which is every chapter except "1". The map is rebuilt for each
     * opened story.
     */
    internal val novelLockMap = mutableMapOf<String, Boolean>()

    /**
     * @param [context] 你的应用上下文，传入后即可调用短剧和小说
     *
     */
    @JvmStatic
    fun initialize(context: Context) {
        // The stored context is passed to both SDK inits. It is also one of the conditions in
        // checkDramaSdkReady and checkNovelSdkReady, so those checks stay false until this has
        // been called.
        this.context = context
        console.log("MartenBytedance", "上下文初始化 完成")
    }

    /**
     * 穿山甲-初始化SDK
     *
     */
    @JvmStatic
    fun initPangleSDKForUTS(): String {
        // Callers such as the query methods parse the returned JSON and read only its "success"
        // flag to decide whether to continue.
        console.log("MartenBytedance", "开始初始化SDK")

        // This returns early only when both the drama and novel checks pass. Otherwise both SDKs
        // are initialized again on every call.
        return try {
            // 先检查所有SDK是否就绪
            if (checkAllSdkReady()) {
                return buildSuccessResponse(null, "SDK已初始化完成")
            }

            // 获取上下文
            val ctx = context ?: return buildErrorResponse(CODE_CONTEXT_NULL, "上下文为空")
            // The synchronized block below holds the object's lock, so two callers cannot run
            // the SDKs' init and start at the same time. The second caller waits, then starts both
            // SDKs again.
            console.log("MartenBytedance", "✅ 上下文获取成功，开始初始化SDK...")

            // 初始化短剧SDK和小说SDK
            val (success, errorMsg) = synchronized(this) {
                console.log("MartenBytedance", "开始初始化短剧SDK...")
                // Drama init runs before novel init inside the lock. Each may wait up to one
                // second for its start callback, so one pass through this block can hold the lock
                // for about two seconds.
                val dramaSuccess = initDramaSdk(ctx)
                // Its Boolean result is not used. Novel readiness is recorded only through
                // isNovelSdkReady in the start callback, so a novel start failure still ends in
                // the success branch below.
                initNovelSdk(ctx)

                // 只检查短剧SDK初始化结果
                if (!dramaSuccess) {
                    Pair(false, "短剧SDK初始化失败")
                } else {
                    Pair(true, null)
                }
            }

            if (success) {
                console.log("MartenBytedance", "✅ 所有SDK初始化成功")
                buildSuccessResponse(null, "穿山甲SDK初始化完成")
            } else {
                console.log("MartenBytedance", "❌ SDK初始化失败: $errorMsg")
                buildErrorResponse(CODE_DJX_INIT_FAIL, errorMsg ?: "SDK初始化失败")
            }
        } catch (e: Exception) {
            console.log("MartenBytedance", "❌ 初始化异常: ${e.message}")
            buildErrorResponse(CODE_EXCEPTION, "初始化异常: ${e.message}")
        }
    }

    /**
     * 初始化短剧SDK
     *
     */
    private fun initDramaSdk(context: Context): Boolean {
        try {
            // Both SDKs are configured with the debug and newUser builder flags and receive the
            // same settings file name.
            val sdkConfig = DJXSdkConfig.Builder()
                .debug(true)
                .newUser(true)
                .build()

            // 初始化时传入配置
            DJXSdk.init(context, "sdk_setting_file.json", sdkConfig)

            // A one-count latch lets this thread wait for the asynchronous start callback. The
            // callback sets isDramaSdkReady and the local success flag, then counts down on
            // success and failure alike.
            val latch = CountDownLatch(1)
            var success = false

            DJXSdk.start { s, msg, error ->
                console.log("MartenBytedance", "短剧SDK启动回调: success=$s, msg=$msg")
                if (s) {
                    isDramaSdkReady.set(true)
                    success = true
                }
                latch.countDown()
            }

            // 等待1秒钟
            latch.await(1, TimeUnit.SECONDS)
            // If no callback arrives within one second, the result of await is ignored and success
            // is still false, so the method reports failure. A callback arriving later can still
            // set isDramaSdkReady to true.
            return success
        } catch (e: Exception) {
            console.log("MartenBytedance", "❌ 短剧SDK初始化异常: ${e.message}")
            return false
        }
    }

    /**
     * 初始化小说SDK
     *
     */
    private fun initNovelSdk(context: Context): Boolean {
        try {
            val novelSdkConfig = NovSdkConfig.Builder()
                .debug(true)
                .newUser(true)
                .build()

            NovSdk.init(context, "sdk_setting_file.json", novelSdkConfig)

            // Follows the same latch pattern as initDramaSdk, with the listener object counting
            // down whether or not the start succeeded.
            val latch = CountDownLatch(1)
            var success = false

            val startListener = object : NovSdk.StartListener {
                override fun onStartComplete(isSuccess: Boolean, message: String?, error: DJXError?) {
                    console.log("MartenBytedance", "小说SDK启动回调: success=$isSuccess, msg=$message")
                    if (isSuccess) {
                        isNovelSdkReady.set(true)
                        success = true
                    }
                    latch.countDown()
                }
            }

            // start runs only after init has been called with the context and configuration.
            NovSdk.start(startListener)

            // 等待1秒钟
            latch.await(1, TimeUnit.SECONDS)
            // As with the drama SDK, a start that finishes after the one-second wait leaves this
            // result false but can still set isNovelSdkReady later.
            return success
        } catch (e: Exception) {
            console.log("MartenBytedance", "❌ 小说SDK初始化异常: ${e.message}")
            return false
        }
    }

    /**
     * 检查短剧SDK是否启动成功
     *
     */
    @JvmStatic
    fun checkDJXSDK(): Boolean {
        // Queries DJXSdk.isStartSuccess() directly instead of the local isDramaSdkReady flag, and
        // it does not look at the stored context. Any exception thrown by the query is reported as
        // false.
        return try {
            val isSuccess = DJXSdk.isStartSuccess()
            console.log("MartenBytedance", "SDK检查结果: $isSuccess")
            isSuccess
        } catch (e: Exception) {
            console.log("MartenBytedance", "SDK检查异常: ${e.message}")
            false
        }
    }

    /**
     * 检查短剧SDK是否就绪
     *
     */
    @JvmStatic
    fun checkDramaSdkReady(): Boolean {
        // All three conditions must hold: the start callback reported success, initialize supplied
        // a context, and the SDK returns a service. A missing context makes this false even when
        // the SDK itself started.
        return isDramaSdkReady.get() && context != null && DJXSdk.service() != null
    }

    /**
     * 检查小说SDK是否就绪
     *
     */
    @JvmStatic
    fun checkNovelSdkReady(): Boolean {
        return isNovelSdkReady.get() && context != null && NovSdk.service() != null
    }

    /**
     * 检查所有SDK是否就绪
     *
     */
    @JvmStatic
    fun checkAllSdkReady(): Boolean {
        // Short-circuits, so the novel check runs only when the drama check passes.
        return checkDramaSdkReady() && checkNovelSdkReady()
    }

    /**
     * 获取SDK状态详情
     *
     */
    @JvmStatic
    fun getSdkStatus(): String {
        // Mixes the cached ready flags with live service() lookups. The JSON can therefore show a
        // service as available while its ready flag is false, for example when start completed
        // after the one-second wait.
        val status = JSONObject().apply {
            put("context", if (context != null) "已设置" else "未设置")
            put("dramaSdkReady", isDramaSdkReady.get())
            put("novelSdkReady", isNovelSdkReady.get())
            put("dramaService", if (DJXSdk.service() != null) "可用" else "不可用")
            put("novelService", if (NovSdk.service() != null) "可用" else "不可用")
        }
        return buildSuccessResponse(status, "SDK状态信息")
    }

    /**
     * 获取短剧分类列表
     *
     */
    @JvmStatic
    fun getDramaCategoriesListForUTS(): String {
        console.log("MartenBytedance", "获取短剧分类列表")

        return try {
            // Unlike the other drama queries, this method does not try to initialize. It answers
            // with the fixed eight-name list wrapped as a success, so the front end gets a usable
            // list without waiting on SDK start.
            if (!checkDramaSdkReady()) {
                val fallbackCategories = JSONArray().apply {
                    put("推荐")
                    put("爱情")
                    put("喜剧")
                    put("悬疑")
                    put("古装")
                    put("都市")
                    put("奇幻")
                    put("其他")
                }
                return buildSuccessResponse(fallbackCategories, "SDK未就绪，返回默认分类")
            }

            val service = DJXSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧服务不可用")
            }

            // 使用CountDownLatch等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取分类失败")
            val latch = CountDownLatch(1)

            service.requestDramaCategoryList(object : IDJXCallback<List<String>> {
                override fun onSuccess(dataList: List<String>?, others: DJXOthers?) {
                    try {
                        val categoriesArray = JSONArray()
                        // "推荐" is placed first so the list starts with the category that
                        // getDramaListByCategoryForUTS routes to the recommend feed. For example,
                        // SDK data ["都市","古装"] becomes ["推荐","都市","古装"]. A null list yields just
                        // ["推荐"].
                        categoriesArray.put("推荐")

                        dataList?.forEach { categoryName ->
                            categoriesArray.put(categoryName)
                        }

                        console.log("MartenBytedance", "✅ 获取到分类列表，数量: ${categoriesArray.length()}")
                        responseJson = buildSuccessResponse(categoriesArray, "获取分类成功")
                    } catch (e: Exception) {
                        console.error("MartenBytedance", "处理分类数据异常: ${e.message}")
                        val fallbackCategories = JSONArray().apply {
                            put("推荐")
                            put("爱情")
                            put("喜剧")
                            put("悬疑")
                            put("古装")
                            put("都市")
                            put("奇幻")
                            put("其他")
                        }
                        responseJson = buildSuccessResponse(fallbackCategories, "处理异常，返回默认分类")
                    } finally {
                        latch.countDown()
                    }
                }

                // The SDK error is only logged and replaced by the fixed list with success=true,
                // so a caller can tell a failure from real data only by msg.
                override fun onError(code: DJXError) {
                    console.error("MartenBytedance", "获取分类失败: $code")
                    val fallbackCategories = JSONArray().apply {
                        put("推荐")
                        put("爱情")
                        put("喜剧")
                        put("悬疑")
                        put("古装")
                        put("都市")
                        put("奇幻")
                        put("其他")
                    }
                    responseJson = buildSuccessResponse(fallbackCategories, "获取失败，返回默认分类")
                    latch.countDown()
                }
            })

            // 等待1秒钟
            val completed = latch.await(1, TimeUnit.SECONDS)

            // On timeout the fixed list is returned. A callback arriving afterwards still writes
            // responseJson, but nothing reads it any more.
            if (!completed) {
                console.log("MartenBytedance", "获取分类超时")
                val fallbackCategories = JSONArray().apply {
                    put("推荐")
                    put("爱情")
                    put("喜剧")
                    put("悬疑")
                    put("古装")
                    put("都市")
                    put("奇幻")
                    put("其他")
                }
                return buildSuccessResponse(fallbackCategories, "获取超时，返回默认分类")
            }

            responseJson
        } catch (e: Exception) {
            console.error("MartenBytedance", "获取分类异常: ${e.message}")
            val fallbackCategories = JSONArray().apply {
                put("推荐")
                put("爱情")
                put("喜剧")
                put("悬疑")
                put("古装")
                put("都市")
                put("奇幻")
                put("其他")
            }
            buildSuccessResponse(fallbackCategories, "获取分类异常，返回默认")
        }
    }

    /**
     * 获取指定分类的短剧列表
     *
     */
    @JvmStatic
    fun getDramaListByCategoryForUTS(category: String, page: Int, pageSize: Int = 20): String {
        console.log("MartenBytedance", "获取短剧列表 - 分类: $category, 页码: $page")

        // 参数验证
        if (page < 1) {
            return buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0")
        }
        // Pages are 1-based and pageSize must lie in 1..50 inclusive. For example, page=0 or
        // pageSize=51 returns an invalid-param error before any SDK work. These checks run before
        // the recommend branch, and getRecommendDramaList repeats them.
        if (pageSize !in 1..50) {
            return buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须1-50")
        }

        return try {
            // 推荐模式
            if (category == "推荐") {
                // The literal "推荐" is never sent to the category API. It is served by the
                // recommend feed, matching the first entry that getDramaCategoriesListForUTS
                // inserts.
                return getRecommendDramaList(page, pageSize)
            }

            // When not ready, initPangleSDKForUTS can block this thread for about two seconds
            // before the request's own one-second wait, so a cold call may take about three
            // seconds.
            if (!checkDramaSdkReady()) {
                // 自动初始化SDK
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧SDK未初始化")
                }
            }

            val service = DJXSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧服务不可用")
            }

            // 使用CountDownLatch等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取数据失败")
            val latch = CountDownLatch(1)

            service.requestDramaByCategory(
                category,
                page,
                pageSize,
                1,
                object : IDJXCallback<List<DJXDrama>> {
                    override fun onSuccess(
                        data: List<DJXDrama>?,
                        others: DJXOthers?
                    ) {
                        // countDown sits in finally so the waiting thread is released even if
                        // converting one drama throws. In that case the response becomes an error
                        // instead of a partial list.
                        try {
                            val dramaList = data ?: emptyList()
                            val jsonArray = convertDramasToJsonArray(dramaList)
                            console.log("MartenBytedance", "✅ 分类[$category]第${page}页获取成功，数量: ${dramaList.size}")
                            // hasMore is inferred from a full page. With pageSize=20, 20 items
                            // give hasMore=true and 19 give false, so a last page holding exactly
                            // 20 items still reports hasMore=true.
                            responseJson = buildListResponse(page, jsonArray, dramaList.size >= pageSize)
                        } catch (e: Exception) {
                            responseJson = buildErrorResponse(CODE_EXCEPTION, "数据处理失败: ${e.message}")
                        } finally {
                            latch.countDown()
                        }
                    }

                    // The SDK's own error code is passed through as the envelope code, so codes
                    // here are not limited to this object's CODE_ constants.
                    override fun onError(code: DJXError) {
                        responseJson = buildErrorResponse(
                            code.code,
                            "获取分类[$category]第${page}页失败: ${code.msg}"
                        )
                        latch.countDown()
                    }
                }
            )

            // 等待1秒钟
            val completed = latch.await(1, TimeUnit.SECONDS)
            // A timeout yields CODE_TIMEOUT with no fallback data, unlike the category list
            // method.
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "获取数据超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "获取分类[$category]第${page}页异常: ${e.message}")
        }
    }

    /**
     * 获取推荐短剧列表
     *
     * @param [page] 页码
     * @param [pageSize] 每页数量
     */
    @JvmStatic
    fun getRecommendDramaList(page: Int, pageSize: Int = 20): String {
        console.log("MartenBytedance", "获取推荐短剧列表 - 页码: $page")

        // 参数验证
        if (page < 1) {
            return buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0")
        }
        if (pageSize !in 1..50) {
            return buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须为1-50")
        }

        return try {
            if (!checkDramaSdkReady()) {
                // 自动初始化SDK
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧SDK未初始化")
                }
            }

            val service = DJXSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧服务不可用")
            }

            // 等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取推荐失败")
            val latch = CountDownLatch(1)

            // 调用API - 直接使用IDJXCallback接口
            service.requestAllDramaByRecommend(
                page,
                pageSize,
                object : IDJXCallback<List<DJXDrama>> {
                    override fun onSuccess(
                        data: List<DJXDrama>,
                        others: DJXOthers?
                    ) {
                        try {
                            val jsonArray = convertDramasToJsonArray(data)
                            console.log("MartenBytedance", "✅ 推荐短剧第${page}页获取成功，数量: ${data.size}")
                            responseJson = buildListResponse(page, jsonArray, data.size >= pageSize)
                        } catch (e: Exception) {
                            responseJson = buildErrorResponse(CODE_EXCEPTION, "处理数据失败: ${e.message}")
                        } finally {
                            latch.countDown()
                        }
                    }

                    override fun onError(code: DJXError) {
                        responseJson = buildErrorResponse(code.code, "获取推荐失败: ${code.msg}")
                        latch.countDown()
                    }
                }
            )

            // 等待结果
            val completed = latch.await(1, TimeUnit.SECONDS)
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "获取推荐超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "获取推荐短剧异常: ${e.message}")
        }
    }

    /**
     * 获取短剧详情
     *
     * @param [dramaId] 短剧ID
     */
    @JvmStatic
    fun getDramaDetailForUTS(dramaId: Long): String {
        console.log("MartenBytedance", "获取短剧详情 - ID: $dramaId")

        // Ids of zero or below are rejected before any SDK work. A valid id is sent as a
        // one-element list.
        if (dramaId <= 0) {
            return buildErrorResponse(CODE_INVALID_PARAM, "短剧ID无效")
        }

        return try {
            if (!checkDramaSdkReady()) {
                // 自动初始化SDK
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧SDK未初始化")
                }
            }

            val service = DJXSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧服务不可用")
            }

            // 等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取详情失败")
            val latch = CountDownLatch(1)

            // 调用API - 直接使用IDJXCallback接口
            service.requestDrama(
                java.util.Collections.singletonList(dramaId),
                object : IDJXCallback<List<DJXDrama>> {
                    override fun onSuccess(
                        data: List<DJXDrama>,
                        others: DJXOthers?
                    ) {
                        try {
                            // Only the first returned drama is converted and any extra items are
                            // ignored. An empty result is reported as an invalid-param "not found"
                            // error, not as an SDK error.
                            if (data.isNotEmpty()) {
                                val dramaJson = dramaToJsonObject(data[0])
                                responseJson = buildSuccessResponse(dramaJson, "获取详情成功")
                            } else {
                                responseJson = buildErrorResponse(CODE_INVALID_PARAM, "未找到该短剧")
                            }
                        } catch (e: Exception) {
                            responseJson = buildErrorResponse(CODE_EXCEPTION, "处理详情数据异常: ${e.message}")
                        } finally {
                            latch.countDown()
                        }
                    }

                    override fun onError(code: DJXError) {
                        // A null SDK message falls back to the generic "获取详情失败".
                        responseJson = buildErrorResponse(code.code, code.msg ?: "获取详情失败")
                        latch.countDown()
                    }
                }
            )

            // 等待结果
            val completed = latch.await(1, TimeUnit.SECONDS)
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "获取详情超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "获取短剧详情异常: ${e.message}")
        }
    }

    /**
     * 通过新Activity打开短剧详情页
     *
     * @param [activity] 当前Activity
     * @param [dramaId] 短剧ID
     * @param [episodeIndex] 开始集数
     */
    @JvmStatic
    fun openDramaPageWithActivity(
        activity: Activity,
        dramaId: Long,
        episodeIndex: Int = 0
    ): Boolean {

        console.log("MartenBytedance", "通过新Activity打开短剧播放页")

        return try {
            // Uses checkDJXSDK, the SDK's own started state, instead of checkDramaSdkReady. It
            // therefore needs no stored context and never triggers initialization, and it returns
            // false when the SDK has not started. episodeIndex is passed to
            // DramaPlayerActivity.start unchanged.
            if (!checkDJXSDK()) {
                console.log("MartenBytedance", "❌ SDK未启动，无法打开短剧")
                return false
            }

            // 启动Activity
            DramaPlayerActivity.start(
                activity,
                dramaId,
                episodeIndex
            )

            true
        } catch (e: Exception) {
            console.log("MartenBytedance", "❌ 启动Activity失败: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * 获取小说分类列表（包含"推荐"分类）
     *
     */
    @JvmStatic
    fun getNovelCategoriesForUTS(): String {
        console.log("MartenBytedance", "获取小说分类列表")

        return try {
            // A failed on-demand init returns not-initialized. The check reads the novel flag, but
            // initPangleSDKForUTS reports success based on the drama SDK alone, so the service
            // lookup below is the next guard.
            if (!checkNovelSdkReady()) {
                // 自动初始化SDK
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "小说SDK未初始化")
                }
            }

            val service = NovSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "小说服务不可用")
            }

            // 使用CountDownLatch等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取小说分类失败")
            val latch = CountDownLatch(1)

            service.requestCategoryList(object : INovCallback<List<NovCategory>> {
                override fun onError(code: DJXError) {
                    responseJson = buildErrorResponse(code.code, "获取小说分类列表失败: ${code.msg}")
                    latch.countDown()
                }

                override fun onSuccess(
                    data: List<NovCategory>,
                    others: DJXOthers?
                ) {
                    try {
                        // 创建"推荐"分类
                        val recommendCategory = JSONObject().apply {
                            // Id 0 ties this entry to getNovelListByCategoryForUTS, which sends
                            // categoryId 0 to the recommend feed instead of the category API.
                            put("id", 0)  // 推荐分类ID为0
                            put("name", "推荐")
                            put("description", "热门推荐小说")
                            put("children", JSONArray()) // 空的子分类
                        }

                        // 转换原有分类数据
                        val categoriesArray = convertNovCategoriesToJson(data)

                        // 创建完整的分类列表（推荐 + 原有分类）
                        val finalCategories = JSONArray().apply {
                            put(recommendCategory)
                            // SDK categories are copied one by one after the recommend entry, so
                            // it stays at index 0. For example, three SDK categories give total=4
                            // and hasRecommend=true.
                            for (i in 0 until categoriesArray.length()) {
                                put(categoriesArray.get(i))
                            }
                        }

                        val resultJson = JSONObject().apply {
                            put("categories", finalCategories)
                            put("total", finalCategories.length())
                            put("hasRecommend", true) // 标记包含推荐分类
                        }

                        responseJson = buildSuccessResponse(resultJson, "获取小说分类成功")
                    } catch (e: Exception) {
                        responseJson = buildErrorResponse(CODE_EXCEPTION, "处理分类数据失败: ${e.message}")
                    } finally {
                        latch.countDown()
                    }
                }
            })

            // 等待1秒钟
            val completed = latch.await(1, TimeUnit.SECONDS)
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "获取小说分类超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "获取小说分类异常: ${e.message}")
        }
    }

    /**
     * 获取指定分类的小说列表
     *
     * @param [categoryId] 分类ID，0为推荐分类
     * @param [page] 页码
     * @param [pageSize] 每页数量
     */
    @JvmStatic
    fun getNovelListByCategoryForUTS(categoryId: Int, page: Int, pageSize: Int = 20): String {
        console.log("MartenBytedance", "获取小说列表 - 分类ID: $categoryId, 页码: $page")

        // 参数验证
        if (page < 1) {
            return buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0")
        }
        if (pageSize !in 1..50) {
            return buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须1-50")
        }

        return try {
            // 如果是推荐分类（categoryId=0），使用推荐API
            if (categoryId == 0) {
                return getRecommendNovelsForUTS(page, pageSize)
            }

            if (!checkNovelSdkReady()) {
                // 自动初始化SDK
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "小说SDK未初始化")
                }
            }

            val service = NovSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "小说服务不可用")
            }

            // 使用CountDownLatch等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取小说列表失败")
            val latch = CountDownLatch(1)

            service.requestStoryByCategory(
                categoryId,
                1,
                page,
                pageSize,
                object : INovCallback<List<NovStory>> {
                    override fun onError(code: DJXError) {
                        responseJson = buildErrorResponse(code.code, "获取小说列表失败: ${code.msg}")
                        latch.countDown()
                    }

                    override fun onSuccess(
                        data: List<NovStory>,
                        others: DJXOthers?
                    ) {
                        try {
                            // 转换小说列表数据
                            val novelsArray = JSONArray()
                            for (novel in data) {
                                val novelJson = convertNovNovelToJson(novel)
                                novelsArray.put(novelJson)
                            }

                            // Builds the same page, data and hasMore shape that buildListResponse
                            // produces for dramas, with hasMore again meaning a full page was
                            // returned.
                            val resultJson = JSONObject().apply {
                                put("page", page)
                                put("data", novelsArray)
                                put("hasMore", data.size >= pageSize)
                            }

                            responseJson = buildSuccessResponse(resultJson, "获取小说列表成功")
                        } catch (e: Exception) {
                            responseJson = buildErrorResponse(CODE_EXCEPTION, "处理小说数据失败: ${e.message}")
                        } finally {
                            latch.countDown()
                        }
                    }
                }
            )

            // 等待1秒钟
            val completed = latch.await(1, TimeUnit.SECONDS)
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "获取小说列表超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "获取小说列表异常: ${e.message}")
        }
    }

    /**
     * 获取推荐小说列表
     *
     * @param [page] 页码
     * @param [pageSize] 每页数量
     */
    @JvmStatic
    fun getRecommendNovelsForUTS(page: Int, pageSize: Int = 20): String {
        console.log("MartenBytedance", "getRecommendNovelsForUTS - 获取推荐小说，页码: $page, 每页: $pageSize")

        // 参数验证
        if (page < 1) {
            return buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0")
        }
        if (pageSize !in 1..50) {
            return buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须1-50")
        }

        return try {
            if (!checkNovelSdkReady()) {
                console.log("MartenBytedance", "❌ 小说SDK未就绪，尝试初始化...")

                // 尝试初始化
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "小说SDK未初始化")
                }
            }

            val service = NovSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "小说服务不可用")
            }

            // 使用CountDownLatch等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取推荐小说失败")
            val latch = CountDownLatch(1)

            console.log("MartenBytedance", "开始请求推荐小说，页码: $page")
            service.requestStoryFeed(
                1,
                page,
                pageSize,
                object : INovCallback<List<NovStory>> {
                    override fun onError(code: DJXError) {
                        val errorMsg = "获取推荐小说失败: code=${code.code} msg=${code.msg ?: "未知错误"}"
                        console.error("MartenBytedance", "❌ $errorMsg")
                        responseJson = buildErrorResponse(code.code, errorMsg)
                        latch.countDown()
                    }

                    override fun onSuccess(
                        data: List<NovStory>,
                        others: DJXOthers?
                    ) {
                        try {
                            // 转换小说列表数据
                            val novelsArray = JSONArray()
                            for (novel in data) {
                                val novelJson = convertNovNovelToJson(novel)
                                novelsArray.put(novelJson)
                            }

                            console.log("MartenBytedance", "✅ 获取推荐小说成功，数量: ${data.size}")

                            val resultJson = JSONObject().apply {
                                put("page", page)
                                put("data", novelsArray)
                                put("hasMore", data.size >= pageSize)
                            }

                            responseJson = buildSuccessResponse(resultJson, "获取推荐小说成功")
                        } catch (e: Exception) {
                            console.error("MartenBytedance", "处理推荐小说数据异常: ${e.message}")
                            responseJson = buildErrorResponse(CODE_EXCEPTION, "处理推荐小说数据失败: ${e.message}")
                        } finally {
                            latch.countDown()
                        }
                    }
                }
            )

            // 等待1秒钟
            val completed = latch.await(1, TimeUnit.SECONDS)
            if (!completed) {
                console.log("MartenBytedance", "获取推荐小说超时")
                return buildErrorResponse(CODE_TIMEOUT, "获取推荐小说超时")
            }

            responseJson
        } catch (e: Exception) {
            console.error("MartenBytedance", "获取推荐小说异常: ${e.message}")
            buildErrorResponse(CODE_EXCEPTION, "获取推荐小说异常: ${e.message}")
        }
    }

    /**
     * 获取小说详情
     *
     * @param [storyId] 小说ID
     */
    @JvmStatic
    fun getNovelDetailForUTS(storyId: Long): String {
        console.log("MartenBytedance", "获取小说详情 - ID: $storyId")

        if (storyId <= 0) {
            return buildErrorResponse(CODE_INVALID_PARAM, "小说ID无效")
        }

        return try {
            // Unlike the other novel queries, this one does not initialize on demand. If the SDK
            // is not ready it returns not-initialized at once.
            if (!checkNovelSdkReady()) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "小说SDK未初始化")
            }

            val service = NovSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "小说服务不可用")
            }

            // 使用CountDownLatch等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取小说详情失败")
            val latch = CountDownLatch(1)

            // toInt() keeps only the low 32 bits of the id. For example, 2147483648 is sent as
            // -2147483648, and ids up to Int.MAX_VALUE pass through unchanged.
            service.requestStoryByIds(
                listOf(storyId.toInt()),
                1,
                20,
                object : INovCallback<List<NovStory>> {
                    override fun onError(code: DJXError) {
                        responseJson = buildErrorResponse(code.code, code.msg ?: "获取详情失败")
                        latch.countDown()
                    }

                    override fun onSuccess(
                        data: List<NovStory>,
                        others: DJXOthers?
                    ) {
                        try {
                            if (data.isNotEmpty()) {
                                // storyToJsonObject is used instead of the plain converter, so the
                                // detail always carries the title and chapterCount keys.
                                val novelJson = storyToJsonObject(data[0])
                                responseJson = buildSuccessResponse(novelJson, "获取小说详情成功")
                            } else {
                                responseJson = buildErrorResponse(CODE_INVALID_PARAM, "未找到该小说")
                            }
                        } catch (e: Exception) {
                            responseJson = buildErrorResponse(CODE_EXCEPTION, "处理详情数据异常: ${e.message}")
                        } finally {
                            latch.countDown()
                        }
                    }
                }
            )

            // 等待1秒钟
            val completed = latch.await(1, TimeUnit.SECONDS)
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "获取小说详情超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "获取小说详情异常: ${e.message}")
        }
    }

    /**
     * 直接打开小说阅读器（支持广告解锁）
     *
     * @param [activity] Activity上下文
     * @param [storyId] 小说ID
     */
    @JvmStatic
    fun openNovelReaderForUTS(activity: Activity, storyId: Long): String {
        console.log("MartenBytedance", "打开小说阅读器 - 故事ID: $storyId")

        if (storyId <= 0) {
            return buildErrorResponse(CODE_INVALID_PARAM, "小说ID无效")
        }

        return try {
            // The story is fetched first so the reader receives a full NovStory object, then the
            // reader is opened from inside the callback.
            if (!checkNovelSdkReady()) {
                // 自动初始化SDK
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "小说SDK未初始化")
                }
            }

            // 先获取小说详情，再打开阅读器
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "打开阅读器失败")
            val latch = CountDownLatch(1)

            val novelService = NovSdk.service()
            if (novelService != null) {
                novelService.requestStoryByIds(
                    listOf(storyId.toInt()),
                    1,
                    20,
                    object : INovCallback<List<NovStory>> {
                        override fun onError(code: DJXError) {
                            responseJson = buildErrorResponse(code.code, "获取小说详情失败: ${code.msg}")
                            latch.countDown()
                        }

                        // 处理List<NovStory>类型
                        override fun onSuccess(
                            data: List<NovStory>,
                            others: DJXOthers?
                        ) {
                            try {
                                if (data.isNotEmpty()) {
                                    // The lock map and currentReadingNovel are set on the
                                    // callback's thread before the reader block is handed to
                                    // runOnUiThread, so they already describe this story when that
                                    // block runs.
                                    val story = data.first()

                                    // 初始化解锁状态
                                    initNovelLockMap(story)

                                    // 在主线程中打开阅读器
                                    activity.runOnUiThread {
                                        openNovelReaderInternal(activity, story)
                                    }
                                    // The success response is built before the posted block runs
                                    // on the UI thread. A failure inside openNovelReaderInternal
                                    // is logged there, not reported in this response.
                                    responseJson = buildSuccessResponse(
                                        storyToJsonObject(story),
                                        "正在打开阅读器"
                                    )
                                } else {
                                    responseJson = buildErrorResponse(CODE_INVALID_PARAM, "未找到该小说")
                                }
                            } catch (e: Exception) {
                                responseJson = buildErrorResponse(CODE_EXCEPTION, "打开阅读器异常: ${e.message}")
                            } finally {
                                latch.countDown()
                            }
                        }
                    }
                )
            } else {
                responseJson = buildErrorResponse(CODE_NOT_INITIALIZED, "小说服务不可用")
                // With no service, the latch is counted down here so the await below returns at
                // once with this error.
                latch.countDown()
            }

            // 等待结果
            val completed = latch.await(1, TimeUnit.SECONDS)
            // The request has already been sent when the wait times out. A late success still
            // resets the lock map and opens the reader, even though this call returned a timeout
            // error.
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "打开阅读器超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "打开小说阅读器异常: ${e.message}")
        }
    }

    /**
     * 获取短剧历史观看记录
     *
     * @param [page] 页码
     * @param [pageSize] 每页数量
     */
    @JvmStatic
    fun getDramaHistoryListForUTS(page: Int, pageSize: Int = 20): String {
        console.log("MartenBytedance", "获取短剧历史记录 - 页码: $page, 每页: $pageSize")

        // 参数验证
        if (page < 1) {
            return buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0")
        }
        if (pageSize !in 1..50) {
            return buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须1-50")
        }

        return try {
            if (!checkDramaSdkReady()) {
                // 自动初始化SDK
                val initResult = initPangleSDKForUTS()
                val initJson = JSONObject(initResult)
                if (!initJson.optBoolean("success", false)) {
                    return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧SDK未初始化")
                }
            }

            val service = DJXSdk.service()
            if (service == null) {
                return buildErrorResponse(CODE_NOT_INITIALIZED, "短剧服务不可用")
            }

            // 使用CountDownLatch等待异步结果
            var responseJson: String = buildErrorResponse(CODE_EXCEPTION, "获取历史记录失败")
            val latch = CountDownLatch(1)

            // 调用真实API - 直接使用IDJXCallback接口
            service.getDramaHistory(
                page,
                pageSize,
                object : IDJXCallback<List<DJXDrama>> {
                    override fun onSuccess(
                        data: List<DJXDrama>,
                        others: DJXOthers?
                    ) {
                        try {
                            val jsonArray = convertDramasToJsonArray(data)
                            console.log("MartenBytedance", "✅ 获取短剧历史记录第${page}页成功，数量: ${data.size}")
                            // History pages use the same full-page rule for hasMore as the other
                            // lists.
                            responseJson = buildListResponse(page, jsonArray, data.size >= pageSize)
                        } catch (e: Exception) {
                            responseJson = buildErrorResponse(CODE_EXCEPTION, "处理历史记录数据失败: ${e.message}")
                        } finally {
                            latch.countDown()
                        }
                    }

                    override fun onError(code: DJXError) {
                        responseJson = buildErrorResponse(code.code, "获取历史记录失败: ${code.msg}")
                        latch.countDown()
                    }
                }
            )

            // 等待结果
            val completed = latch.await(1, TimeUnit.SECONDS)
            if (!completed) {
                return buildErrorResponse(CODE_TIMEOUT, "获取历史记录超时")
            }

            responseJson
        } catch (e: Exception) {
            buildErrorResponse(CODE_EXCEPTION, "获取短剧历史记录异常: ${e.message}")
        }
    }

    // ======================================================
    // 私有工具方法
    // ======================================================

    /**
     * 构建成功响应
     */
    private fun buildSuccessResponse(data: Any? = null, msg: String = "成功"): String {
        // Every success envelope carries CODE_SUCCESS and success=true. The on-demand init checks
        // in this object read the "success" key, not "code".
        return JSONObject().apply {
            put("code", CODE_SUCCESS)
            put("success", true)
            put("msg", msg)
            // JSONObject.put with a null value removes the key. Putting JSONObject.NULL keeps
            // "data" present as JSON null, so every response has code, success, msg and data. wrap
            // turns a Kotlin Map into a JSON object, which put alone would write as its toString.
            put("data", JSONObject.wrap(data) ?: JSONObject.NULL)
        }.toString()
    }

    /**
     * 构建错误响应
     */
    private fun buildErrorResponse(code: Int, msg: String, data: Any? = null): String {
        // It is private and every call in this object omits data, so the data key holds JSON null
        // in each error envelope, keeping the same four keys as a success.
        return JSONObject().apply {
            put("code", code)
            put("success", false)
            put("msg", msg)
            put("data", data ?: JSONObject.NULL)
        }.toString()
    }

    /**
     * 构建列表响应
     */
    private fun buildListResponse(page: Int, data: JSONArray, hasMore: Boolean): String {
        // For example, page=2 with a full page gives data {"page":2,"data":[...],"hasMore":true}
        // inside a success envelope whose msg is "获取成功".
        val dataObj = JSONObject().apply {
            put("page", page)
            put("data", data)
            put("hasMore", hasMore)
        }
        return buildSuccessResponse(dataObj, "获取成功")
    }

    /**
     * 转换短剧列表到JSON数组
     */
    private fun convertDramasToJsonArray(dramas: List<DJXDrama>): JSONArray {
        val array = JSONArray()
        dramas.forEach { drama ->
            array.put(dramaToJsonObject(drama))
        }
        return array
    }

    /**
     * DJXDrama转JSONObject（支持类型安全）
     */
    private fun dramaToJsonObject(drama: DJXDrama): JSONObject {
        val obj = JSONObject()

        try {
            // 获取类及其所有父类
            val classes = mutableListOf<Class<*>>()
            // Walks from the runtime class up through its superclasses and stops before Object, so
            // inherited fields are included. Subclasses come first in the list.
            var currentClass: Class<*>? = drama.javaClass
            while (currentClass != null && currentClass != Any::class.java) {
                classes.add(currentClass)
                currentClass = currentClass.superclass
            }

            // 使用Set避免重复字段（子类覆盖父类）
            val processedFields = mutableSetOf<String>()

            for (clazz in classes) {
                val fields: Array<Field> = clazz.declaredFields

                // Because subclasses are visited first, a name declared in both child and parent
                // takes the child's value. The name is recorded only after a successful put, so if
                // the child field cannot be read, a same-named parent field is tried instead.
                for (field in fields) {
                    // 跳过已经处理过的同名字段
                    if (processedFields.contains(field.name)) continue

                    try {
                        // declaredFields also lists static fields, and field.get returns their
                        // values, so static fields of these classes appear in the output too. A
                        // failure on one field skips only that field.
                        field.isAccessible = true
                        val value = field.get(drama)

                        // Strings, numbers and Booleans are copied as they are, a Date becomes
                        // epoch milliseconds and an enum becomes its name. Collection items and
                        // any other object are turned into strings through the UTS toString helper
                        // imported at the top.
                        when (value) {
                            null -> obj.put(field.name, JSONObject.NULL)
                            is String -> obj.put(field.name, value)
                            is Number -> obj.put(field.name, value)
                            is Boolean -> obj.put(field.name, value)
                            is Date -> obj.put(field.name, value.time) // 日期转时间戳
                            is Enum<*> -> obj.put(field.name, value.name) // 枚举转字符串
                            is Collection<*> -> {
                                // 处理集合类型
                                val array = JSONArray()
                                for (item in value) {
                                    when (item) {
                                        null -> array.put(JSONObject.NULL)
                                        else -> array.put(item.toString(10))
                                    }
                                }
                                obj.put(field.name, array)
                            }
                            else -> obj.put(field.name, value.toString(10))
                        }

                        processedFields.add(field.name)
                    } catch (e: Exception) {
                        // 忽略完全无法访问的字段
                        continue
                    }
                }
            }
        } catch (e: Exception) {
            console.error("MartenBytedance", "转换对象到JSON失败: ${e.message}")
            // If the class walk itself throws, an "error" key is added next to the fields already
            // written, so the result can be partial.
            obj.put("error", "数据转换失败")
        }

        return obj
    }

    /**
     * 转换小说分类列表到JSON
     */
    private fun convertNovCategoriesToJson(categories: List<NovCategory>): JSONArray {
        val array = JSONArray()
        categories.forEach { category ->
            array.put(convertNovCategoryToJson(category))
        }
        return array
    }

    /**
     * 单个小说分类转JSON
     */
    private fun convertNovCategoryToJson(category: NovCategory): JSONObject {
        val obj = JSONObject()
        try {
            obj.put("id", category.id)
            obj.put("name", category.name ?: "")
            obj.put("description", "") // 描述字段置空

            // 递归处理子分类
            val childrenArray = JSONArray()
            // Recursion has no depth limit. A null children list gives an empty array, so nested
            // categories share the id, name, description and children shape of the recommend entry
            // built in getNovelCategoriesForUTS.
            category.children?.forEach { child ->
                childrenArray.put(convertNovCategoryToJson(child))
            }
            obj.put("children", childrenArray)
        } catch (e: Exception) {
            console.error("MartenBytedance", "转换小说分类数据失败: ${e.message}")
        }
        return obj
    }

    /**
     * 转换小说列表到JSON（通用方法）
     */
    private fun convertNovNovelToJson(novel: NovStory): JSONObject {
        val obj = JSONObject()
        try {
            // Unlike dramaToJsonObject, only the story's own class is scanned, not its
            // superclasses, and collections are not expanded but go through the fallback string
            // branch.
            novel.javaClass.declaredFields.forEach { field ->
                try {
                    field.isAccessible = true
                    val value = field.get(novel)

                    when (value) {
                        null -> obj.put(field.name, JSONObject.NULL)
                        is String -> obj.put(field.name, value)
                        is Number -> obj.put(field.name, value)
                        is Boolean -> obj.put(field.name, value)
                        is Date -> obj.put(field.name, value.time)
                        is Enum<*> -> obj.put(field.name, value.name)
                        else -> obj.put(field.name, value.toString(10))
                    }
                } catch (e: Exception) {
                    // 忽略无法访问的字段
                }
            }
        } catch (e: Exception) {
            console.error("MartenBytedance", "转换小说数据失败: ${e.message}")
        }
        return obj
    }

    /**
     * 转换小说故事到JSONObject（专门方法）
     */
    private fun storyToJsonObject(story: NovStory): JSONObject {
        // The reflected key names depend on the SDK class, so the extra keys below are added only
        // when absent. title defaults to "未知小说" and chapterCount comes from story.total.
        val obj = convertNovNovelToJson(story)

        // 确保常用字段存在
        if (!obj.has("coverImage")) {
            try {
                // getDeclaredField throws when no field named "cover" exists. That exception is
                // swallowed, and coverImage is also left out when the field is not a String.
                val coverField = story.javaClass.getDeclaredField("cover")
                coverField.isAccessible = true
                val cover = coverField.get(story) as? String
                cover?.let { obj.put("coverImage", it) }
            } catch (e: Exception) {
                // 忽略
            }
        }

        if (!obj.has("title")) {
            obj.put("title", story.title ?: "未知小说")
        }

        if (!obj.has("chapterCount")) {
            obj.put("chapterCount", story.total)
        }

        return obj
    }

    /**
     * 清理过期的广告回调
     */
    private fun cleanExpiredCallbacks() {
        val now = System.currentTimeMillis()
        // AD_CALLBACK_TIMEOUT is 300000 ms. An entry is expired only when it is strictly older than
        // this, so an entry exactly 300000 ms old is kept. This cleanup runs only from
        // saveAdCallbackDirectly, so stale entries stay in the map until the next save.

        val expiredIds = mutableListOf<String>()

        // Ids are collected first and removed after the loop, because removing entries from the
        // map while iterating it with forEach would throw ConcurrentModificationException. Each
        // expired callback gets onError first, ending its pending unlock as a failure.
        adCallbacks.forEach { (id, info) ->
            if (now - info.timestamp > AD_CALLBACK_TIMEOUT) {
                expiredIds.add(id)
                try {
                    info.callback.onError()
                } catch (e: Exception) {
                    console.error("MartenBytedance", "清理过期回调失败: ${e.message}")
                }
            }
        }

        expiredIds.forEach { adCallbacks.remove(it) }

        if (expiredIds.isNotEmpty()) {
            console.log("MartenBytedance", "清理了 ${expiredIds.size} 个过期广告回调")
        }
    }

    /**
     * 初始化小说解锁状态
     */
    private fun initNovelLockMap(story: NovStory) {
        // Clearing first means only the most recently opened story's chapters are tracked. Opening
        // another book discards the previous state.
        novelLockMap.clear()
        // For the loop below, total=3 gives {"1":false,"2":true,"3":true}, while total=0 leaves
        // the map empty because the range 1 until 1 is empty.
        currentReadingNovel = story

        // 初始化所有章节的解锁状态，第一章默认解锁
        (1 until story.total + 1).forEach { chapterIndex ->
            novelLockMap[chapterIndex.toString()] = (chapterIndex != 1)
        }

        console.log("MartenBytedance", "初始化解锁状态，总章节数: ${story.total}")
    }

    /**
     * 内部方法：打开小说阅读器
     */
    private fun openNovelReaderInternal(activity: Activity, story: NovStory) {
        try {
            val readerConfig = NovReaderConfig().apply {
                // Every open builds fresh listener and interceptor instances through the create
                // methods below and pairs them with the custom reward-ad mode.
                rewardAdMode = NovReaderConfig.NovRewardAdMode.MODE_CUSTOM
                unlockListener = createNovelUnlockListener()
                readerListener = createNovelReaderListener()
                lockerInterceptor = createNovelLockerInterceptor()

                // 设置阅读器样式
                defaultPageTurnMode = NovReaderConfig.NovPageTurnMode.TURN_LEFT_RIGHT_TRANSLATE
                defaultTextSize = 23
                endPageRecSize = 3
                endPageCardStyle = NovReaderConfig.NovEndPageCardStyle.STYLE_MIX
            }

            val params = NovWidgetReaderParams(story, readerConfig)
            // When factory() returns null, the safe call skips openReader without an error, and
            // the success log below still prints.
            NovSdk.factory()?.openReader(params)

            console.log("MartenBytedance", "✅ 小说阅读器已打开: ${story.title}")

        } catch (e: Exception) {
            // Only logged: this runs from runOnUiThread, where a rethrow would crash the app.
            console.error("MartenBytedance", "打开阅读器失败: ${e.message}")
        }
    }

    /**
     * 创建小说解锁监听器
     */
    private fun createNovelUnlockListener(): INovUnlockListener = NovelUnlockListener()

    /**
     * 创建阅读器过程监听器
     */
    private fun createNovelReaderListener(): INovReaderListener = NovelReaderListener()

    /**
     * 创建拦截器
     */
    private fun createNovelLockerInterceptor(): INovLockerInterceptor = NovelLockerInterceptor()

}
