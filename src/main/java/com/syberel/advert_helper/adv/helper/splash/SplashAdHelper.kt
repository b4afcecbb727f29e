/*
 * Loads one splash ad from the advertising SDK into a caller-supplied container and reports its
 * outcome to a SplashAdLoadListener. startLoad runs load on the activity's lifecycle scope. load
 * fetches the first advert record for location "open", initialises the SDK with that record, waits
 * until the container has a size, then requests a splash ad sized to it. When rendering succeeds,
 * show attaches the ad view and registers listeners that forward show, click and close events. A
 * failure at any stage goes to onFail, and SDK callbacks are dropped once the activity is
 * finishing or destroyed.
 */
package com.syberel.advert_helper.adv.helper.splash

import android.graphics.Color
import android.graphics.Rect
import android.util.Log
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.syberel.advert_helper.adv.helper.SplashAdLoadListener
import com.thl.thl_advertlibrary.config.AdvertConfig
import com.thl.thl_advertlibrary.config.TTAdConfigManager
import com.thl.thl_advertlibrary.utils.AdvertUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashAdHelper(val activity: ComponentActivity, val container: ViewGroup) {
  companion object {
    private const val TAG = "SplashAdHelper"
    /**
     * Timeout value handed to loadSplashAd along with the request.
     */
    private const val AD_TIME_OUT = 5000
  }

  /**
   * lifecycleScope cancels the load coroutine when the activity is destroyed, which also ends the
   * IO wait and the polling delay in measureContainerSize.
   */
  private val scope = activity.lifecycleScope

  /**
   * Assigned in load just before loadSplashAd is called, so it is only read after it has been set.
   */
  private lateinit var mTTAdNative: TTAdNative

  /**
   * Read at the moment each event fires, so it should be set before startLoad; events raised while
   * it is null are dropped.
   */
  private var mListener: SplashAdLoadListener? = null

  fun setSplashAdLoadListener(listener: SplashAdLoadListener) {
    mListener = listener
  }

  /**
   * Set from the render-success callback and read by show.
   */
  private var splashAd: CSJSplashAd? = null

  /**
   * Each call launches a separate, independent load and ad request.
   */
  fun startLoad() {
    scope.launch {
      load()
    }
  }

  // Polls every 100 ms until the container has been laid out with a non-zero size.
  private suspend fun measureContainerSize(container: ViewGroup): Rect {
    // Returns only once both dimensions are non-zero; for a 1080x1920 layout the result is Rect(0,
    // 0, 1080, 1920). If the container is never laid out, only cancellation of the scope ends the
    // loop.
    while (true) {
      if (container.width == 0 || container.height == 0) {
        Log.d(TAG, "测量广告加载的尺寸为====》0")
        delay(100)
      } else {
        val width = container.width
        val height = container.height
        Log.d(TAG, "测量广告加载的尺寸为===》width:${width}  height:${height}")
        assert(width > 0) { "广告容器尺寸宽度不能为0" }
        assert(height > 0) { "广告容器尺寸高度不能为0" }
        return Rect(0, 0, width, height)
      }
    }
  }

  private suspend fun load() {
    // The record lookup runs on the IO dispatcher, and execution then resumes on the scope's
    // main-thread context, where the later view calls happen.
    val model = withContext(Dispatchers.IO) {
      AdvertUtils.searchFirstAdvertByLocation("open")
    }

    // With no record, the SDK is never initialised and the only event is onFail.
    if (model == null) {
      Log.d(TAG, "未获取到广告数据。。。。。。。")
      mListener?.onFail("未获取到广告数据")
      return
    }

    Log.d(TAG, "获取到广告数据。。。。。。。model codeId:${model.advert_param_1} type:${model.advert_title}")

    // advert_param_0 is used for SDK initialisation, while advert_param_1 becomes the slot's code
    // id below.
    val ttAdManager = TTAdConfigManager.init(activity.applicationContext, model.advert_param_0)
    mTTAdNative = ttAdManager.createAdNative(activity)
    if (TTAdConfigManager.checkCanRequestPermission(activity)) {
      TTAdConfigManager.get().requestPermissionIfNecessary(activity)
    }

    // The slot needs real sizes, so the request waits here until layout has happened.
    val rect = measureContainerSize(container)

    container.setBackgroundColor(Color.TRANSPARENT)

    // This only catches exceptions thrown while the slot is built or the request is made, not
    // failures reported later through the callbacks.
    try {
      if (AdvertConfig.DEBUG) {
        Log.e(TAG, "开始渲染穿山甲广告，renderStartTime:${System.currentTimeMillis()}")
      }

      val expectedHeight = rect.height()
      val expectedWidth = rect.width()
      assert(expectedWidth > 0) { "广告容器宽度不正确" }
      assert(expectedHeight > 0) { "广告容器宽度不正确" }

      // The image size is given in px and the express size in dp; at density 3, for example,
      // 1080x1920 px becomes 360x640 dp.
      val adSlot = AdSlot.Builder()
        .setCodeId(model.advert_param_1)
        .setSupportDeepLink(true)
        //需要传入开屏加载的预期尺寸，单位：px
        .setImageAcceptedSize(expectedWidth, expectedHeight)
        .setExpressViewAcceptedSize(
          SizeUtils.px2dp(expectedWidth.toFloat()).toFloat(),
          SizeUtils.px2dp(expectedHeight.toFloat()).toFloat()
        )
        .setAdLoadType(TTAdLoadType.LOAD)
        .build()

      mTTAdNative.loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
        // Loading alone does not show the ad; display waits for onSplashRenderSuccess.
        override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd?) {
          if (isPageDestroyed()) {
            return
          }
          Log.e(TAG, "onSplashLoadSuccess~~~~~~~")
        }

        override fun onSplashLoadFail(error: CSJAdError?) {
          if (isPageDestroyed()) {
            return
          }
          Log.e(TAG, "onSplashLoadFail~~~~~~~error:${error?.msg}")
          // A null error is reported to the listener as an empty message.
          mListener?.onFail(error?.msg ?: "")
        }

        override fun onSplashRenderSuccess(ad: CSJSplashAd?) {
          if (isPageDestroyed()) {
            return
          }
          Log.e(TAG, "onSplashRenderSuccess~~~~~~~")
          splashAd = ad
          splashAd?.let {
            show()
          }
        }

        override fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?) {
          if (isPageDestroyed()) {
            return
          }
          Log.e(TAG, "onSplashRenderFail~~~~~~~error:${error?.msg}")
          mListener?.onFail(error?.msg ?: "")
        }

      }, AD_TIME_OUT)
    } catch (e: Exception) {
      if (AdvertConfig.DEBUG) {
        Log.e(TAG, "加载穿山甲广告错误，直接跳过。。。", e)
      }
      mListener?.onFail(e.message ?: "")
    }
  }

  /**
   * removeAllViews clears whatever the container held, so the ad view becomes its only child; the
   * listeners are attached right after showSplashView.
   */
  private fun show() {
    splashAd?.let {
      container.removeAllViews()
      container.setBackgroundColor(Color.TRANSPARENT)
      it.showSplashView(container)
      setSplashListeners(it)
    }
  }

  /**
   * Every SDK callback checks this first, so no view or listener calls are made after the activity
   * goes away.
   */
  private fun isPageDestroyed(): Boolean {
    return activity.isFinishing || activity.isDestroyed
  }

  private fun setSplashListeners(it: CSJSplashAd) {
    it.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
      override fun onSplashAdShow(csjSplashAd: CSJSplashAd) {
        Log.e(TAG, "onSplashAdShow....")
        if (isPageDestroyed()) {
          return
        }
        // The container turns black only once the ad is actually shown; before that, load and show
        // set it to transparent.
        container.setBackgroundColor(Color.BLACK)
        mListener?.onAdShow()
      }

      override fun onSplashAdClick(csjSplashAd: CSJSplashAd) {
        Log.e(TAG, "onSplashAdClick....")
        if (isPageDestroyed()) {
          return
        }
        mListener?.onAdClick()
      }

      override fun onSplashAdClose(csjSplashAd: CSJSplashAd, closeType: Int) {
        Log.e(TAG, "onSplashAdClose....")
        if (isPageDestroyed()) {
          return
        }
        mListener?.onAdClose()
      }
    })
    // Card callbacks only log and return; they do not reach mListener.
    it.setSplashCardListener(object : CSJSplashAd.SplashCardListener {
      override fun onSplashCardReadyToShow(csjSplashAd: CSJSplashAd) {
        Log.e(TAG, "onSplashCardReadyToShow....")
        if (isPageDestroyed()) {
          return
        }
      }

      override fun onSplashCardClick() {
        Log.e(TAG, "onSplashCardClick....")
        if (isPageDestroyed()) {
          return
        }
      }

      override fun onSplashCardClose() {
        Log.e(TAG, "onSplashCardClose....")
        if (isPageDestroyed()) {
          return
        }
      }

    })
    it.setDownloadListener(object : TTAppDownloadListener {
      override fun onIdle() {
      }

      override fun onDownloadActive(
        totalBytes: Long,
        currBytes: Long,
        fileName: String,
        appName: String
      ) {
      }

      override fun onDownloadPaused(
        totalBytes: Long,
        currBytes: Long,
        fileName: String,
        appName: String
      ) {
      }

      override fun onDownloadFailed(
        totalBytes: Long,
        currBytes: Long,
        fileName: String,
        appName: String
      ) {
      }

      override fun onDownloadFinished(
        totalBytes: Long,
        fileName: String,
        appName: String
      ) {
      }

      override fun onInstalled(
        fileName: String,
        appName: String
      ) {
      }

    })
  }

}
