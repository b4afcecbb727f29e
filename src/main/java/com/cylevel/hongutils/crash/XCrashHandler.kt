/*
 * Installs a process-wide uncaught-exception handler that logs the crash, starts a chosen activity
 * in a new task, and then kills the current process. One of the init overloads must run before a
 * crash for anything to be installed. The single-argument overload takes the activity class from
 * the package's launch intent, and it installs nothing if that intent or its component is null.
 */
package com.cylevel.hongutils.crash

import android.content.Context
import android.content.Intent
import android.util.Log
import kotlin.system.exitProcess

class XCrashHandler(private val context: Context, private val clazz: Class<*>) :
    Thread.UncaughtExceptionHandler{
    companion object{
        private val TAG ="CrashHandler";

        /**
         * 初始化 奔溃重启异常捕获类
         * 打开launcher的里面的页面
         */
        @JvmStatic
        fun init(context: Context, clazz: Class<*>) {
            Thread.setDefaultUncaughtExceptionHandler(
                XCrashHandler(context.applicationContext,
                    clazz)
            );
        }
        @JvmStatic
        fun init(context: Context) {
            val launchIntent =
                context.packageManager.getLaunchIntentForPackage(context.packageName)
            launchIntent?.let {intent->
                intent.component?.let {
                        componentName->
                    componentName.className?.let { className->
                        Thread.setDefaultUncaughtExceptionHandler(
                            XCrashHandler(context.applicationContext,
                                Class.forName(className))
                        );
                    }
                }
            }

        }
    }

    /**
     * The activity must be started before killProcess, because nothing after that call runs.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context is the application context, not an
     * activity.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e(TAG, "**************应用闪退******************")
        Log.e(TAG, "Thread:${t.name}");
        e.printStackTrace();
        Log.e(TAG, "**************应用闪退******************")
        val intent = Intent(context, clazz);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent)
        Log.e(TAG, "**************重启应用 ${clazz.name}******************")
        android.os.Process.killProcess(android.os.Process.myPid());
        exitProcess(0);
    }
}
