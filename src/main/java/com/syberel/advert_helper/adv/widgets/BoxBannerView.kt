/*
 * Finds advert models for a location key and shows them as an XBanner carousel, or a placeholder
 * image when none are left. The location key comes from XML attributes or from updateAdvert.
 * setUpData passes it to getAdvertModels, which looks up, caches and filters the list, and then to
 * innerUpdateModels, which swaps the child views and registers a visibility listener. That
 * listener binds the banner data through initBanner the first time the view becomes visible, and
 * it starts and stops autoplay on later visibility changes. An Activity must be known before items
 * render: it is taken from the view on attach or set through setActivity. When an item's advert
 * reports onFinish, the remaining items are fed back through innerUpdateModels, so the carousel
 * shrinks.
 */
package com.syberel.advert_helper.adv.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.syberel.advert_helper.R
import com.syberel.advert_helper.adv.callback.OnBannerItemClickListener
import com.syberel.advert_helper.adv.utils.ContextUtils
import com.syberel.advert_helper.adv.utils.OnVisibilityChangeListener
import com.syberel.advert_helper.adv.utils.addOnVisibilityChangeListener
import com.syberel.advert_helper.adv.utils.removeOnVisibilityChangeListener
import com.stx.xhb.xbanner.XBanner
import com.stx.xhb.xbanner.entity.SimpleBannerInfo
import com.thl.thl_advertlibrary.callback.AdvLoadListener
import com.thl.thl_advertlibrary.helper.BannerAdvertHelper
import com.thl.thl_advertlibrary.network.bean.AdvertModel
import com.thl.thl_advertlibrary.utils.AdvertShowManager
import com.thl.thl_advertlibrary.utils.AdvertUtils

import java.security.InvalidParameterException

/**
 * The constructor overloads made by JvmOverloads all read the styled attributes in init before the
 * view is attached.
 */
class BoxBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    internal val TAG = "BoxBannerView"


    /**
     * When non-empty, the lookup also filters by this title through
     * searchAdvertByLocationWithTitle.
     */
    private var useScenario: String? = null
    /**
     * Shown when no models remain, and in the layout editor; it may come from XML or from
     * updateAdvert.
     */
    private var placeHolder: Drawable? = null

    /**
     * Created on the first non-empty update and reused afterwards, being re-added after each
     * removeAllViews.
     */
    private var mXBanner: XBanner? = null

    /**
     * Unfiltered result of the last lookup; AdvertUtils is queried again only while this is null,
     * and updateAdvert resets it.
     */
    private var models: List<AdvertModel>? = null

    /**
     * Needed by initBanner to render items; a null value there throws.
     */
    private var mActivity: Activity? = null

    /**
     * At most one is registered at a time; it is replaced in initListener and removed on update
     * and on detach.
     */
    private var onVisibilityChangeListener: OnVisibilityChangeListener? = null

    /**
     * Null when the XML attribute is missing or unknown, in which case the lookup yields no
     * models.
     */
    private var location: String? = null

    /**
     * Default 20000, the same fallback initAttrs uses.
     */
    private var mAutoPlayTime: Int = 20000

    private var isShowPoints: Boolean = false

    /**
     * When false, initBanner still turns autoplay on for more than one item or for an SDK-type
     * first item.
     */
    private var isAutoPlay: Boolean = false

    private var onBannerItemClickListener: OnBannerItemClickListener? = null
    /**
     * Applied only when an advert reports onAdShow; read from android:background, with white as
     * the default.
     */
    internal var backgroundColor: Int = 0

    init {
        initAttrs(context, attrs)
    }

    /**
     * True only when attached, VISIBLE and at least partly inside its visible rect.
     */
    fun View.isInScreen(): Boolean {
        if (!ViewCompat.isAttachedToWindow(this)) return false
        return if (visibility != View.VISIBLE) false else getLocalVisibleRect(Rect())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // In the layout editor only the placeholder is drawn and no lookup runs.
        if (isInEditMode) {
            placeHolder?.let { placeholder ->
                val imageView = ImageView(context)
                imageView.setImageDrawable(placeholder)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.adjustViewBounds = true
                addView(
                    imageView, LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                )
            }
        } else {
            try {
                // Resolves the Activity once; on failure the error is logged and no data loads
                // until setActivity is called.
                if (mActivity == null) {
                    mActivity = ContextUtils.getActivity(this)
                }
                mActivity?.let {
                    setUpData()
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取Activity失败,请手动初始化")
            }
        }
    }

    private fun setUpData() {
        val models = getAdvertModels()
        innerUpdateModels(models)
    }

    /**
     * Returns a fresh mutable copy of the cached or looked-up list, or null if there is no cache
     * and location is empty.
     */
    private fun getAdvertModels(): MutableList<AdvertModel>? {
        var models = models ?: if (!TextUtils.isEmpty(location)) {
            (if (TextUtils.isEmpty(useScenario)) AdvertUtils.searchAdvertByLocation(location!!)
            else AdvertUtils.searchAdvertByLocationWithTitle(location!!, useScenario!!))
        } else {
            null
        }
        // A null result is stored as well, so the next call repeats the lookup.
        this.models = models

        // Removing items from this copy leaves the cached list whole, so hidden models come back
        // if AdvertShowManager later allows them.
        val adverts = models?.toMutableList()
        if (adverts != null && AdvertShowManager.isOtherAdDisable()) {
            val iterator = adverts.iterator()
            while (iterator.hasNext()) {
                val model = iterator.next()
                if (AdvertShowManager.isAdDisableShow(model)) {
                    Log.d(
                        TAG,
                        "禁止加载此类广告。。。。。advert_location: ${model.advert_location}  advert_title:${model.advert_title}"
                    )
                    iterator.remove()
                }
            }
        }
        return adverts
    }

    /**
     * Rebuilds the children from the given models. The old listener is removed first so that a
     * stale carousel cannot bind or autoplay.
     */
    internal fun innerUpdateModels(models: List<AdvertModel>?) {
        onVisibilityChangeListener?.let {
            removeOnVisibilityChangeListener(it)
        }

        if (models.isNullOrEmpty()) {
            Log.e(TAG, "没有查询到Banner广告数据,location:" + location)
        } else {
            Log.e(TAG, "查询到Banner广告数据,location:" + location + "  data:" + GsonUtils.toJson(models))
        }

        removeAllViews()
        if (models.isNullOrEmpty()) {
            if (placeHolder != null) {
                val imageView = ImageView(context)
                imageView.setImageDrawable(placeHolder)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.adjustViewBounds = true
                addView(
                    imageView, LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                )
                imageView.setOnClickListener {
                    onBannerItemClickListener?.onPlaceholderItemClick()
                }
            }
            // With no models, the height wraps the placeholder, or collapses to nothing if there
            // is none.
            layoutParams?.height = LayoutParams.WRAP_CONTENT
            requestLayout()
        } else {
            if (mXBanner == null) {
                mXBanner = XBanner(context)
                mXBanner?.setShowIndicatorOnlyOne(false)
                mXBanner?.setPointsIsVisible(isShowPoints)
                // Runs only when the banner is first created; adjustSize later sets the real
                // height.
                layoutParams?.height = 0 //动态刷新高度，不需要设定固定的模式
                requestLayout()
            }
            addView(
                mXBanner, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )

            val data = ArrayList<AdvertBannerInfo>()
            for (model in models) {
                data.add(AdvertBannerInfo(model))
            }
            // mXBanner is non-null here because it was just created or kept. Only the listener is
            // installed now; the data is bound on first visibility.
            initListener(mXBanner!!, data)
            adjustSize(models)
        }
    }

    override fun setVisibility(visibility: Int) {
        // Only a change to VISIBLE from another state recomputes the height, using the cached
        // models; every other change passes straight through.
        if (visibility == VISIBLE && this.visibility != VISIBLE) {
            LogUtils.eTag(TAG, "setVisibility~~~")
            super.setVisibility(visibility)
            val models = getAdvertModels()
            adjustSize(models)
        } else {
            super.setVisibility(visibility)
        }
    }

    /**
     * Posted so that the width is known after layout; nothing changes while the width is 0.
     * Example: models of 640x320 (ratio 0.5) and 600x400 (ratio about 0.667) at width 1000 with 20
     * of padding on each side give (960 × 0.667), that is 640, plus the top and bottom padding.
     */
    private fun adjustSize(models: List<AdvertModel>?) {
        if (models.isNullOrEmpty()) return

        post {
            if (width > 0) {
                var maxRatio = 0f
                for (model in models) {
                    maxRatio = maxRatio.coerceAtLeast(model.height * 1.0f / model.width)
                }

                layoutParams.height =
                    ((width - paddingStart - paddingEnd) * maxRatio).toInt() + paddingTop + paddingBottom
                LogUtils.eTag(
                    TAG,
                    "adjustSize ~~~~~  width:" + width + " height:" + layoutParams.height
                )
                requestLayout()
            }
        }
    }

    /**
     * Loads at once if already attached; otherwise onAttachedToWindow loads on attach.
     */
    fun setActivity(activity: FragmentActivity) {
        mActivity = activity
        if (isAttachedToWindow) {
            setUpData()
        }
    }

    /**
     * Called once per listener, from the first visible callback, with the item list captured when
     * the listener was made.
     */
    private fun initBanner(xBanner: XBanner, items: List<AdvertBannerInfo>) {
        xBanner.setBannerData(R.layout.item_box_banner, items)

        xBanner.loadImage { _, item, view, _ ->
            view as FrameLayout
            item as AdvertBannerInfo
            view.removeAllViews()

            if (mActivity == null) {
                throw InvalidParameterException("初始化Activity失败,请手动初始化！！！")
            }
            // A new helper renders each item into its page view, which was cleared just above.
            BannerAdvertHelper().showAdvertModelItem(
                mActivity,
                view,
                item.advertModel,
                object : AdvLoadListener {
                    // Drops the finished item, compared by reference, and rebuilds with the rest.
                    // When none are left, the placeholder is shown.
                    override fun onFinish() {
                        Log.d(TAG, "onFinish~~~~~~~~")
                        val innerModels = ArrayList<AdvertModel>()
                        items.forEach {
                            if (it != item) {
                                innerModels.add(it.advertModel)
                            }
                        }
                        innerUpdateModels(innerModels)
                    }

                    override fun onAdShow() {
                        super.onAdShow()
                        setBackgroundColor(backgroundColor)
                    }
                })
        }

        xBanner.setOnItemClickListener { _, item, view, _ ->
            view as FrameLayout
            item as AdvertBannerInfo
            val activity = ContextUtils.getActivity(view)
            // The cast throws if the page's Activity is not a FragmentActivity.
            AdvertUtils.clickAdvert(activity as FragmentActivity, item.advertModel)
        }


        // A local copy keeps the field as configured. Example: with the attribute false, a single
        // item of type 6 autoplays and a single item of type 1 does not. items[0] exists because
        // only non-empty lists reach here.
        var isAutoPlay = isAutoPlay
        if (!this.isAutoPlay) {
            // 如果没有设置自动轮播，那么当广告个数大于1，或者包含了sdk类型的广告，都轮播
            isAutoPlay = items.size > 1 || isSDKAdv(items[0].advertModel)
        }

        xBanner.setAutoPlayTime(mAutoPlayTime)
        xBanner.setAutoPlayAble(isAutoPlay)
        xBanner.startAutoPlay()
    }

    private fun isSDKAdv(info: AdvertModel): Boolean {
        // Only these advert_type values count as SDK adverts.
        return when (info.advert_type) {
            6, 14, 20, 9, 10 -> true
            else -> false
        }
    }

    private abstract class OnVisibilityChangeListenerWrapper : OnVisibilityChangeListener

    /**
     * getXBannerUrl hands XBanner the model itself rather than a URL.
     */
    class AdvertBannerInfo(val advertModel: AdvertModel) : SimpleBannerInfo() {
        override fun getXBannerUrl(): AdvertModel {
            return advertModel
        }
    }


    /**
     * Throws InvalidParameterException for keys outside the list. It clears the cache so that a
     * fresh lookup runs, and a null placeholder replaces any XML one. Unlike attach, it loads
     * without checking for an Activity.
     */
    @JvmOverloads
    fun updateAdvert(@BannerLocationDef location: String, useScenario: String? = null, placeholder: Int? = null) {
        val locations = listOf(
            "banner",
            "cancel",
            "payed",
            "neirong1",
            "neirong2",
            "neirong3",
            "neirong4",
            "neirong5",
            "neirong6",
            "float",
            "mainpage",
            "button"
        )
        if (!locations.contains(location)) {
            throw InvalidParameterException("广告位置参数错误,只能是" + locations + "其中之一")
        }

        removeAllViews()

        this.models = null
        this.location = location
        this.useScenario = useScenario
        this.placeHolder = placeholder?.let { placeholder1 ->
            ContextCompat.getDrawable(
                context,
                placeholder1
            )
        }
        setUpData()
    }

    /**
     * 设置AutoPlayTime
     */
    fun setAutoPlayTime(autoPlayTime: Int) {
        this.mAutoPlayTime = autoPlayTime
        mXBanner?.setAutoPlayTime(autoPlayTime)
    }

    /**
     * 初始化属性
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.BoxBannerView
        )
        // Values 1 to 12 map to the same keys that updateAdvert accepts; any other value leaves
        // the location null.
        location =
            when (typedArray.getInt(R.styleable.BoxBannerView_location, -1)) {
                1 -> "neirong1"
                2 -> "neirong2"
                3 -> "neirong3"
                4 -> "neirong4"
                5 -> "neirong5"
                6 -> "neirong6"
                7 -> "banner"
                8 -> "cancel"
                9 -> "payed"
                10 -> "float"
                11 -> "button"
                12 -> "mainpage"
                else -> null
            }

        useScenario = typedArray.getString(R.styleable.BoxBannerView_use_scenario)
        placeHolder = typedArray.getDrawable(R.styleable.BoxBannerView_imagePlaceHolder)
        // Falls back to 20000 when the attribute is missing, overwriting the field default.
        mAutoPlayTime = typedArray.getInt(R.styleable.BoxBannerView_autoPlayTime, 20 * 1000)
        isShowPoints = typedArray.getBoolean(R.styleable.BoxBannerView_isShowPoints, isShowPoints)
        isAutoPlay = typedArray.getBoolean(R.styleable.BoxBannerView_isAutoPlay, isAutoPlay)
        backgroundColor = typedArray.getColor(R.styleable.BoxBannerView_android_background, Color.WHITE)
        // The TypedArray must not be used after recycle.
        typedArray.recycle()
    }

    /**
     * Registers a fresh listener for this item list; initBanner runs only from its first visible
     * callback.
     */
    private fun initListener(xBanner: XBanner, items: List<AdvertBannerInfo>) {
        onVisibilityChangeListener?.let {
            removeOnVisibilityChangeListener(it)
        }

        onVisibilityChangeListener = object :
            OnVisibilityChangeListenerWrapper() {
            // Kept per listener, so each update binds its data anew the first time the view is
            // shown.
            private var isInit = false

            /**
             * 当Banner不可见时停止轮播,显示时启动轮播
             */
            override fun onVisibilityChange(view: View, isVisible: Boolean) {
                if (isVisible) {
                    if (!isInit) {
                        initBanner(xBanner, items)
                        isInit = true
                    }
                    xBanner.startAutoPlay()
                    Log.d(TAG, "开始轮播。。。。。")
                } else {
                    xBanner.stopAutoPlay()
                    Log.d(TAG, "停止轮播。。。。。")
                }

                // Only hidden callbacks can reach this before init, and they recompute the height
                // without binding data.
                if (!isInit) {
                    adjustSize(items.map { it.advertModel })
                }
            }
        }
        onVisibilityChangeListener?.let {
            addOnVisibilityChangeListener(listener = it)
        }
    }

    /**
     * Unregistering stops visibility callbacks; a later re-attach loads again and installs a new
     * listener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onVisibilityChangeListener?.let { removeOnVisibilityChangeListener(it) }
    }

    fun setOnBannerItemClickListener(onBannerItemClickListener: OnBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener
    }
}
