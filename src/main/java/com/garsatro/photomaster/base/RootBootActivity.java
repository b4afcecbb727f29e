/*
 * Base for startup activities on AppCompatActivity. onCreate fixes the order: layout, ButterKnife
 * binding, registration in ActivityMgr through a weak reference, and the immersive status bar,
 * followed by the subclass hooks initView, initData and initListener in that order. The class also
 * offers navigation helpers, a network check with a dialog, a two-press exit check and Umeng page
 * tracking alongside a paused flag.
 */
package com.garsatro.photomaster.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import apache.rio.kluas_base.base.ActivityMgr;
import apache.rio.kluas_base.utils.NetworkUtil;
import apache.rio.kluas_base.widget.NetworkDialog;

import com.github.zackratos.ultimatebar.UltimateBar;
import com.garsatro.photomaster.R;
import com.thl.thl_advertlibrary.utils.Fhad_TimeCount;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class RootBootActivity extends AppCompatActivity {

    private static final String TAG = RootBootActivity.class.getSimpleName();
    protected RootBootActivity mContext;
    /**
     * Time of the last back press that only showed the toast; starting at 0 makes the first press
     * always ask again.
     */
    private long mTimeStamp = 0;
    protected Button bt_confirm;
    protected RelativeLayout rl_content;
    protected View mIvbg;
    protected Fhad_TimeCount mTimeCount;
    protected int times = 0;
    /**
     * True between onPause and the next onResume.
     */
    protected boolean isActivityPaused;
    /**
     * The same reference object is kept so onDestroy can remove exactly the entry that onCreate
     * added.
     */
    private WeakReference<Activity> mWeakReference;

    //初始化layoutID
    protected abstract int getLayoutId();

    //初始化控件
    protected abstract void initView(Bundle savedInstanceState);

    //初始化Button监听事件
    protected abstract void initListener();

    //绑定butterKnife
    protected abstract void bindButterKnife();

    //初始化数据
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The layout must be set before binding, since binding looks up views in the content view.
        setContentView(getLayoutId());
        bindButterKnife();

        //压入到栈中
        mWeakReference = new WeakReference<Activity>(this);
        ActivityMgr.add(mWeakReference);

        //设置沉浸式状态栏
        setImmersionBar();

        //初始化控件
        initView(savedInstanceState);
        //初始化数据
        initData();
        //初始化Button
        initListener();
    }

    protected void setImmersionBar() {
        // Subclasses can override this to style the bars differently.
        UltimateBar.Companion.with(this)
                .statusDark(true)
                .statusDrawable2(null)
                .applyNavigation(false)
                .navigationDark(false)
                .navigationDrawable2(null)
                .create()
                .immersionBar();
    }

    protected boolean isNetworkAvailable() {
        // Checks through the application context, not the activity.
        return NetworkUtil.isNetworkAvailable(mContext.getApplication());
    }

    protected boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    protected void showNetWorkDialog() {
        // The dialog's only button closes this activity.
        new NetworkDialog.Builder(this).setButton(getResources().getString(R.string.dialog_i_know), v -> {
            finish();
        }).create().show();
    }

    private static final int REQUEST_CODE_PERMISSION = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 无参的界面跳转
     */
    protected void readyGo(Class<?> clx) {
        readyGo(clx, null);
    }

    /**
     * 传值的界面跳转
     */
    protected void readyGo(Class<?> clx, Bundle b) {
        Intent it = new Intent(this, clx);
        // With a null bundle the intent carries no extras.
        if (b != null) {
            it.putExtras(b);
        }
        startActivity(it);
    }

    /**
     * 跳转并结束当前界面
     */
    protected void readyGoThenKill(Class<?> clx) {
        readyGoThenKill(clx, null);
    }

    /**
     * 带Bundle跳转并结束当前界面
     */
    protected void readyGoThenKill(Class<?> clx, Bundle bundle) {
        // Starts the next screen before finishing this one.
        readyGo(clx, bundle);
        finish();
    }

    /**
     * 需要传值结果的界面跳转
     */
    protected void readyGoForResult(Class<?> clx, int requestCode) {
        // This overload sends no extras.
        Intent it = new Intent(this, clx);
        startActivityForResult(it, requestCode);
    }

    /**
     * 带bundle的需要传值接收结果的界面跳转
     */
    protected void readyGoForResult(Class<?> clx, int requestCode, Bundle bundle) {
        Intent it = new Intent(this, clx);
        if (bundle != null) {
            it.putExtras(bundle);
        }
        startActivityForResult(it, requestCode);
    }

    protected void checkExit() {
        // Presses at 0 ms and 1500 ms exit, while presses 2500 ms apart each show the toast and
        // reset the timer.
        if ((System.currentTimeMillis() - mTimeStamp) < 2000) {
            // Calls AppCompatActivity's back handling directly, skipping any onBackPressed
            // override, so a subclass can call checkExit from its own onBackPressed without
            // recursion.
            super.onBackPressed();
        } else {
            mTimeStamp = System.currentTimeMillis();
            Toast.makeText(this, "请再次点击退出", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isActivityPaused) {
            isActivityPaused = false;
        }
        // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityPaused = true;
        // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before the superclass teardown so ActivityMgr no longer lists a destroyed
        // activity.
        ActivityMgr.remove(mWeakReference);
        super.onDestroy();
    }
}
