/*
 * Logs the start and end of a chapter unlock. On a successful end that includes page info, it
 * clears that chapter's flag in the shared novelLockMap, so the interceptor and the reader
 * listener then treat the chapter as unlocked.
 */
package uts.sdk.modules.martenUtsBytedance

import com.bytedance.sdk.nov.api.iface.INovUnlockListener
import com.bytedance.sdk.nov.api.model.NovPage
import com.bytedance.sdk.nov.api.model.NovStory
import io.dcloud.uts.console

class NovelUnlockListener : INovUnlockListener {
	// 解锁流程开始时调用
	override fun onUnlockStart(storyInfo: NovStory, pageInfo: NovPage) {
		console.log("MartenBytedance", "解锁流程开始 - 故事: ${storyInfo.title}, 章节: ${pageInfo.chapterId}")
	}

	// 解锁流程结束时调用
	override fun onUnlockEnd(isSuccess: Boolean, status: INovUnlockListener.UnlockErrorStatus?, storyInfo: NovStory?, pageInfo: NovPage?) {
		// A failed result or a missing page leaves the map unchanged, so the chapter stays locked.
		console.log("MartenBytedance", "解锁流程结束 - 成功: $isSuccess, 状态: $status")

		// 若解锁成功，将该章节标记为已解锁
		if (isSuccess && pageInfo != null) {
			// 在MartenBytedance的novelLockMap中将该章节标记为已解锁
			MartenBytedance.novelLockMap[pageInfo.chapterId] = false
		}
	}

	// 处理自定义解锁广告（仅打印日志）
	override fun onShowCustomAd(callback: INovUnlockListener.CustomAdCallback) {
		console.log("MartenBytedance", "需要展示自定义广告")
	}
}
