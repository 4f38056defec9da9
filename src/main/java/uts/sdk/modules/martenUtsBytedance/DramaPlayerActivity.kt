/*
 * Full-screen activity that reads a drama id and episode index from its intent, builds a DJX drama
 * detail widget and puts its fragment in place of android.R.id.content. Unlocking runs through the
 * SDK's unlock listener. showCustomAd stores the SDK callback in MartenBytedance under a
 * callbackId, fires a front-end event, shows a blocking loading dialog and arms a 30 s timeout on
 * adTimeoutHandler. The front end answers with a broadcast carrying the same callbackId.
 * AdResultReceiver passes it to handleAdResultFromFrontend, which hands it back to
 * MartenBytedance. onCreate registers the receiver before loading the drama, and onDestroy
 * unregisters it and clears pending timeouts. The loading fields are only read and written inside
 * runOnUiThread blocks.
 */
package uts.sdk.modules.martenUtsBytedance

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams

import io.dcloud.uts.console

/**
 * 短剧播放页面Activity
 * 负责全屏播放短剧内容
 */
class DramaPlayerActivity : FragmentActivity() {
    
    private val TAG = "DramaPlayerActivity"
    private var dramaWidget: IDJXWidget? = null
    /**
     * Stays null when onCreate finishes early for a bad id, so onDestroy then skips
     * unregisterReceiver.
     */
    private var adResultReceiver: AdResultReceiver? = null
    /**
     * The dialog, its handler and its 60 s runnable are created together in showLoading and reset
     * to null together in dismissLoading.
     */
    private var loadingDialog: Dialog? = null
    private var loadingHandler: Handler? = null
    private var loadingRunnable: Runnable? = null
    // 广告超时任务，解锁流程结束或页面销毁时清除
    private val adTimeoutHandler = Handler(Looper.getMainLooper())
    
    companion object {
        // These keys are written by start and read back by onCreate, so both sides must use the
        // same constants.
        private const val EXTRA_DRAMA_ID = "drama_id"
        private const val EXTRA_EPISODE_INDEX = "episode_index"
        
        /**
         * 启动短剧播放Activity
         * @param context 上下文
         * @param dramaId 短剧ID
         * @param episodeIndex 集数索引
         */
        fun start(context: Context, dramaId: Long, episodeIndex: Int = 0) {
            val intent = Intent(context, DramaPlayerActivity::class.java).apply {
                putExtra(EXTRA_DRAMA_ID, dramaId)
                putExtra(EXTRA_EPISODE_INDEX, episodeIndex)
                // Starting an activity from a non-Activity context such as an Application needs
                // FLAG_ACTIVITY_NEW_TASK. Without it, startActivity throws.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 不使用ContentView，使用默认布局
        
        val dramaId = intent.getLongExtra(EXTRA_DRAMA_ID, 0)
        val episodeIndex = intent.getIntExtra(EXTRA_EPISODE_INDEX, 0)
        
        // A missing id extra reads as 0, so it is rejected along with negative ids. This check
        // runs before the receiver is registered.
        if (dramaId <= 0) {
            console.log(TAG, "❌ 无效的短剧ID")
            finish()
            return
        }
        
        console.log(TAG, "🎬 开始播放短剧，ID: $dramaId, 集数: $episodeIndex")
        
        // 注册广告结果接收器
        registerAdResultReceiver()
        
        // 加载短剧
        loadDrama(dramaId, episodeIndex)
    }
    
    /**
     * 显示加载动画和消息
     */
    private fun showLoading(message: String = "正在准备广告...") {
        // On the UI thread, runOnUiThread inside dismissLoading runs at once. The old dialog and
        // its 60 s runnable are therefore removed before the new ones are made, so at most one of
        // each exists.
        runOnUiThread {
            try {
                dismissLoading()
                
                console.log(TAG, "显示Loading: $message")
                
                // 创建全屏Dialog
                loadingDialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
                
                // 创建内容布局
                val layout = LinearLayout(loadingDialog!!.context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    // The background is black at alpha 180 of 255.
                    setBackgroundColor(Color.argb(180, 0, 0, 0)) // 半透明黑色
                    setPadding(60, 60, 60, 60)
                }
                
                // 创建进度条
                val progressBar = ProgressBar(layout.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    indeterminateTintList = android.content.res.ColorStateList.valueOf(Color.WHITE)
                }
                
                // 创建文字提示
                val textView = TextView(layout.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = 20
                    }
                    text = message
                    textSize = 16f
                    setTextColor(Color.WHITE)
                    gravity = Gravity.CENTER
                }
                
                layout.addView(progressBar)
                layout.addView(textView)
                
                loadingDialog!!.setContentView(layout)
                // Back and outside touches cannot close the dialog. Only dismissLoading closes it,
                // from a timeout, an ad result, an error or a lifecycle callback.
                loadingDialog!!.setCancelable(false)
                loadingDialog!!.setCanceledOnTouchOutside(false)
                
                // 设置窗口属性
                loadingDialog!!.window?.apply {
                    val lp = attributes
                    lp.dimAmount = 0.5f // 半透明背景
                    lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    attributes = lp
                }
                
                loadingDialog!!.show()
                
                // 设置超时处理
                loadingHandler = Handler(Looper.getMainLooper())
                // If nothing dismisses the dialog within 60000 ms, this runnable closes it and
                // asks the user to retry.
                loadingRunnable = Runnable {
                    console.log(TAG, "Loading超时，自动关闭")
                    dismissLoading()
                    showToast("广告准备超时，请重试")
                }
                loadingHandler?.postDelayed(loadingRunnable!!, 60000)
                
            } catch (e: Exception) {
                // If the dialog cannot be built, the message is shown as a toast instead.
                console.error(TAG, "显示Loading失败: ${e.message}")
                showToast(message)
            }
        }
    }
    
    /**
     * 关闭加载动画
     */
    private fun dismissLoading() {
        // With no dialog showing, this only resets the three fields. That is why the lifecycle
        // callbacks call it unconditionally.
        runOnUiThread {
            try {
                    // 清除超时任务
                    loadingRunnable?.let { runnable ->
                        loadingHandler?.removeCallbacks(runnable)
                    }
                    loadingHandler = null
                    loadingRunnable = null
                    
                    // 关闭Dialog
                    if (loadingDialog != null && loadingDialog!!.isShowing) {
                        loadingDialog!!.dismiss()
                        console.log(TAG, "成功关闭Loading")
                    }
                    
                    loadingDialog = null
                    
            } catch (e: Exception) {
                console.error(TAG, "关闭Loading失败: ${e.message}")
            }
        }
    }
    
    /**
     * 显示Toast消息
     */
    private fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // Wrapping the toast in runOnUiThread lets it be called from the timeout runnables and
        // from receiver code.
        runOnUiThread {
            try {
                Toast.makeText(this, message, duration).show()
            } catch (e: Exception) {
                console.error(TAG, "显示Toast失败: ${e.message}")
            }
        }
    }
    
    /**
     * 设置全屏显示
     * 隐藏状态栏和导航栏
     */
    private fun setFullScreen() {
        try {
            // On API 30 and up, the bars are hidden through WindowInsetsController. A swipe shows
            // them only briefly. Older versions use the deprecated immersive-sticky flags instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 使用新API
                window.insetsController?.let { controller ->
                    controller.hide(android.view.WindowInsets.Type.statusBars() or android.view.WindowInsets.Type.navigationBars())
                    controller.systemBarsBehavior = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // Android 11以下使用旧API
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = (
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            }
            
            // 设置状态栏透明
            window.statusBarColor = Color.TRANSPARENT
        } catch (e: Exception) {
            // Failures are only logged, and the activity keeps running with the bars in whatever
            // state they reached.
            console.log(TAG, "全屏设置异常: ${e.message}")
        }
    }
    
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus comes back when a window such as the loading dialog goes away, so the bars are
        // hidden again each time.
        if (hasFocus) {
            // 窗口获得焦点时，重新设置全屏
            setFullScreen()
        }
    }
    
    /**
     * This runs only for configuration changes that do not recreate the activity. The bars are
     * hidden again afterwards.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 横竖屏切换时，重新设置全屏
        setFullScreen()
    }
    
    /**
     * 注册广告结果接收器
     */
    private fun registerAdResultReceiver() {
        adResultReceiver = AdResultReceiver()
        // Only broadcasts with exactly this action reach AdResultReceiver.
        val filter = IntentFilter("com.marten.uts.DRAMA_AD_RESULT")
        // On API 33 and up, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching
        // this receiver. Older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(adResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(adResultReceiver, filter)
        }
        console.log(TAG, "✅ 注册广告结果接收器")
    }
    
    /**
     * 加载短剧内容
     */
    private fun loadDrama(dramaId: Long, episodeIndex: Int) {
        try {
            // 验证SDK状态
            if (!DJXSdk.isStartSuccess()) {
                console.log(TAG, "❌ DJX SDK未启动")
                finish()
                return
            }
            
            // 配置短剧详情参数
            val config = DJXDramaDetailConfig.obtain(
                DJXDramaUnlockAdMode.MODE_SPECIFIC,  // 需要激励视频才能解锁
                5,  // 5集后强制解锁
                object : IDJXDramaUnlockListener {
                    
                    // 解锁流程开始时调用
                    override fun unlockFlowStart(
                        drama: DJXDrama,
                        callback: IDJXDramaUnlockListener.UnlockCallback,
                        extra: Map<String, Any>?
                    ) {
                        console.log(TAG, "🔓 解锁流程开始 - ${drama.title}")
                        
                        // The unlock is confirmed at once with these fixed values. This listener
                        // never declines or waits for the user.
                        val info = DJXDramaUnlockInfo(
                            drama.id,           // 短剧ID
                            5,                  // 解锁集数
                            DJXDramaUnlockMethod.METHOD_AD,
                            false
                        )
                        callback.onConfirm(info)
                    }
                    
                    // 解锁流程结束时调用
                    override fun unlockFlowEnd(
                        drama: DJXDrama,
                        errCode: IDJXDramaUnlockListener.UnlockErrorStatus?,
                        extra: Map<String, Any>?
                    ) {
                        console.log(TAG, "🔓 解锁流程结束 - ${drama.title}, 错误码: $errCode")
                        runOnUiThread {
                            // Passing null removes every pending runnable on adTimeoutHandler,
                            // including the 30 s ad timeout. A finished flow therefore never
                            // reports onError later.
                            adTimeoutHandler.removeCallbacksAndMessages(null)
                            dismissLoading()
                        }
                    }
                    
                    // 显示自定义广告页面
                    override fun showCustomAd(
                        drama: DJXDrama,
                        callback: IDJXDramaUnlockListener.CustomAdCallback
                    ) {
                        // All the steps below run on the UI thread because they create the dialog
                        // and post to the main-looper handler.
                        runOnUiThread {
                            try {
                                // 生成unique ID用于广告回调（格式: drama_ID_时间戳）
                                val callbackId = "drama_${drama.id}_${System.currentTimeMillis()}"
                                
                                // callbackId, for example drama_42 followed by the current millis,
                                // is the key the callback is saved under. The result broadcast
                                // must carry it back for handleAdResultDirectly to match.
                                console.log(TAG, "📢 直接通知前端展示广告，回调ID: $callbackId")
                                
                                // 显示加载动画
                                showLoading("正在准备广告...")
                                
                                // 保存回调对象供后续使用
                                val saved = MartenBytedance.saveAdCallbackDirectly(callbackId, callback, drama)
                                // The save result is only logged. A false result does not stop the
                                // event from being fired.
                                console.log(TAG, "保存回调结果: $saved")
                                
                                // 直接触发事件通知HBuilderX前端
                                val triggered = MartenBytedance.triggerAdEvent(
                                    callbackId = callbackId,
                                    dramaId = drama.id,
                                    dramaTitle = drama.title ?: "未知短剧"
                                )
                                
                                // When the event cannot be fired, the dialog closes and onError is
                                // reported right away, and no timeout is armed.
                                if (!triggered) {
                                    console.error(TAG, "❌ 无法触发广告事件，可能监听器未注册")
                                    dismissLoading()
                                    callback.onError()
                                    return@runOnUiThread
                                }
                                
                                // 设置超时处理（30秒），解锁流程结束时清除
                                val timeoutRunnable = Runnable {
                                    console.log(TAG, "广告展示超时")
                                    dismissLoading()
                                    showToast("广告加载超时")
                                    callback.onError()
                                }
                                adTimeoutHandler.postDelayed(timeoutRunnable, 30000)
                                
                                // 通知SDK广告已展示，等待HBuilderX处理
                                callback.onShow("")
                                
                            } catch (e: Exception) {
                                // Any exception in these steps closes the dialog, shows a toast
                                // and reports onError on the same callback.
                                console.error(TAG, "处理广告请求异常: ${e.message}")
                                dismissLoading()
                                showToast("广告准备失败")
                                callback.onError()
                            }
                        }
                    }
                }
            )
            
            // 设置其他配置
            config.infiniteScrollEnabled(true)  // 开启无限滚动
            config.hideCellularToast(true)      // 隐藏流量提示
            
            // 创建短剧详情参数
            val params = DJXWidgetDramaDetailParams.obtain(dramaId, episodeIndex, config)
                .currentDuration(0)  // 从开头播放
                .fromGid("uts_app")     // 来源标识
                .from(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT)  // 进入来源
            
            // 创建Fragment并添加到容器
            dramaWidget = DJXSdk.factory().createDramaDetail(params)
            
            // The fragment replaces the android.R.id.content root. commitAllowingStateLoss does
            // not throw when state has already been saved. A null widget or fragment leaves the
            // activity open with nothing added.
            dramaWidget?.let { widget ->
                // 直接添加Fragment到Activity
                widget.getFragment()?.let { fragment ->
                    supportFragmentManager.beginTransaction()
                        .replace(android.R.id.content, fragment, "drama_fragment")
                        .commitAllowingStateLoss()
                }
            }
            
            // This is logged even when no fragment was added.
            console.log(TAG, "✅ 短剧播放页已加载")
            
        } catch (e: Exception) {
            // Any exception while building the config or widget closes the activity.
            console.log(TAG, "❌ 加载短剧失败: ${e.message}")
            dismissLoading()
            finish()
        }
    }
    
    /**
     * 广告结果接收器内部类
     */
    inner class AdResultReceiver : BroadcastReceiver() {
        /**
         * A broadcast with no callbackId is ignored. Missing flags read as false, which is treated
         * as an incomplete view.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                val callbackId = intent?.getStringExtra("callbackId")
                val isSuccess = intent?.getBooleanExtra("isSuccess", false) ?: false
                val isEnded = intent?.getBooleanExtra("isEnded", false) ?: false
                
                if (callbackId != null) {
                    handleAdResultFromFrontend(callbackId, isSuccess, isEnded)
                }
            } catch (e: Exception) {
                console.error(TAG, "处理广告结果广播异常: ${e.message}")
                dismissLoading()
            }
        }
    }
    
    /**
     * 处理前端发送的广告结果
     */
    private fun handleAdResultFromFrontend(callbackId: String, isSuccess: Boolean, isEnded: Boolean) {
        // The flags go to MartenBytedance unchanged. Only the toast text depends on them here.
        console.log(TAG, "处理前端广告结果，回调ID: $callbackId, 成功: $isSuccess, 完整: $isEnded")
        
        runOnUiThread {
            try {
                // The dialog closes first, whatever the outcome. adTimeoutHandler is left armed
                // until unlockFlowEnd or onDestroy clears it.
                dismissLoading()
                
                // 通过MartenBytedance处理广告结果
                val result = MartenBytedance.handleAdResultDirectly(callbackId, isSuccess, isEnded)
                // The success toast needs both flags. For example, isSuccess true with isEnded
                // false still shows the not-fully-watched message.
                console.log(TAG, "✅ 广告结果已处理: $result")
                
                // 根据结果显示Toast提示
                if (isSuccess && isEnded) {
                    showToast("广告观看完成，已解锁短剧")
                } else {
                    showToast("广告未完整观看")
                }
            } catch (e: Exception) {
                console.error(TAG, "处理广告结果异常: ${e.message}")
                dismissLoading()
            }
        }
    }
    
    override fun onBackPressed() {
        console.log(TAG, "返回按钮被点击")
        // The dialog is closed before super, which may finish the activity.
        dismissLoading()
        super.onBackPressed()
    }
    
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        console.log(TAG, "用户离开应用（按Home键或切换到其他应用）")
        dismissLoading()
    }
    
    /**
     * Pausing closes the loading dialog and its 60 s timer. adTimeoutHandler is untouched, so the
     * 30 s ad timeout can still fire while paused.
     */
    override fun onPause() {
        super.onPause()
        console.log(TAG, "Activity进入后台")
        dismissLoading()
    }
    
    override fun onDestroy() {
        console.log(TAG, "Activity销毁")
        dismissLoading()
        // Clearing the ad timeout here stops its runnable from reporting onError or showing a
        // toast after the activity is gone.
        adTimeoutHandler.removeCallbacksAndMessages(null)
        
        adResultReceiver?.let {
            unregisterReceiver(it)
        }
        // The widget is destroyed before super.onDestroy, once the receiver is no longer
        // registered.
        dramaWidget?.destroy()
        super.onDestroy()
    }
}
