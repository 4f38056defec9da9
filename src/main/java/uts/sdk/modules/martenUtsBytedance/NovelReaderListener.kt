/*
 * Reacts to reader lifecycle events by logging them and by reading or clearing shared state on
 * MartenBytedance. Exiting the reader resets the current reading novel. Chapter selection reads
 * novelLockMap, which NovelUnlockListener updates after an unlock, to report whether the chosen
 * chapter is locked and which locked chapter comes first.
 */
package uts.sdk.modules.martenUtsBytedance

import android.app.Activity
import com.bytedance.sdk.nov.api.iface.INovReaderListener
import com.bytedance.sdk.nov.api.model.NovStory
import io.dcloud.uts.console

class NovelReaderListener : INovReaderListener {
	// 标记是否拦截返回按钮（默认false，不拦截）
	private var isDelegateBackPressed = false

	// 进入阅读器时调用
	override fun onEnter(map : Map<String, Any> ) {
		console.log("MartenBytedance", "进入阅读器")
	}

	// 退出阅读器时调用
	override fun onExit(map : Map<String, Any> ) {
		console.log("MartenBytedance", "退出阅读器")
		// 清空当前阅读小说
		MartenBytedance.currentReadingNovel = null
	}

	// 翻页完成时调用（这里用空实现）
	override fun onPageSelected(map : Map<String, Any> ) {
	}

	// 点击章节选择时调用
	override fun onChapterSelected(map : Map<String, Any> ): Pair<Boolean, String>? {
		// 从参数中获取chapterId
		val chapterId = map["chapterId"] as? String
		if (chapterId != null) {
			// 找到第一个仍处于加锁状态的章节
			val nextChapterId = MartenBytedance.novelLockMap.entries.firstOrNull { it.value }?.key
			// The first locked chapter follows the map's own iteration order.
			if (nextChapterId != null) {
				// 根据ID决定是否需要解锁
				val needUnlock = MartenBytedance.novelLockMap[chapterId] ?: false
				// A chapterId absent from the map counts as not needing an unlock.
				return Pair(needUnlock, nextChapterId)
			}
		}
		// Reached when chapterId is missing or not a String, or when no chapter in the map is
		// still locked.
		return null
	}

	// 小说阅读完成时调用
	override fun onBookEnd(map : Map<String, Any>) {
		console.log("MartenBytedance", "小说阅读完成")
	}

	// 返回按钮点击时调用
	override fun onBackPressed(context : Activity, story : NovStory, callback : INovReaderListener.INovBackCallback) {
		console.log("MartenBytedance", "阅读器返回按钮被点击")
		callback.onFinished()
	}

	// 是否由本监听器接管返回按钮
	override fun isDelegateBackPressed() : Boolean {
		// Reports the field as it currently stands; it starts out false.
		return isDelegateBackPressed  // 返回当前状态
	}
}
