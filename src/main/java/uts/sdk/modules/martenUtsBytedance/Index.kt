/*
 * Exposes top-level functions that the JS side calls for the drama and novel features, and each
 * one delegates to the MartenBytedance object. Results come back as a Boolean, a String, or a
 * UTSPromise of a JSON string. The promise functions check their arguments, call the matching
 * MartenBytedance method and resolve with its string. On failure they either reject with a
 * buildErrorResponse string or resolve with a hand-built fallback whose success field is true,
 * depending on the function. Ad events run the other way: onAdEvent stores a JS callback in
 * adRequestCallback and forwards each request from MartenBytedance to it, and handleAdResult
 * passes a callbackId and two playback flags to handleAdResultDirectly. The ByJs functions at the
 * end turn those promises into Deferred values with toDeferred or pass Boolean and String results
 * straight through.
 */
package uts.sdk.modules.martenUtsBytedance

import io.dcloud.uts.Date
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.dcloud.uts.substring
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred

/**
 * 字节跳动SDK UTS接口
 * 整合穿山甲和番茄小说SDK管理功能
 */

// JS端传入的广告事件回调
var adRequestCallback: ((Any) -> Unit)? = null

// 初始化上下文
fun initializeContext(): Boolean {
    // Returns false rather than throwing, so callers only check the Boolean. A null Activity and
    // any exception from MartenBytedance.initialize both end up as false.
    try {
        val activity = UTSAndroid.getUniActivity()
        if (activity != null) {
            // The Activity is handed to MartenBytedance here, and initPangleSDK calls this
            // function before it calls initPangleSDKForUTS.
            MartenBytedance.initialize(activity)
            return true
        } else {
            console.error("无法获取应用Activity")
            return false
        }
    } catch (contextInitError: Throwable) {
        console.error("初始化上下文失败:", contextInitError)
        return false
    }
}

// 构建错误响应
fun buildErrorResponse(code: Number, msg: String): String {
    // Builds the rejection payload shared by the promise functions: a JSON string with code,
    // success false, msg and a null data field. JS callers can therefore parse a rejection reason
    // the same way they parse a normal result.
    return JSON.stringify(_uO(
        "code" to code,
        "success" to false,
        "msg" to msg,
        "data" to null
    ))
}

// ==================== 穿山甲SDK 导出接口 ====================

/**
 * 注册广告事件监听器
 * 监听短剧广告播放请求事件
 */
fun onAdEvent(callback: (Any) -> Unit) {
    // The global is written before registration and read again inside the listener each time an
    // event arrives. A second call to onAdEvent therefore changes which JS callback gets later
    // events. The value stays stored even if the registration below throws.
    adRequestCallback = callback
    console.log("UTS: 设置广告事件监听器")
    
    try {
        // The listener gets callbackId, dramaId and dramaTitle and repackages them, with a
        // millisecond timestamp from Date.now, into an object whose event field is SHOW_AD.
        MartenBytedance.onAdEvent { callbackId, dramaId, dramaTitle ->
            console.log("UTS: 收到广告请求", callbackId, dramaId, dramaTitle)
            
            // The ?. operator drops the event without error when adRequestCallback is null at the
            // time the listener fires.
            adRequestCallback?.invoke(_uO(
                "event" to "SHOW_AD",
                "callbackId" to callbackId,
                "dramaId" to dramaId,
                "dramaTitle" to dramaTitle,
                "timestamp" to Date.now()
            ))
        }
        
        console.log("UTS: 广告事件监听器注册成功")
    } catch (registerError: Throwable) {
        console.error("UTS: 注册广告事件监听器失败:", registerError)
    }
}

/**
 * 直接处理广告结果
 * JS端广告播放完成后调用此方法处理结果
 * @param callbackId 广告请求的回调ID
 * @param isSuccess 广告是否播放成功
 * @param isEnded 广告是否播放结束
 */
fun handleAdResult(
    callbackId: String,
    isSuccess: Boolean,
    isEnded: Boolean
): UTSPromise<String> {
    // This promise never calls reject. Every path resolves with a string, including an exception
    // from handleAdResultDirectly, so the JS side must read success from the payload.
    return UTSPromise<String> { resolve, reject ->
        try {
            console.log("UTS: 处理广告结果:", callbackId, isSuccess, isEnded)
            
            // 直接调用Kotlin方法
            val resultStr = MartenBytedance.handleAdResultDirectly(
                callbackId,
                isSuccess,
                isEnded
            )
            
            // 结果可解析为JSON时重新序列化，否则原样返回
            try {
                // Parsing and then stringifying again gives a normalized JSON string when
                // resultStr is valid JSON. If parse throws, the inner catch resolves the raw
                // string instead.
                resolve(JSON.stringify(JSON.parse(resultStr)))
            } catch (e: Throwable) {
                resolve(resultStr)
            }
        } catch (directError: Throwable) {
            console.error("UTS: 处理广告结果失败:", directError)
            
            // The failure payload is an anonymous UTSJSONObject whose var fields become the keys
            // success, code and msg. Unlike buildErrorResponse, it carries no data key.
            resolve(JSON.stringify(object : UTSJSONObject() {
                var success: Boolean = false
                var code: Number = CODE_EXCEPTION
                var msg: String = "处理失败: ${directError}"
            }))
        }
    }
}

/**
 * 初始化穿山甲SDK
 */
fun initPangleSDK(): UTSPromise<String> {
    // Unlike handleAdResult, failures here reject, and the rejection value is the JSON string from
    // buildErrorResponse.
    return UTSPromise<String> { resolve, reject ->
        try {
            // 首先尝试初始化上下文
            if (!initializeContext()) {
                reject(buildErrorResponse(CODE_CONTEXT_NULL, "初始化上下文失败"))
                // Leaving the executor right after reject keeps initPangleSDKForUTS from running
                // when no Activity has been handed to MartenBytedance.
                return@UTSPromise
            }
            
            console.log("UTS: 调用Kotlin initPangleSDKForUTS")
            val result = MartenBytedance.initPangleSDKForUTS()
            console.log("UTS: 初始化结果:", result)
            // The string from MartenBytedance is resolved as is, without the parse-and-stringify
            // step that handleAdResult applies.
            resolve(result)
        } catch (initError: Throwable) {
            console.error("UTS: initPangleSDK异常:", initError)
            reject(buildErrorResponse(CODE_EXCEPTION, "初始化异常: ${initError}"))
        }
    }
}

/**
 * 获取短剧分类列表
 */
fun getDramaCategoriesList(): UTSPromise<String> {
    // Any exception still resolves, with success true and a fixed list of eight category names, so
    // JS callers get a usable list instead of a rejection.
    return UTSPromise<String> { resolve, reject ->
        try {
            console.log("UTS: 调用Kotlin getDramaCategoriesListForUTS")
            val result = MartenBytedance.getDramaCategoriesListForUTS()
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getDramaCategories异常:", error)
            resolve(JSON.stringify(object : UTSJSONObject() {
                var code: Number = CODE_SUCCESS
                var success: Boolean = true
                var msg: String = "获取分类成功"
                var data: UTSArray<String> = _uA(
                    "推荐", "爱情", "喜剧", "悬疑", "古装", "都市", "奇幻", "其他"
                )
            }))
        }
    }
}

/**
 * 根据分类获取短剧列表
 */
fun getDramaListByCategory(
    category: String,
    page: Int,
    pageSize: Int
): UTSPromise<String> {
    return UTSPromise<String> { resolve, reject ->
        try {
            // 参数校验
            if (page < 1) {
                // Pages start at 1, so page 0 or any negative number rejects with
                // CODE_INVALID_PARAM before MartenBytedance is called.
                reject(buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0"))
                return@UTSPromise
            }
            // Accepts 1 through 50 inclusive. For example, pageSize 50 passes, while 0 or 51
            // rejects.
            if (pageSize < 1 || pageSize > 50) {
                reject(buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须1-50"))
                return@UTSPromise
            }
            
            console.log("UTS: 调用Kotlin getDramaListByCategoryForUTS, category: ${category}, page: ${page}, pageSize: ${pageSize}")
            val result = MartenBytedance.getDramaListByCategoryForUTS(category, page, pageSize)
            // Only a 200-character prefix of the result is logged, with "..." appended; the full
            // string is what gets resolved.
            console.log("UTS: 第${page}页列表结果:", result.substring(0, 200) + "...")
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getDramaListByCategory异常:", error)
            // Unlike getDramaCategoriesList and getRecommendDramaList, a failure in the list call
            // rejects rather than resolving a fallback.
            reject(buildErrorResponse(CODE_EXCEPTION, "获取列表失败: ${error}"))
        }
    }
}

/**
 * 获取推荐短剧列表
 */
fun getRecommendDramaList(page: Int, pageSize: Int): UTSPromise<String> {
    // No page or pageSize checks are made here, so the values go straight to
    // MartenBytedance.getRecommendDramaList.
    return UTSPromise<String> { resolve, reject ->
        try {
            console.log("UTS: 调用Kotlin getRecommendDramaList", page, pageSize)
            val result = MartenBytedance.getRecommendDramaList(page, pageSize)
            console.log("UTS: 推荐结果获取成功")
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getRecommendDramaList异常:", error)
            // 返回空数据而不是错误
            resolve(JSON.stringify(object : UTSJSONObject() {
                var code: Number = CODE_SUCCESS
                var success: Boolean = true
                var msg: String = "获取推荐失败，返回空列表"
                var data: UTSJSONObject = _uO(
                    "page" to page,
                    "data" to UTSArray<UTSJSONObject>(),
                    "hasMore" to false
                )
            }))
        }
    }
}

/**
 * 获取短剧详情
 */
fun getDramaDetail(dramaId: Long): UTSPromise<String> {
    return UTSPromise<String> { resolve, reject ->
        try {
            // Only IDs above zero reach MartenBytedance; 0 and negative IDs reject with
            // CODE_INVALID_PARAM.
            if (dramaId <= 0) {
                reject(buildErrorResponse(CODE_INVALID_PARAM, "短剧ID无效"))
                return@UTSPromise
            }
            
            console.log("UTS: 调用Kotlin getDramaDetailForUTS, dramaId: ${dramaId}")
            val result = MartenBytedance.getDramaDetailForUTS(dramaId)
            // As in getDramaListByCategory, only the first 200 characters of the result go to the
            // log.
            console.log("UTS: 详情结果:", result.substring(0, 200) + "...")
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getDramaDetail异常:", error)
            reject(buildErrorResponse(CODE_EXCEPTION, "获取详情失败: ${error}"))
        }
    }
}

// ==================== 番茄小说SDK 导出接口 ====================

/**
 * 获取小说分类列表
 */
fun getNovelCategories(): UTSPromise<String> {
    // Failures resolve with a fixed category structure rather than rejecting, so callers of this
    // function receive category data either way.
    return UTSPromise<String> { resolve, reject ->
        try {
            console.log("UTS: 调用Kotlin getNovelCategoriesForUTS")
            val result = MartenBytedance.getNovelCategoriesForUTS()
            console.log("UTS: 小说分类结果获取成功")
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getNovelCategories异常:", error)
            // 返回默认分类数据
            resolve(JSON.stringify(object : UTSJSONObject() {
                var code: Number = CODE_SUCCESS
                var success: Boolean = true
                var msg: String = "获取小说分类失败，返回默认分类"
                // The fallback data holds a categories tree of three entries with ids "0", "1" and
                // "2". Entries "1" and "2" each carry five children, and the same ten children are
                // repeated in the flat maleCategories and femaleCategories arrays.
                var data = object : UTSJSONObject() {
                    var categories: UTSArray<UTSJSONObject> = _uA(
                        object : UTSJSONObject() {
                            var id: String = "0"
                            var name: String = "推荐"
                            var description: String = "推荐"
                            var children: UTSArray<Any> = UTSArray()
                        },
                        object : UTSJSONObject() {
                            var id: String = "1"
                            var name: String = "男频"
                            var description: String = "男频小说"
                            var children: UTSArray<UTSJSONObject> = _uA(
                                object : UTSJSONObject() {
                                    var id: String = "101"
                                    var name: String = "玄幻"
                                    var description: String = "玄幻小说"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "102"
                                    var name: String = "都市"
                                    var description: String = "都市小说"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "103"
                                    var name: String = "仙侠"
                                    var description: String = "仙侠小说"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "104"
                                    var name: String = "历史"
                                    var description: String = "历史小说"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "105"
                                    var name: String = "科幻"
                                    var description: String = "科幻小说"
                                }
                            )
                        },
                        object : UTSJSONObject() {
                            var id: String = "2"
                            var name: String = "女频"
                            var description: String = "女频小说"
                            var children: UTSArray<UTSJSONObject> = _uA(
                                object : UTSJSONObject() {
                                    var id: String = "201"
                                    var name: String = "言情"
                                    var description: String = "言情小说"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "202"
                                    var name: String = "古言"
                                    var description: String = "古代言情"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "203"
                                    var name: String = "现言"
                                    var description: String = "现代言情"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "204"
                                    var name: String = "豪门"
                                    var description: String = "豪门总裁"
                                },
                                object : UTSJSONObject() {
                                    var id: String = "205"
                                    var name: String = "穿越"
                                    var description: String = "穿越重生"
                                }
                            )
                        }
                    )
                    var total: Number = 2
                    // maleCategories repeats the children of entry "1" field for field, and
                    // femaleCategories repeats those of entry "2". A change to one copy has to be
                    // made in the other as well to keep them the same.
                    var maleCategories: UTSArray<UTSJSONObject> = _uA(
                        object : UTSJSONObject() {
                            var id: String = "101"
                            var name: String = "玄幻"
                            var description: String = "玄幻小说"
                        },
                        object : UTSJSONObject() {
                            var id: String = "102"
                            var name: String = "都市"
                            var description: String = "都市小说"
                        },
                        object : UTSJSONObject() {
                            var id: String = "103"
                            var name: String = "仙侠"
                            var description: String = "仙侠小说"
                        },
                        object : UTSJSONObject() {
                            var id: String = "104"
                            var name: String = "历史"
                            var description: String = "历史小说"
                        },
                        object : UTSJSONObject() {
                            var id: String = "105"
                            var name: String = "科幻"
                            var description: String = "科幻小说"
                        }
                    )
                    var femaleCategories: UTSArray<UTSJSONObject> = _uA(
                        object : UTSJSONObject() {
                            var id: String = "201"
                            var name: String = "言情"
                            var description: String = "言情小说"
                        },
                        object : UTSJSONObject() {
                            var id: String = "202"
                            var name: String = "古言"
                            var description: String = "古代言情"
                        },
                        object : UTSJSONObject() {
                            var id: String = "203"
                            var name: String = "现言"
                            var description: String = "现代言情"
                        },
                        object : UTSJSONObject() {
                            var id: String = "204"
                            var name: String = "豪门"
                            var description: String = "豪门总裁"
                        },
                        object : UTSJSONObject() {
                            var id: String = "205"
                            var name: String = "穿越"
                            var description: String = "穿越重生"
                        }
                    )
                }
            }))
        }
    }
}

/**
 * 根据分类获取小说列表
 * 功能说明：
 * - 支持分页查询的参数校验和处理
 * - 调用底层SDK获取小说列表数据
 * 特殊处理：
 * - 出错时返回空列表
 * - 参数验证，确保分页参数合法
 * @param categoryId 小说分类ID
 * @param page 页码（从1开始）
 * @param pageSize 每页数量（1-50）
 * @return 返回包含小说列表的JSON字符串，包含分页信息
 */
fun getNovelListByCategory(categoryId: Int, page: Int, pageSize: Int): UTSPromise<String> {
    return UTSPromise<String> { resolve, reject ->
        try {
            // 参数验证
            if (page < 1) {
                // Uses the same page-from-1 and 1-to-50 pageSize rules as getDramaListByCategory.
                // Invalid input rejects, while failures from MartenBytedance resolve.
                reject(buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0"))
                return@UTSPromise
            }
            if (pageSize < 1 || pageSize > 50) {
                reject(buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须1-50"))
                return@UTSPromise
            }

            console.log("UTS: 调用Kotlin getNovelListByCategoryForUTS, categoryId: ${categoryId}, page: ${page}, pageSize: ${pageSize}")
            val result = MartenBytedance.getNovelListByCategoryForUTS(categoryId, page, pageSize)
            console.log("UTS: 小说列表结果获取成功")
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getNovelListByCategory异常:", error)
            // 返回空结果
            resolve(JSON.stringify(object : UTSJSONObject() {
                var code: Number = CODE_SUCCESS
                var success: Boolean = true
                var msg: String = "获取小说列表失败，返回空列表"
                var data: UTSJSONObject = _uO(
                    "page" to page,
                    "data" to UTSArray<UTSJSONObject>(),
                    "hasMore" to false,
                    "total" to 0
                )
            }))
        }
    }
}

/**
 * 获取推荐小说
 * 功能说明：
 * - 使用分类ID 0（推荐分类）获取推荐小说
 * - 无需指定分类，直接获取推荐内容
 * 特殊处理：
 * - 出错时返回空列表而非错误
 * @param page 页码（从1开始）
 * @param pageSize 每页数量
 * @return 返回包含推荐小说列表的JSON字符串，包含分页信息
 */
fun getRecommendNovels(page: Int, pageSize: Int): UTSPromise<String> {
    // Reuses getNovelListByCategoryForUTS with categoryId 0, but skips the page and pageSize
    // checks that getNovelListByCategory applies.
    return UTSPromise<String> { resolve, reject ->
        try {
            console.log("UTS: 获取推荐小说，通过分类ID 0, page: ${page}, pageSize: ${pageSize}")
            val result = MartenBytedance.getNovelListByCategoryForUTS(0, page, pageSize) // 分类ID 0 为推荐分类
            console.log("UTS: 推荐小说结果获取成功")
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getRecommendNovels异常:", error)
            // 返回空列表
            resolve(JSON.stringify(object : UTSJSONObject() {
                var code: Number = CODE_SUCCESS
                var success: Boolean = true
                var msg: String = "获取推荐小说失败，返回空列表"
                var data: UTSJSONObject = _uO(
                    "page" to page,
                    "data" to UTSArray<UTSJSONObject>(),
                    "hasMore" to false
                )
            }))
        }
    }
}

/**
 * 打开短剧播放页面
 * 功能说明：
 * - 接收短剧ID和集数索引参数
 * - 通过MartenBytedance打开短剧播放页面
 * - 使用应用Activity作为上下文
 */
fun openDramaPageWithActivity(dramaId: Long, episodeIndex: Int): Boolean {
    // Returns a plain Boolean rather than a promise. A null Activity and any thrown exception both
    // give false; otherwise the result of MartenBytedance.openDramaPageWithActivity is returned as
    // is.
    try {
        console.log("UTS: 打开短剧播放页，ID: ${dramaId}, 集数: ${episodeIndex}")
        val activity = UTSAndroid.getUniActivity()
        if (activity != null) {
            return MartenBytedance.openDramaPageWithActivity(activity, dramaId, episodeIndex)
        } else {
            console.error("UTS: 无法获取应用Activity")
            return false
        }
    } catch (error: Throwable) {
        console.error("UTS: 打开短剧页失败:", error)
        return false
    }
}

/**
 * 打开小说阅读器
 * 功能说明：
 * - 接收小说故事ID参数，打开小说阅读页面
 * - 通过MartenBytedance启动阅读器
 * 特殊处理：
 * - 包含Activity上下文验证
 * - 统一错误响应格式
 * @param storyId 小说故事ID
 * @return 返回JSON字符串，包含操作结果
 */
fun openNovelReader(storyId: Long): UTSPromise<String> {
    // The Activity is read at call time rather than through initializeContext. A null Activity
    // rejects with CODE_EXCEPTION, where initPangleSDK uses CODE_CONTEXT_NULL for a failed
    // context.
    return UTSPromise<String> { resolve, reject ->
        try {
            console.log("UTS: 打开小说阅读器，故事ID: ${storyId}")
            val activity = UTSAndroid.getUniActivity()
            if (activity == null) {
                console.error("UTS: 无法获取应用Activity")
                reject(buildErrorResponse(CODE_EXCEPTION, "UTS: 无法获取应用Activity"))
                return@UTSPromise
            }
            val result = MartenBytedance.openNovelReaderForUTS(activity, storyId)
            // The string from openNovelReaderForUTS is resolved unchanged; only exceptions and a
            // null Activity reject.
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: 打开小说阅读器异常:", error)
            reject(buildErrorResponse(CODE_EXCEPTION, "打开阅读器失败: ${error}"))
        }
    }
}

/**
 * 获取小说详情
 * 功能说明：
 * - 根据小说ID获取小说的详细信息
 * - 调用底层SDK获取数据
 * @param storyId 小说故事ID
 * @return 返回JSON字符串，包含小说详细信息
 */
fun getNovelDetail(storyId: Long): UTSPromise<String> {
    // storyId is not checked before the call, unlike getDramaDetail, which rejects IDs at or below
    // zero.
    return UTSPromise<String> { resolve, reject ->
        try {
            console.log("UTS: 获取小说详情，ID: ${storyId}")
            val result = MartenBytedance.getNovelDetailForUTS(storyId)
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: 获取小说详情异常:", error)
            reject(buildErrorResponse(CODE_EXCEPTION, "获取详情失败: ${error}"))
        }
    }
}

/**
 * 获取短剧历史记录列表
 * 功能说明：
 * - 获取用户观看过的短剧历史记录列表
 * - 支持分页加载
 * - 调用底层SDK获取完整数据
 * 使用场景：
 * - 历史记录页面展示
 * - 获取用户观看历史
 * 特殊处理：
 * - 包含参数验证
 * - 出错时返回空列表
 * @param page 页码
 * @param pageSize 每页数量
 * @return 返回JSON字符串，包含历史记录列表
 */
fun getDramaHistoryList(page: Int, pageSize: Int): UTSPromise<String> {
    // Uses the same checks as the other paged list functions: page must be at least 1 and pageSize
    // must lie within 1 to 50, and invalid input rejects.
    return UTSPromise<String> { resolve, reject ->
        try {
            if (page < 1) {
                reject(buildErrorResponse(CODE_INVALID_PARAM, "页码必须大于0"))
                return@UTSPromise
            }
            if (pageSize < 1 || pageSize > 50) {
                reject(buildErrorResponse(CODE_INVALID_PARAM, "每页数量必须1-50"))
                return@UTSPromise
            }

            console.log("UTS: 调用Kotlin getDramaHistoryListForUTS, page: ${page}, pageSize: ${pageSize}")
            val result = MartenBytedance.getDramaHistoryListForUTS(page, pageSize)
            console.log("UTS: 历史记录列表结果获取成功")
            resolve(result)
        } catch (error: Throwable) {
            console.error("UTS: getDramaHistoryList异常:", error)
            // 返回空结果
            resolve(JSON.stringify(object : UTSJSONObject() {
                var code: Number = CODE_SUCCESS
                var success: Boolean = true
                var msg: String = "获取历史记录失败，返回空列表"
                var data: UTSJSONObject = _uO(
                    "page" to page,
                    "data" to UTSArray<UTSJSONObject>(),
                    "hasMore" to false
                )
            }))
        }
    }
}

// ==================== 通用SDK管理方法 ====================

/**
 * 检查SDK初始化状态（穿山甲/短剧SDK）
 * 用于验证穿山甲SDK是否已成功初始化
 */
fun checkDramaSdkReady(): Boolean {
    // Each status check turns an exception into false, so a check that throws reads the same as an
    // SDK that reports not ready.
    try {
        return MartenBytedance.checkDramaSdkReady()
    } catch (error: Throwable) {
        console.error("UTS: 检查SDK状态失败:", error)
        return false
    }
}

/**
 * 检查番茄小说SDK初始化状态
 * 用于验证番茄小说SDK是否已成功初始化
 */
fun checkNovelSdkReady(): Boolean {
    try {
        // Like checkDramaSdkReady, a thrown exception is logged and reported as false.
        return MartenBytedance.checkNovelSdkReady()
    } catch (error: Throwable) {
        console.error("UTS: 检查小说SDK状态失败:", error)
        return false
    }
}

/**
 * 检查所有SDK初始化状态
 * 用于验证所有字节跳动SDK是否都已成功初始化
 */
fun checkAllSdkReady(): Boolean {
    try {
        // Like the two single checks, an exception here is logged and reported as false.
        return MartenBytedance.checkAllSdkReady()
    } catch (error: Throwable) {
        console.error("UTS: 检查所有SDK状态失败:", error)
        return false
    }
}

/**
 * 检查SDK状态（兼容方法）
 */
fun checkDJXSDK(): Boolean {
    // Turns exceptions into false like the other checks, and also logs the value before returning
    // it.
    try {
        console.log("UTS: 检查SDK状态")
        val isReady = MartenBytedance.checkDJXSDK()
        console.log("UTS: SDK状态: ${isReady}")
        return isReady
    } catch (error: Throwable) {
        console.error("UTS: 检查SDK状态失败:", error)
        return false
    }
}

/**
 * 获取SDK状态信息
 * 用于调试和状态监控
 */
fun getSdkStatus(): String {
    try {
        // Always returns a string. When MartenBytedance.getSdkStatus throws, the string is the
        // buildErrorResponse JSON carrying CODE_EXCEPTION.
        return MartenBytedance.getSdkStatus()
    } catch (error: Throwable) {
        console.error("UTS: 获取SDK状态失败:", error)
        return buildErrorResponse(CODE_EXCEPTION, "获取SDK状态失败: ${error}")
    }
}

/**
 * 监听广告事件（JS端回调包装）
 * 当短剧播放需要广告解锁时，会触发此回调
 * JS端应监听此事件并调用handleAdResultByJs处理结果
 * @param callback 回调函数，接收Any类型数据（对象）
 */
fun onAdEventByJs(callback: UTSCallback) {
    // 复用回调上已缓存的包装函数，没有时创建并缓存
    val fnJS = if (callback.fnJS != null) {
        // An fnJS already stored on the callback is reused, so registering the same UTSCallback
        // again hands onAdEvent the same function object.
        callback.fnJS
    } else {
        // The wrapper forwards each event object to the UTSCallback and is stored on the callback
        // so that later registrations reuse it.
        callback.fnJS = { eventData: Any ->
            callback.invoke(eventData)
        }
        callback.fnJS
    }
    // The cast narrows fnJS to the one-argument function type onAdEvent takes; the wrapper built
    // above has that shape.
    @Suppress("UNCHECKED_CAST")
    onAdEvent(fnJS as (eventData: Any) -> Unit)
}

/**
 * 处理广告结果（JS端Promise包装）
 * 广告播放完成后调用此方法通知Kotlin端处理结果
 * @param callbackId: 广告请求的回调ID（从onAdEvent回调中获取）
 * @param isSuccess: 广告是否播放成功
 * @param isEnded: 广告是否播放结束
 */
suspend fun handleAdResultByJs(callbackId: String, isSuccess: Boolean, isEnded: Boolean): Deferred<String> = handleAdResult(callbackId, isSuccess, isEnded).toDeferred()

/**
 * 初始化穿山甲SDK（JS端Promise包装）
 */
suspend fun initPangleSDKByJs(): Deferred<String> = initPangleSDK().toDeferred()

/**
 * 获取短剧分类列表（JS端Promise包装）
 */
suspend fun getDramaCategoriesListByJs(): Deferred<String> = getDramaCategoriesList().toDeferred()

/**
 * 根据分类获取短剧列表（JS端Promise包装）
 */
suspend fun getDramaListByCategoryByJs(category: String, page: Int, pageSize: Int): Deferred<String> = getDramaListByCategory(category, page, pageSize).toDeferred()

/**
 * 获取推荐短剧列表（JS端Promise包装）
 */
suspend fun getRecommendDramaListByJs(page: Int, pageSize: Int): Deferred<String> = getRecommendDramaList(page, pageSize).toDeferred()

/**
 * 获取短剧详情（JS端Promise包装）
 */
suspend fun getDramaDetailByJs(dramaId: Long): Deferred<String> = getDramaDetail(dramaId).toDeferred()

/**
 * 获取小说分类列表（JS端Promise包装）
 */
suspend fun getNovelCategoriesByJs(): Deferred<String> = getNovelCategories().toDeferred()

/**
 * 根据分类获取小说列表（JS端Promise包装）
 */
suspend fun getNovelListByCategoryByJs(categoryId: Int, page: Int, pageSize: Int): Deferred<String> = getNovelListByCategory(categoryId, page, pageSize).toDeferred()

/**
 * 获取推荐小说（JS端Promise包装）
 * 通过分类ID 0获取推荐小说列表
 */
suspend fun getRecommendNovelsByJs(page: Int, pageSize: Int): Deferred<String> = getRecommendNovels(page, pageSize).toDeferred()

/**
 * 打开短剧播放页面（JS端包装）
 * 功能：直接调用openDramaPageWithActivity方法，不使用Promise包装
 * 参数：
 * - dramaId: 短剧ID（Long类型）
 * - episodeIndex: 集数索引（Int类型）
 * 返回：Boolean - 操作是否成功
 */
fun openDramaPageWithActivityByJs(dramaId: Long, episodeIndex: Int): Boolean = openDramaPageWithActivity(dramaId, episodeIndex)

/**
 * 打开小说阅读器（JS端Promise包装）
 * 将Promise-based的openNovelReader方法暴露给JS端
 * @param storyId 小说故事ID
 * @return 返回包含操作结果JSON字符串的Deferred
 */
suspend fun openNovelReaderByJs(storyId: Long): Deferred<String> = openNovelReader(storyId).toDeferred()

/**
 * 获取小说详情（JS端Promise包装）
 * 将Promise-based的getNovelDetail方法暴露给JS端
 * @param storyId 小说故事ID
 * @return 返回包含小说详细信息JSON字符串的Deferred
 */
suspend fun getNovelDetailByJs(storyId: Long): Deferred<String> = getNovelDetail(storyId).toDeferred()

/**
 * 获取短剧历史记录列表（JS端Promise包装）
 * 功能说明：
 * - 获取用户观看过的短剧历史记录列表
 * - 支持分页加载
 * - 调用底层SDK获取完整数据
 * 使用场景：
 * - 历史记录页面展示
 * - 获取用户观看历史
 * 特殊处理：
 * - 包含参数验证
 * - 出错时返回空列表
 * @param page 页码
 * @param pageSize 每页数量
 * @return 返回包含历史记录列表JSON字符串的Deferred
 */
suspend fun getDramaHistoryListByJs(page: Int, pageSize: Int): Deferred<String> = getDramaHistoryList(page, pageSize).toDeferred()

/**
 * 检查短剧SDK初始化状态（同步方法）
 */
fun checkDramaSdkReadyByJs(): Boolean = checkDramaSdkReady()

/**
 * 检查小说SDK初始化状态（同步方法）
 */
fun checkNovelSdkReadyByJs(): Boolean = checkNovelSdkReady()

/**
 * 检查所有SDK初始化状态（同步方法）
 */
fun checkAllSdkReadyByJs(): Boolean = checkAllSdkReady()

/**
 * 检查SDK初始化状态（同步方法）
 */
fun checkDJXSDKByJs(): Boolean = checkDJXSDK()

/**
 * 获取SDK状态信息
 */
fun getSdkStatusByJs(): String = getSdkStatus()
