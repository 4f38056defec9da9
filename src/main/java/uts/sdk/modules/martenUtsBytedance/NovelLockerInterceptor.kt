package uts.sdk.modules.martenUtsBytedance

import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor
import com.bytedance.sdk.nov.api.model.NovPage

// 解锁拦截器：实现加锁逻辑（拦截已加锁章节的第5页）
class NovelLockerInterceptor : INovLockerInterceptor {
	/**
	 * 拦截器回调：判断是否拦截当前页面
	 * @param page 页面信息（含章节ID、页码等）
	 * @return true=拦截（加锁），false=不拦截（放行）
	 */
	override fun onInterceptPage(page : NovPage) : Boolean {
		// 检查当前章节是否在 novelLockMap 中标记为已锁（需要解锁）
		// novelLockMap[chapterId] == true 表示该章节待解锁
		if (MartenBytedance.novelLockMap[page.chapterId] == true && page.pageIndex == 5) {
			// 拦截：显示解锁界面（触发 SDK 广告解锁流程）
			return true
		}
		// Only page index 5 of a chapter mapped to true is intercepted; unmapped or false chapters
		// and all other pages pass.
		return false
	}
}
