/*
 * Base activity for a tabbed main screen: subclasses supply page items, and optionally a center
 * item and a drawer menu fragment, and onCreate runs initView, initData and initListener in that
 * order. initData builds innerPageItems, putting the center item at the middle index, and derives
 * fragments from the items that carry a fragment. Fragments are hosted either in a ViewPager2 or
 * by showing and hiding them in a plain container. The bottom navigation bar and the pager are
 * kept in step by onTabSelected and the page change callback, which convert between tab and
 * fragment indices around centerTabIndex. Back presses either need a second press within two
 * seconds or show an express advert at the "quitmulti" location before finishing.
 */
package com.syberel.advert_helper.adv

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.blankj.utilcode.util.CollectionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.syberel.advert_helper.R
import com.syberel.advert_helper.adv.utils.AgreementUpdateHelper
import com.thl.thl_advertlibrary.helper.NewTTExpressAdvHelper
import com.thl.thl_advertlibrary.utils.AdvertShowManager
import com.thl.thl_advertlibrary.utils.AdvertUtils

import java.security.InvalidParameterException
import java.util.ArrayList

import org.simple.eventbus.EventBus

/**
 * Registers itself as the drawer listener in initView and as the tab listener in initData, so the
 * DrawerListener and OnTabSelectedListener callbacks below are driven by those two views.
 */
abstract class BaseMainActivity : AppCompatActivity(), DrawerLayout.DrawerListener, BottomNavigationBar.OnTabSelectedListener {

    /**
     * Gates both saving in onSaveInstanceState and restoring in initData; while false, a recreated
     * activity rebuilds its pages from pageItems as on a first launch.
     */
    private var IS_NEED_RESTORE_STATE = false
    /**
     * Keys for six parallel lists; index i across all of them describes the same PageItem.
     */
    private val KEY_PAGE_NAMES = "save_page_names"
    private val KEY_FRAGMENT_TAGS = "save_fragment_tags"
    private val KEY_ACTIVE_ICONS = "save_active_icons"
    private val KEY_INACTIVE_ICONS = "save_inactive_icons"
    private val KEY_ACTIVE_COLORS = "save_active_colors"
    private val KEY_INACTIVE_COLORS = "save_inactive_colors"

    protected lateinit var activity: AppCompatActivity

    private lateinit var container: ViewGroup
    private var mContent: ViewGroup? = null
    protected lateinit var mBottomNavigationBar: BottomNavigationBar
    private lateinit var viewPager: ViewPager2
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Tab-ordered pages, including the center item at centerTabIndex when there is one; only this
     * class can replace the list.
     */
    var innerPageItems: MutableList<PageItem> = ArrayList()
        get() {
            return field
        }
        private set
    /**
     * Fragments of innerPageItems in tab order, skipping items whose fragment is null; both the
     * pager adapter and the show/hide switching index into this list.
     */
    val fragments: MutableList<Fragment> = ArrayList()
    val bottomNavigationItems: MutableList<BottomNavigationItem> = ArrayList()

    private var centerItem: PageItem? = null // 中间按钮对象
    /**
     * Pages from the subclass without the center item; addPageItem inserts here and rebuilds
     * innerPageItems from it.
     */
    private val items: MutableList<PageItem> = ArrayList()

    // 中间按钮索引位置
    var centerTabIndex = -1
        get() = field
        /**
         * Stays -1 when no center item exists; every tab/page index conversion checks for -1
         * first.
         */
        private set

    // 需要插入中间按钮
    private var isInsertCenter = false

    /**
     * Kept so initViewPager can unregister the previous callback before adding a new one, which
     * stops callbacks stacking up when addPageItem rebuilds the pager.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    protected val TAG = javaClass.simpleName

    // 是否正在展示插屏广告
    private var isShowing = false

    /**
     * 返回键按下的时间时
     */
    private var lastTime: Long = 0
    fun getLayoutResID(): Int {
        return R.layout.advert_helper_activity_base_main
    }

    /**
     * initView must run before initData, because initData uses viewPager, mBottomNavigationBar and
     * drawerLayout, which are looked up there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        activity = this
        // The orientation request is made before super.onCreate; disableLandscape is not open and
        // returns true, so this always locks portrait.
        if (disableLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        if (useImmerse()) {
            setStatusBar()
        }
        val view: View = LayoutInflater.from(this).inflate(getLayoutResID(), null)
        setContentView(view)
        initView(view)
        initData(savedInstanceState)
        initListener()
        // checkAndShowAdvert defaults to true; subclasses can return false to skip the agreement
        // check and its advert.
        if (checkAndShowAdvert()) {
            checkAgreementUpdateAndShowAdvert()
        }
        // Registered only after setup finishes; onDestroy unregisters it.
        EventBus.getDefault().register(this)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        // When the flag is false, super is not called either, so nothing at all is written into
        // outState.
        if (IS_NEED_RESTORE_STATE) {
            super.onSaveInstanceState(outState)
            saveData(outState)
        }
    }

    /**
     * Icons are turned into bitmaps so they fit in a Bundle as Parcelable lists, and fragment tags
     * are stored so restoreData can find the same fragments again through supportFragmentManager.
     */
    private fun saveData(outState: Bundle) {
        val namess: ArrayList<String> = ArrayList()
        val tags: ArrayList<String?> = ArrayList()
        val activeIcons: ArrayList<Bitmap> = ArrayList()
        val inactiveIcons: ArrayList<Bitmap?> = ArrayList()
        val activeColors: ArrayList<Int?> = ArrayList<Int?>()
        val inActiveColors: ArrayList<Int?> = ArrayList<Int?>()
        for (
        item in innerPageItems) {
            namess.add(item.name)
            tags.add(item.fragment.tag)
            activeIcons.add(BitmapUtils.drawableToBitmap(item.activeIcon))
            inactiveIcons.add(BitmapUtils.drawableToBitmap(item.inactiveIcon))
            activeColors.add(item.activeColor)
            inActiveColors.add(item.inActiveColor)
        }
        outState.putStringArrayList(KEY_PAGE_NAMES, namess)
        outState.putStringArrayList(KEY_FRAGMENT_TAGS, tags)
        outState.putParcelableArrayList(KEY_ACTIVE_ICONS, activeIcons)
        outState.putParcelableArrayList(KEY_INACTIVE_ICONS, inactiveIcons)
        outState.putIntegerArrayList(KEY_ACTIVE_COLORS, activeColors)
        outState.putIntegerArrayList(KEY_INACTIVE_COLORS, inActiveColors)
    }

    /**
     * Names, tags and active icons are required and must have equal sizes; for example, 3 names
     * with 2 active icons throws InvalidParameterException. Inactive icons are optional, and
     * missing colors default to 0.
     */
    private fun restoreData(saveInstance: Bundle) {
        val names = saveInstance.getStringArrayList(KEY_PAGE_NAMES)
        val tags = saveInstance.getStringArrayList(KEY_FRAGMENT_TAGS)
        val activeIcons = saveInstance.getParcelableArrayList<Bitmap>(KEY_ACTIVE_ICONS)
        val inactiveIcons = saveInstance.getParcelableArrayList<Bitmap>(KEY_INACTIVE_ICONS)
        val activeColors = saveInstance.getIntegerArrayList(KEY_ACTIVE_COLORS)
        val inActiveColors = saveInstance.getIntegerArrayList(KEY_INACTIVE_COLORS)
        if (names == null || tags == null || activeIcons == null || names.size != tags.size || names.size != activeIcons.size) {
            throw InvalidParameterException("PageItem 状态恢复异常")
        }
        // Assigns a fresh list instead of clearing the old one.
        innerPageItems = ArrayList()
        val len = names.size
        for (i in 0 until len) {
            val fragment = supportFragmentManager.findFragmentByTag(tags[i])
            val activeIcon = BitmapUtils.convertBitmap2Drawable(activeIcons[i])
            val inactiveDrawable =
                inactiveIcons?.get(i)?.let { BitmapUtils.convertBitmap2Drawable(it) }
            val name = names[i]
            val activeColor = activeColors?.get(i) ?: 0
            val inactivecolor = inActiveColors?.get(i) ?: 0
            innerPageItems.add(
                PageItem(
                    fragment,
                    activeIcon,
                    inactiveDrawable,
                    name,
                    activeColor,
                    inactivecolor
                )
            )
            // A saved tag with no matching fragment in the manager makes this throw a
            // NullPointerException.
            fragments.add(fragment!!)
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Both URLs are passed unchanged to AgreementUpdateHelper by
     * checkAgreementUpdateAndShowAdvert.
     */
    protected abstract val privacyPolicyUrl: String?
    protected abstract val userAgreementUrl: String?
    protected open fun checkAgreementUpdateAndShowAdvert() {
        AgreementUpdateHelper.checkAgreementUpdateAndShowAdvert(
            this,
            userAgreementUrl,
            privacyPolicyUrl
        )
    }

    /**
     * Draws content under a transparent status bar without hiding it, and uses dark status bar
     * icons.
     */
    protected open fun setStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().fullScreen(false).statusBarDarkFont(true)
            .init()
    }

    // 沉浸式状态栏
    protected open fun useImmerse(): Boolean {
        return true
    }

    open fun initView(view: View) {
        drawerLayout = findViewById(R.id.drawerLayout)
        mContent = findViewById(R.id.mContent)
        container = findViewById(R.id.container)
        viewPager = findViewById(R.id.viewPager)
        drawerLayout.addDrawerListener(this)
        mBottomNavigationBar = findViewById(R.id.bottomNavigationBar)
        val useViewPager = useViewPager()
        // The container and the pager are mutually exclusive hosts: only one is visible, chosen by
        // useViewPager.
        container.visibility = if (useViewPager) View.GONE else View.VISIBLE
        viewPager.visibility = if (useViewPager()) View.VISIBLE else View.GONE
        // ViewPager2 keeps its pages in an internal RecyclerView as child 0; turning off its
        // overscroll removes the edge glow, and the safe cast makes this a no-op if that child is
        // something else.
        val childAt = viewPager.getChildAt(0)
        val recyclerView = childAt as? RecyclerView
        if (recyclerView != null) {
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Swiping between pages follows canScroll, which is false by default, so pages change only
        // through the tabs.
        viewPager.isUserInputEnabled = canScroll()
    }

    /**
     * 是否允许左右滑动切换, 默认不可左右滑动
     *
     * @return
     */
    protected open fun canScroll(): Boolean {
        return false
    }

    /**
     * 是否使用ViewPager切换界面
     *
     * @return
     */
    protected open fun useViewPager(): Boolean {
        return true
    }

    open fun initData(savedInstanceState: Bundle?) {
        // 获取中间按钮,子类实现模板返回自己返回实现,如果不需要,返回null
        centerItem = centerPageItem
        // Computed before any list building, because the tab/page index conversions in
        // onTabSelected and onPageSelected depend on it.
        isInsertCenter = centerItem?.fragment != null
        if (checkRestoreState(savedInstanceState)) {
            restoreData(savedInstanceState!!)
        } else {
            // 不是恢复状态
            innerPageItems.clear()
            items.clear()
            items.addAll(pageItems)
            innerPageItems.addAll(items)
            if (centerItem != null) {
                // Keeps the tab count odd so the center sits exactly in the middle: 4 pages give
                // center index 2 and 5 tabs; 5 pages drop the last one to 4, which again gives
                // index 2 and 5 tabs. The dropped page stays in items but gets no tab.
                if (innerPageItems.size % 2 == 1) {
                    // 中间按钮插入位置为中间位置的时候,中间按钮为null的时候不插入
                    innerPageItems.removeAt(innerPageItems.size - 1)
                }
                centerTabIndex = innerPageItems.size / 2
                innerPageItems.add(
                    centerTabIndex,
                    centerItem!!
                )
            } else {
                centerTabIndex = -1
            }
            initFragments()
        }
        if (useViewPager()) {
            initViewPager()
        }
        // Runs after the pager is set up; an empty page list stops startup with a
        // NullPointerException.
        if (CollectionUtils.isEmpty(innerPageItems)) {
            throw NullPointerException("PageItems 不能为空，请在子类中实现getPageItems（）方法")
        }
        mBottomNavigationBar.setTabSelectedListener(this)
        initBottomNavigationBar()
        initLeftMenuFragment()
    }

    private fun initViewPager() {
        // The adapter returns the existing instances from fragments instead of creating new ones,
        // so the page count and order always follow that list.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

            override fun getItemCount(): Int {
                return fragments.size
            }
        }
        // Keeps every page alive offscreen, so switching tabs does not recreate fragments.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.setCurrentItem(0, false)
        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Converts a page index into a tab index: with the center at 2 and no center fragment,
            // page 2 becomes tab 3. selectTab is called with false so the tab listener does not
            // fire and call back into the pager.
            override fun onPageSelected(position: Int) {
                var pos = position
                mBottomNavigationBar.selectTab(
                    if (centerTabIndex != -1 && pos >= centerTabIndex && !isInsertCenter) pos + 1 else pos,
                    false
                )
                onCurrentPageSelected(pos)
            }
        }.also { pageChangeCallback = it })
    }

    /**
     * Does nothing if the fragment is already shown. The position is clamped to the end of items,
     * so a position of 10 with 3 items appends at index 3. It then redoes the same center
     * insertion as initData and rebuilds the fragments, the pager and every navigation item.
     */
    protected fun addPageItem(pageItem: PageItem, position: Int) {
        val fragment = pageItem.fragment
        if (!fragments.contains(fragment)) {
            val pos =
                if (position > items.size) items.size else position
            items.add(pos, pageItem)
            innerPageItems.clear()
            innerPageItems.addAll(items)
            if (centerItem != null) {
                if (innerPageItems.size % 2 == 1) {
                    // 中间按钮插入位置为中间位置的时候,中间按钮为null的时候不插入
                    innerPageItems.removeAt(innerPageItems.size - 1)
                }
                centerTabIndex = innerPageItems.size / 2
                innerPageItems.add(
                    centerTabIndex,
                    centerItem!!
                )
            } else {
                centerTabIndex = -1
            }
            initFragments()
            if (useViewPager()) {
                initViewPager()
            }
            bottomNavigationItems.clear()
            mBottomNavigationBar.clearAll()
            initBottomNavigationBar()
        }
    }

    /**
     * 初始化左侧菜单
     */
    protected fun initLeftMenuFragment() {
        val menuFragment = menuFragment
        if (menuFragment != null) {
            val supportFragmentManager = supportFragmentManager
            supportFragmentManager.beginTransaction()
                .add(R.id.left_menu_container, menuFragment)
                .commitNow()
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    protected open val menuFragment: Fragment?
        protected get() = null

    /**
     * 可以在此初始化监听器
     */
    protected open fun initListener() {

    }

    private fun initFragments() {
        // Does nothing on an empty list, leaving fragments as it was.
        if (CollectionUtils.isNotEmpty(innerPageItems)) {
            fragments.clear()
            for (item in innerPageItems) {
                if (item.fragment != null) {
                    fragments.add(item.fragment!!)
                }
            }
            if (!useViewPager()) {
                val supportFragmentManager = supportFragmentManager
                val transaction = supportFragmentManager.beginTransaction()
                for (fragment in fragments) {
                    // The isAdded check lets this run again from addPageItem without adding the
                    // same fragment twice; new fragments start hidden and are tagged with their
                    // class name.
                    if (!fragment.isAdded) {
                        transaction.add(
                            R.id.container,
                            fragment,
                            fragment.javaClass.name
                        ).hide(fragment)
                    }
                }
                transaction.commitNow()
            }
        }
    }

    protected abstract val pageItems: List<PageItem>
    protected open val centerPageItem: PageItem?
        protected get() = null

    /**
     * 初始化底部导航栏菜单
     */
    private fun initBottomNavigationBar() {
        val center_icon = findViewById<ImageView>(R.id.iv_center)
        val center_name = findViewById<TextView>(R.id.tv_center)
        val centerPage = centerItem
        // The separate center icon and name views are shown only when there is a center item at an
        // index and the tab count is odd; otherwise both are hidden.
        if (centerTabIndex != -1 && centerPage != null && innerPageItems.size % 2 == 1) {
            if (center_icon != null) {
                // A drawable icon takes priority over the URL; Glide falls back to
                // activeErrorIconRes if loading fails.
                if (centerPage.activeIcon != null) {
                    Glide.with(center_icon).load(centerPage.activeIcon)
                        .error(centerPage.activeErrorIconRes).into(center_icon)
                } else {
                    Glide.with(center_icon).load(centerPage.activeIconUrl)
                        .error(centerPage.activeErrorIconRes).into(center_icon)
                }
                center_icon.visibility = View.VISIBLE
            }
            if (center_name != null) {
                center_name.visibility =
                    if (!TextUtils.isEmpty(centerPage.name)) View.VISIBLE else View.GONE
                center_name.text = centerPage.name
            }
        } else {
            center_icon?.visibility = View.GONE
            center_name?.visibility = View.GONE
        }
        var i = 0
        for (item in innerPageItems) {
            val bottomNavigationItem: BottomNavigationItem
            if (centerTabIndex == i) {
                // The center slot in the bar gets a transparent icon and an empty title, so its
                // icon and name are drawn by iv_center and tv_center.
                bottomNavigationItem = BottomNavigationItem(ColorDrawable(Color.TRANSPARENT), "")
            } else {
                bottomNavigationItem = BottomNavigationItem(item.activeIcon, item.name).apply {
                    this.setInactiveIcon(item.inactiveIcon)
                    this.setActiveColor(item.activeColor)
                    this.setInActiveColor(item.inActiveColor)
                    this.setIconUrl(item.activeIconUrl)
                    this.setInActiveIconUrl(item.inactiveIconUrl)
                    this.setErrorIconRes(item.activeErrorIconRes)
                    this.setInActiveErrorIconRes(item.inactiveErrorIconRes)
                }
            }
            bottomNavigationItems.add(bottomNavigationItem)
            mBottomNavigationBar.addItem(bottomNavigationItem)
            mBottomNavigationBar.setMode(3)
            i++
        }
        mBottomNavigationBar.setActiveColor(R.color.home_bottom_navigation_bar_active_color)
            .setInActiveColor(R.color.home_bottom_navigation_bar_inactive_color)
            .setBarBackgroundColor(R.color.home_bottom_navigation_bar_background_color)
        mBottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED)
        // Icons given by URL on navigation items are loaded through Glide, using the item's error
        // resource as the fallback.
        mBottomNavigationBar.setImageLoader { iv, imageUrl, error ->
            Glide.with(iv).load(imageUrl).error(error).into(iv)
        }
        mBottomNavigationBar.setFirstSelectedPosition(0)
        mBottomNavigationBar.initialise()
        // Selects tab 0 with the listener enabled, so onTabSelected runs and the first page is
        // actually shown.
        mBottomNavigationBar.selectTab(0, true)
    }

    private fun selectedPosition(position: Int) {
        // Ignores positions past the last fragment, such as a center tab whose item has no
        // fragment.
        if (position < fragments.size) {
            val useViewPager = useViewPager()
            if (useViewPager) {
                viewPager.setCurrentItem(position, false)
            } else {
                // Without a pager, every fragment except the chosen one is hidden in a single
                // transaction; commit is asynchronous, so the switch happens on a later frame.
                val supportFragmentManager = supportFragmentManager
                val transaction = supportFragmentManager.beginTransaction()
                val count = fragments.size
                (0 until count)
                    .forEach { i ->
                        val fragment = fragments[i]
                        if (i != position) {
                            transaction.hide(fragment)
                        } else {
                            transaction.show(fragment)
                        }
                    }
                transaction.show(fragments[position])
                transaction.commit()
            }
        }
    }

    /**
     * Goes through the bar with the listener enabled, so the switch takes the same path as a user
     * tap via onTabSelected.
     */
    fun selectedTab(position: Int) {
        mBottomNavigationBar.selectTab(position, true)
    }

    // DrawerListener
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Shifts the content along with the drawer at 80% of its travel: a 600 px drawer at offset
        // 0.5 gives span 300 and a translation of 240 px.
        val waveOffset = 0.8f
        val span = drawerView.measuredWidth * slideOffset
        mContent!!.translationX = waveOffset * span
    }

    override fun onDrawerOpened(drawerView: View) {}
    override fun onDrawerClosed(drawerView: View) {}
    override fun onDrawerStateChanged(newState: Int) {}

    // TabSelected
    override fun onTabSelected(position: Int) {
        var pos = position
        if (!isInsertCenter) {
            if (centerTabIndex != -1) {
                if (pos == centerTabIndex) {
                    onCenterTabSelected(centerItem)
                    return
                } else if (pos > centerTabIndex) {
                    pos -= 1
                }
            }
        }
        selectedPosition(pos)
        onCurrentPageSelected(pos)
    }

    override fun onTabUnselected(position: Int) {}
    /**
     * Only a reselected center tab does anything, firing the center callback again; reselecting
     * other tabs is ignored.
     */
    override fun onTabReselected(position: Int) {
        if (!isInsertCenter) {
            if (centerTabIndex != -1) {
                if (position == centerTabIndex) {
                    onCenterTabSelected(centerItem)
                }
            }
        }
    }

    /**
     * 页面选中回调
     *
     * @param position
     */
    protected open fun onCurrentPageSelected(position: Int) {}

    /**
     * 中心View点击回调
     *
     * @param centerPage
     */
    protected open fun onCenterTabSelected(centerPage: PageItem?) {}
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * 默认不允许横屏
     *
     * @return true禁止横屏
     */
    protected fun disableLandscape(): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    private fun checkRestoreState(savedInstanceState: Bundle?): Boolean {
        // Restores only when a saved bundle exists and IS_NEED_RESTORE_STATE is true.
        return if (savedInstanceState != null) IS_NEED_RESTORE_STATE else false
    }

    /**
     * 处理系统改变字体大小引起的问题，默认不使用系统字体大小变化，重写此方法可以返回true设置字体大小跟随系统变化。
     *
     * @return true 字体跟随系统变化。false 字体不跟随系统变化。默认为false。
     */
    protected open val isFontScaleWithSystem = false

    /**
     * Every resource lookup passes through here, so while isFontScaleWithSystem is false a system
     * font scale of 1.3 is reset to 1.0 and sp sizes render as at the default scale.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (!isFontScaleWithSystem) {
            // 如果不跟随系统变化字体大小，把系统字体大小设置成1.0
            val displayMetrics = resources.displayMetrics
            val configuration = resources.configuration
            if (configuration.fontScale != 1f) {
                configuration.fontScale = 1f
                resources.updateConfiguration(configuration, displayMetrics)
            }
        }
        return resources
    }

    /**
     * 显示广告并判断退出
     */
    override fun onBackPressed() {
        handleBackPress()
    }

    /**
     * 处理返回键点击事件
     */
    protected open fun handleBackPress() {
        // Without an usable "quitmulti" advert, exit needs two presses under 2000 ms apart: a
        // press at t=10000 shows the toast, and a second one at 11500 finishes. A second press at
        // 12500 would only show the toast again and restart the window.
        if (AdvertShowManager.isOtherAdDisable() || AdvertUtils.searchFirstAdvertByLocation("quitmulti") == null) {
            if (System.currentTimeMillis() - lastTime < 2000) {
                finish()
            } else {
                ToastUtils.showShort("再点一次退出")
                lastTime = System.currentTimeMillis()
            }
            return
        }
        if (isShowing) return
        isShowing = true
        // The activity finishes only when the advert listener reports a skip or a network error;
        // either one also clears isShowing.
        CommonAdvertLoadHelper.showNewExpressAdv(activity, "quitmulti", object : NewTTExpressAdvHelper.TTExpressAdvListener {
            override fun onSkip() {
                isShowing = false
                finish()
            }

            override fun onNetworkError() {
                isShowing = false
                finish()
            }
        })
    }

    /**
     * 是否需要显示广告
     *
     * @return
     */
    protected open fun checkAndShowAdvert(): Boolean {
        return true
    }
}
