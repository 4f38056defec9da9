/*
 * Asks an optional INovLockerInterceptor whether the entry at index 1 of args.b() should be locked
 * and, if so, appends a locker element to that entry's g() list and notifies d.a_4.b. The locker
 * is either the custom AbsNovLockerView wrapped in com.bytedance.sdk.djx.proguard2.m.c or a
 * default e, placed at the bottom of the rect from readerClient.g().a().
 */
package com.bytedance.sdk.djx.proguard2.l

import com.bytedance.sdk.djx.proguard2.ac.g
import com.bytedance.sdk.djx.proguard2.m.e
import com.bytedance.sdk.djx.proguard2.t.b
import com.bytedance.sdk.djx.proguard2.z.p
import com.bytedance.sdk.djx.proguard2.z.v
import com.bytedance.sdk.djx.utils.HostContext
import com.bytedance.sdk.nov.api.iface.INovLockerInterceptor
import com.bytedance.sdk.nov.api.widget.AbsNovLockerView
import com.bytedance.sdk.nov.core.reader.c
import com.bytedance.sdk.nov.core.reader.d
import com.dragon.reader.lib.util.f

class a(private val customLockerInterceptor: INovLockerInterceptor?, private val customLockerView: AbsNovLockerView?, private val from: Int) : g() {
    override fun a(args: p) {
        // With no interceptor the hook returns before reading args.b().
        if (customLockerInterceptor == null) {
            return
        }
        val currentPageData = args.b()[1]
        // When c.d reports true for this entry, the interceptor is never consulted.
        if (c.d(currentPageData)) {
            return
        }
        val chapter = c.b(args.b()[1])
        val should = customLockerInterceptor.onInterceptPage(chapter)
        if (should) {
            addLocker(args.a(), args.b()[1])
            // Runs only after the locker has been added.
            d.a_4.b(from, args.a())
        }
    }

    private fun addLocker(readerClient: b, pageV: v) {
        if (customLockerView == null) {
            addLockerElement(pageV, readerClient, null)
        } else {
            addLockerElement(pageV, readerClient, customLockerView)
        }
    }

    // Adds the locker element at the bottom of the page's visible area
    private fun addLockerElement(pageV: v, readerClient: b, lockerView: AbsNovLockerView?) {
        val rect = readerClient.g().a()
        // The custom view is used only when its realMeasureHeight is positive. A height of 0 or
        // less falls back to e.
        val locker: com.bytedance.sdk.djx.proguard2.z.b = if (lockerView != null && lockerView.realMeasureHeight > 0) {
            com.bytedance.sdk.djx.proguard2.m.c(lockerView, lockerView.realMeasureHeight.toFloat())
        } else {
            e(HostContext.getContext())
        }
        val height = lockerView?.realMeasureHeight ?: f.a(HostContext.getContext(), 400f)
        val left: Int = rect.left
        // For example, rect.bottom 2000, height 1200 and an offset of 100 from the cast n() give
        // top 700. The cast throws ClassCastException if n() is another type.
        val top: Int = rect.bottom - height - (readerClient.n() as com.bytedance.sdk.nov.core.reader.depend.b).a()
        locker.a(left, top, rect.width())
        pageV.g().add(locker)
    }
}
