/*
 * Bridges the asynchronous novel SDK start callback to a caller waiting on the latch. On success
 * it sets the shared ready flag and the caller's result holder. In every case it releases the
 * latch.
 */
package uts.sdk.modules.martenUtsBytedance

import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.nov.api.NovSdk
import io.dcloud.uts.console
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

// SDK 启动监听器（处理启动回调）

class NovelSdkStartListener(
	private val initSuccess: Ref.BooleanRef,
	private val latch: CountDownLatch
) : NovSdk.StartListener {
	override fun onStartComplete(
		isSuccess: Boolean,
		message: String?,
		error: DJXError?
	) {
		console.log("MartenBytedance", "小说SDK启动回调: isSuccess=$isSuccess, message=$message")
		if (isSuccess) {
			// SDK启动成功：标记就绪
			MartenBytedance.isNovelSdkReady.set(true)
			initSuccess.element = true
		}
		// Counted down even on failure, so a waiting caller still resumes.
		latch.countDown()
	}
}
