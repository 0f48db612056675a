/*
 * Base Application that enables multidex, keeps a static reference to itself, initialises the
 * plugin manager and watches every activity's lifecycle. It counts started activities to notice
 * foreground and background switches: the count reaching 1 fires onHomePressedListener.onStart,
 * and the count dropping to 0 runs checkHomePressed, which fires onStop only if the process is no
 * longer listed as foreground. Resuming the app package's MainActivity fires onResume.
 */
package com.cl.sdk

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.cl.sdk.plugin.SDKPluginManager
import listener.ActivityCallback

/**
 * 基类Application
 */
open class SDKApplication : MultiDexApplication() {

    private val TAG: String = SDKApplication::class.java.simpleName
    /**
     * Only changed in onActivityStarted and onActivityStopped; moving from activity A to B starts
     * B before stopping A, so the count goes 1, 2, 1 and no background switch is seen.
     */
    private var activityCount = 0 // 用于记录活动的Activity数量
    /**
     * 应用前后台切换时的回调
     */
    var onHomePressedListener: ActivityCallback? = null

    companion object {
        private var instance: SDKApplication? = null

        fun getInstance(): SDKApplication {
            // Throws NullPointerException if called before onCreate has assigned instance.
            return instance!!
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate and its plugin initialisation run.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Runs after instance is assigned, so getInstance works from within plugin initialisation.
        SDKPluginManager.getInstance(this).init()
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                val window = activity.window
                // 请求解除键盘锁
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                LogUtils.iTag(TAG, "onActivityCreated : ${activity.componentName}")
            }

            override fun onActivityStarted(activity: Activity) {
                LogUtils.iTag(TAG, "onActivityStarted : ${activity.componentName}")
                activityCount++
                if (activityCount == 1) {
                    // 从后台切换到前台
                    LogUtils.iTag(TAG, "应用回到前台")
                    onHomePressedListener?.onStart()
                }
            }

            override fun onActivityResumed(activity: Activity) {
                LogUtils.iTag(TAG, "onActivityResumed : ${activity.componentName}")
                // Only the MainActivity class in the app package triggers
                // onResume; other activities resuming do not.
                if (activity.javaClass.name == "${AppUtils.getAppPackageName()}.MainActivity") {
                    // The match uses the full class name, so a MainActivity in a sub-package or
                    // another package never triggers onResume.
                    onHomePressedListener?.onResume()
                }
            }

            override fun onActivityPaused(activity: Activity) {
                LogUtils.iTag(TAG, "onActivityPaused : ${activity.componentName}")
            }

            override fun onActivityStopped(activity: Activity) {
                LogUtils.iTag(TAG, "onActivityStopped : ${activity.componentName}")
                activityCount--
                if (activityCount == 0) {
                    // 从前台切换到后台，检查是否按下Home键
                    checkHomePressed(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }


            override fun onActivityDestroyed(activity: Activity) {
                LogUtils.iTag(TAG, "onActivityDestroyed : ${activity.componentName}")
            }
        })
    }

    private fun checkHomePressed(activity: Activity) {
        try {
            val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var isAppInBackground = true

            // Android 5.0+ 使用这个方法检测
            val runningProcesses = activityManager.runningAppProcesses
            // With no process list the method returns without calling onStop, so that background
            // switch goes unreported.
            if (runningProcesses == null) return

            for (processInfo in runningProcesses) {
                // The app counts as foreground only when a process both has IMPORTANCE_FOREGROUND
                // and has a name equal to the package name.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    processInfo.processName == packageName
                ) {
                    isAppInBackground = false
                    break
                }
            }

            if (isAppInBackground) {
                LogUtils.iTag(TAG, "已返回桌面 (Android 5.0+)")
                // 处理返回桌面的逻辑
                onHomePressedListener?.onStop()
            }
        } catch (e: SecurityException) {
            // A SecurityException only logs a permission hint; neither catch branch calls the
            // listener.
            LogUtils.eTag(
                TAG,
                "需要添加权限声明: <uses-permission android:name=\"android.permission.PACKAGE_USAGE_STATS\"/>"
            )
        } catch (e: Exception) {
            LogUtils.eTag(TAG, "桌面检测异常: ${e.message}")
        }
    }

}
