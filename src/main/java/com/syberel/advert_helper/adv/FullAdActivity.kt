/*
 * Shows a full-screen splash ad in an edge-to-edge activity that opens and closes with no
 * transition animation. onCreate makes the window background and system bars transparent and lets
 * content draw beneath the bars. It then hands a full-window FrameLayout to SplashAdHelper,
 * registers a listener and only then calls startLoad. The listener closes the activity when
 * loading fails or the ad closes, and only logs show and click events.
 */
package com.syberel.advert_helper.adv

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity

class FullAdActivity : FragmentActivity() {
    companion object {
        private const val TAG = "FullAdActivity"

        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, FullAdActivity::class.java))
            // Passing 0, 0 right after startActivity suppresses the open animation, so the ad
            // appears at once over the caller.
            context.overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置透明窗口背景
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 设置透明的系统栏
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // navigationBarDividerColor exists only from API 28, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = Color.TRANSPARENT
        }

        // 内容延伸到系统栏下方，系统栏可滑动临时显示
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // With content under the bars, a swipe brings them back only temporarily.
        windowInsetsController?.systemBarsBehavior =
            androidx.core.view.WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        val frameLayout = FrameLayout(this)
        // MATCH_PARENT both ways, so the ad container fills the whole window, reaching under the
        // transparent system bars.
        setContentView(frameLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val splashAdHelper = com.syberel.advert_helper.adv.helper.splash.SplashAdHelper(
            this,
            frameLayout
        )
        // The listener is set before startLoad, so it is in place once loading begins.
        splashAdHelper.setSplashAdLoadListener(object :
            com.syberel.advert_helper.adv.helper.SplashAdLoadListener {
            override fun onAdShow() {
                Log.d(TAG, "onAdShow~~~~")
            }

            override fun onFail(msg: String) {
                Log.d(TAG, "onFail~~~~msg:" + msg)
                // Finishing and then passing 0, 0 removes the closing animation, matching the
                // silent open in start.
                finish()
                overridePendingTransition(0, 0)
            }

            override fun onAdClick() {
                Log.d(TAG, "onAdClick~~~~")
            }

            override fun onAdClose() {
                Log.d(TAG, "onAdClose~~~~")
                finish()
                overridePendingTransition(0, 0)
            }

        })
        splashAdHelper.startLoad()
    }
}
