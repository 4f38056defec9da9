/*
 * Shared constants for the module: a log tag, a settings file name, an ad callback timeout in
 * milliseconds, and the result codes from the table above.
 */
package uts.sdk.modules.martenUtsBytedance

/* 常量定义 */
private const val TAG = "MartenBytedance"

private const val SDK_CONFIG_ID = "sdk_setting_file.json"

// 超时处理：5分钟
internal const val AD_CALLBACK_TIMEOUT = 5L * 60 * 1000 // 5分钟

/*
 * 错误码表
 * +++++++++++ 成功 +++++++++++
 * 0             成功
 * ++++++++++++ 失败 +++++++++++
 * -100          context为null
 * -200          广告初始化失败
 * -500          发生异常
 * -600          未初始化或已被销毁
 * -700          参数不正确
 * -800          广告超时
 * -900                        操作失败
*/
internal const val CODE_SUCCESS = 0
/**
 * Failure codes are negative and spaced by 100, so each stays distinct from CODE_SUCCESS and from
 * each other.
 */
internal const val CODE_CONTEXT_NULL = -100
internal const val CODE_DJX_INIT_FAIL = -200
internal const val CODE_EXCEPTION = -500
internal const val CODE_NOT_INITIALIZED = -600
internal const val CODE_INVALID_PARAM = -700
internal const val CODE_TIMEOUT = -800
internal const val CODE_OPERATION_FAILED = -900
