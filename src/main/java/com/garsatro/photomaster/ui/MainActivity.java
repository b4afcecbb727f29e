/*
 * Hosts the app's main screen: a four-tab bottom bar over a pager that cannot be swiped, plus
 * start-up work that runs once the permission step is done. It overrides the base activity's hooks
 * (bindButterKnife, initView, initListener, initData). onGranted, which onDenied also calls, runs
 * the server update check, quit-advert setup, record-folder creation and a main dialog. The
 * EventBus subscription, registered in initView and dropped in onDestroy, lets other screens
 * switch tabs: a VipMsg opens tab 2, and a stopped recording is re-posted as an edit event before
 * tab 1 opens, 600 ms later. Back presses call checkExit for VIP users and showQuitAdv for
 * everyone else.
 */
package com.garsatro.photomaster.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;
import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.retrofit.UpdateObserver;
import apache.rio.kluas_update.ui.DownloadActivity;
import apache.rio.kluas_update.utils.ApplicationUtil;
import apache.rio.kluas_update.utils.DisguiseMode;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.meltenix.imagepicker.utils.PathUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootSecretActivity;
import com.garsatro.photomaster.bean.VipMsg;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.ui.fragment.LpHomeFragment;
import com.garsatro.photomaster.ui.fragment.LpVideoFragment;
import com.garsatro.photomaster.ui.fragment.MineFragment;
import com.garsatro.photomaster.ui.fragment.VipFragment;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.garsatro.photomaster.widget.tab.view.indicator.FixedIndicatorView;
import com.garsatro.photomaster.widget.tab.view.indicator.IndicatorViewPager;
import com.garsatro.photomaster.widget.tab.view.indicator.transition.OnTransitionTextListener;
import com.garsatro.photomaster.widget.tab.view.viewpager.SViewPager;
import com.syberel.advert_helper.adv.CommonAdvertLoadHelper;
import com.brimevex.screenrec.bean.LpThumbnailBean;
import com.brimevex.screenrec.evt.EvtScreenStop;
import com.brimevex.screenrec.evt.EvtVideoEdit;
import com.brimevex.screenrec.utils.RecordSPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/*
 * 主页面，底部标签切换 Fragment
 * */
public class MainActivity extends RootSecretActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    @BindView(R.id.tab_viewPager)
    SViewPager tabViewPager;
    @BindView(R.id.tab_indicator)
    FixedIndicatorView tabIndicator;
    /**
     * Handle returned by ButterKnife.bind; onDestroy calls unbind on it, so bindButterKnife must
     * have run before the activity is destroyed.
     */
    private Unbinder unbinder;
    /**
     * Set to this activity in initView; both update dialogs are built with it, so they depend on
     * initView having run first.
     */
    private Context context;

    private boolean isFromCalculator = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void bindButterKnife() {
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = this;
        setImmersionBar();
        // The @Subscribe methods below receive events only between this registration and the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initListener() {

        // A launch intent with isvideo=true moves the pager to the second tab (index 1, 我的作品)
        // instead of the first; the null check guards against a missing pager binding.
        if (getIntent().getBooleanExtra("isvideo", false)) {
            if (tabViewPager != null) {
                tabViewPager.setCurrentItem(1, true);
            }
        }
    }

    @Override
    protected void initData() {
        // Tab labels change colour from #6F6F6F when unselected to #000000 when selected, and keep
        // size 11.5 in both states.
        tabIndicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(Color.parseColor("#6F6F6F"), Color.parseColor("#000000"))
                .setSize(11.5f, 11.5f));

        // Pairs the indicator with the pager; TabAdapter supplies four tabs and their fragments.
        indicatorViewPager = new IndicatorViewPager(tabIndicator, tabViewPager);
        indicatorViewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        // With swiping off, pages change only through tab taps or setCurrentItem. An offscreen
        // limit of 3 keeps all four fragments alive: the current page plus three others.
        tabViewPager.setCanScroll(false);
        tabViewPager.setOffscreenPageLimit(3);
        // 请求广告
        CommonAdvertLoadHelper.showNewExpressAdv(this, "mainad", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Start-up work runs here. onDenied calls this method too, so the same steps happen whether or
     * not permissions were granted.
     */
    @Override
    protected void onGranted() {
        super.onGranted();
        // 向服务器请求参数
        checkServer();
        // 初始化首页退出广告页
        initQuitAdv();
        initSaveDir();
        showMainadDialog();
    }


    @Override
    protected String[] initPermissionList() {
        // Returns null, so this activity supplies no permission list of its own.
        return null;
    }

    @Override
    protected void onDenied(List<String> perms) {
        super.onDenied(perms);
        onGranted();
    }

    /*
     * 连接服务器，升级，获取参数
     * */
    private void checkServer() {
        // 初始化SP
        RecordSPUtils.initRecordSPUtils(this);
        // 网络是否连接，要求必须联网
        if (isNetworkAvailable()) {
            // With a network, it checks the agreement flag and permissions, then queries the
            // update server. Without one, it only shows a dialog asking the user to enable the
            // network, and no update check takes place.
            getParamsForServer();
            setDayLiveData();
            // 检查更新
            checkUpdate();
        } else {
            // 提示用户打开网络
            showNetWorkDialog();
        }

    }

    /*
     * 已同意协议时检查权限
     * */
    private void getParamsForServer() {
        // Only when the stored Accept_Agreement flag is true are the four storage, phone-state and
        // location permissions checked.
        Boolean accept = (Boolean) SPStaticUtils.getBoolean("Accept_Agreement",
                false);
        if (accept) {
            String[] list = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            EasyPermissions.hasPermissions(
                    this, list);
        }

    }

    private void setDayLiveData() {
    }

    /*
     * 初始化保存文件夹
     *
     * */
    private void initSaveDir() {
        // Creates the record root, video cache and video folders in that order, each only if it is
        // missing; mkdirs also creates any missing parent folders.
        File recordFold = new File(PathUtils.PATH_RECORD_ROOT);

        if (!recordFold.exists()) {
            recordFold.mkdirs();
        }

        File videoCacheFold = new File(PathUtils.PATH_RECORD_VIDEO_CACHE);
        if (!videoCacheFold.exists()) {
            videoCacheFold.mkdirs();
        }

        File videoFold = new File(PathUtils.PATH_RECORD_VIDEO);
        if (!videoFold.exists()) {
            videoFold.mkdirs();
        }

    }

    /*
     * 检测更新
     * */
    private void checkUpdate() {
        LogUtils.d(TAG, "checkUpdate !");
        // 封装参数
        HashMap<String, String> map = new HashMap<>();
        // The request identifies the app to the update server by its package name and channel.
        map.put("appname", PackageUtil.getInstance().getPackageName());
        map.put("channel", PackageUtil.getInstance().getChannel());
        UpdateObserver<DataModel<AppBean>> observer = new UpdateObserver<DataModel<AppBean>>() {
            @Override
            public void onNext(DataModel<AppBean> response) {
                // Only a successful response carrying non-null data goes any further.
                if (response.isSuccess()) {
                    // 获取到更新内容
                    AppBean appBean = response.getData();
                    LogUtils.d(TAG, "update bean :" + appBean);
                    if (appBean == null) {
                        return;
                    }
                    // 服务器版本大于当前版本时才处理
                    int currVersion = appBean.getVersionCode();
                    int curVersion = PackageUtil.getInstance().getVersionCode();

                    LogUtils.d(TAG, "verisonCode :" + currVersion + ",curVersion : " + curVersion);
                    // Acts only when the server's version code is strictly greater than the
                    // installed one. For example, server 12 against installed 11 goes on, while 11
                    // against 11 does nothing.
                    if (currVersion > curVersion) {
                        // ===是否更新：1 不提示更新  直接下载更新 ===2.市场更新 ===0 提示更新(由用户主动下载安装)
                        String isUpdate = appBean.getIsUpdate();
                        String isOut = appBean.getIsOut();
                        LogUtils.d(TAG, "isupdate :" + isUpdate + ",isOut : " + isOut);
                        // isOut 为 1 时不更新
                        if ("1".equalsIgnoreCase(isOut)) {
                            return;
                        }
                        // 直接下载更新
                        if ("1".equalsIgnoreCase(isUpdate)) {
                            updateApp(appBean);
                        } else if ("0".equalsIgnoreCase(isUpdate)) {
                            // 弹出更新提示框，用户自主决定是否更新，不会强制更新
                            showVersonUpdateDialog(appBean);
                        } else if ("2".equalsIgnoreCase(isUpdate)) {
                            // 跳转到应用市场更新
                            showThirdUpdateDialog(appBean);
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Request failures are only logged; the user sees nothing.
                LogUtils.e(TAG, "update e: :" + e.getMessage());
            }
        };
        AppHttpReq.getUpdateVerison(map, observer);
    }

    /*
     * 跳转下载页面
     * */
    private void updateApp(AppBean appBean) {
        // Without a download URL nothing happens. Otherwise the version, description, URL, time,
        // market package list and md5 are passed to DownloadActivity under these bundle keys.
        String url = appBean.getAppUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Version", appBean.getVersion());
        bundle.putString("Description", appBean.getDescription());
        bundle.putString("AppUrl", appBean.getAppUrl());
        bundle.putString("VersionTime", appBean.getVersionTime());
        bundle.putString("markets", appBean.getMarketPackages());
        bundle.putString("md5", appBean.getMd5());
        LogUtils.d(TAG, "go download");
        readyGo(DownloadActivity.class, bundle);
    }

    /*
     *  软件内更新
     * */
    private void showVersonUpdateDialog(final AppBean appBean) {
        final DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("版本更新");
        String msg = appBean.getDescription();
        builder.setMessage(msg);
        builder.setShowMessage(true);
        builder.setCancelText("稍后更新");
        builder.setOkText("立即更新");
        // The left button (稍后更新) only dismisses the dialog. The right button (立即更新) runs updateApp
        // with the same bean, then dismisses.
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(context, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onLeft(AlertDialog dialog) {

                dialog.dismiss();
            }

            @Override
            public void onRight(AlertDialog dialog) {
                updateApp(appBean);
                dialog.dismiss();
            }
        });
        dialog.show();
        int width = RootConfig.DIALOG_WIDTH;
        int height = 255;
        SizeUtil.setDialogSize(dialog, width, height);
    }

    /*
     * 第三方市场更新
     * */
    private void showThirdUpdateDialog(final AppBean appBean) {

        final DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("版本更新");
        String msg = appBean.getDescription();
        builder.setMessage(msg);
        builder.setShowMessage(true);
        builder.setCancelText("稍后更新");
        builder.setOkText("立即更新");
        // Uses the same dialog layout as the in-app update, but confirming passes the market
        // package list to ApplicationUtil.downloadFromMarket instead of opening the download page.
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(context, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onLeft(AlertDialog dialog) {

                dialog.dismiss();
            }

            @Override
            public void onRight(AlertDialog dialog) {
                // 跳转应用市场
                ApplicationUtil.downloadFromMarket(context, appBean.getMarketPackages());
                dialog.dismiss();
            }
        });
        dialog.show();
        int width = RootConfig.DIALOG_WIDTH;
        int height = 255;
        SizeUtil.setDialogSize(dialog, width, height);
    }

    /**
     * Asks the user to return to the default icon mode before updating. Confirming calls
     * DisguiseMode.setAlias with 0 on the base class's mContext; cancelling only dismisses.
     */
    private void showAliasDialog() {

        final DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("版本更新");
        String msg = "当前处于更改图标模式下，为了确保App正常更新，需要以下两步:\n1、先切换到默认模式\n2、退出应用后重新进入应用即可完成升级";
        builder.setMessage(msg);
        builder.setShowMessage(true);
        builder.setOkText("确认切换");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(context, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                // 设置成默认
                DisguiseMode.setAlias(mContext, 0);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        int width = 260;
        int height = 300;
        SizeUtil.setDialogSize(dialog, width, height);
    }

    private boolean isVip() {
        // VIP status is read from SPUtils on every call, so a change is picked up on the next back
        // press.
        return SPUtils.isVip();
    }

    @Override
    public void onBackPressed() {
        // 退出提示框
        if (isVip()) {
            checkExit();
        } else {
            showQuitAdv();
        }
    }


    /**
     * Created in initData; holds the pairing of the tab indicator with the pager.
     */
    private IndicatorViewPager indicatorViewPager;

    @Override
    protected void onDestroy() {
        // unbind sets the bound views to null, so nothing may touch tabViewPager or tabIndicator
        // after this point.
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any VipMsg switches to the VIP tab (index 2). It is delivered on the main thread, as view
     * changes require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveVipEvent(VipMsg vipMsg) {
        LogUtils.e(TAG, "get vip msg");
        tabViewPager.setCurrentItem(2, true);
    }


    /**
     * The names, icons and fragments are parallel arrays indexed by tab position, so they must
     * keep the same length and order. getCount uses tabNames.length, and the other arrays are
     * indexed directly.
     */
    private class TabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        private String[] tabNames = {"录屏", "我的作品", "VIP", "我的"};
        private int[] tabIcons = {R.drawable.maintab_1_selector, R.drawable.maintab_2_selector, R.drawable.maintab_3_selector, R.drawable.maintab_4_selector};
        private LayoutInflater inflater;

        /**
         * Each fragment is created once, together with the adapter, and the same instance is
         * returned for its position every time.
         */
        private Fragment[] fragments = new Fragment[]{new LpHomeFragment(), new LpVideoFragment(), new VipFragment(), new MineFragment()};

        public TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            TextView tab;
            // Reuses convertView when one is given and otherwise inflates tab_bottom_bar, whose
            // root must be a TextView. The selector icon is drawn above the label.
            if (convertView == null) {
                tab = (TextView) inflater.inflate(R.layout.tab_bottom_bar, container, false);
            } else {
                tab = (TextView) convertView;
            }
            tab.setText(tabNames[position]);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[position], 0, 0);
            return tab;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return fragments[position];
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtScreenStop(EvtScreenStop evt) {
        // Waits 600 ms on the main looper. It then forwards the recording path as an EvtVideoEdit
        // with the flag set to true, and switches to tab 1 (我的作品).
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("@@", "EvtScreenStop path =" + evt.getFilePath());
                EventBus.getDefault().post(new EvtVideoEdit(evt.getFilePath(),true));
                tabViewPager.setCurrentItem(1, true);
            }
        }, 600);

    }

    /**
     * Builds and saves a database record for a recorded file: path, name, mp4 type, modification
     * time and auto-play on. The size is the stream's available() count, or 0 if the file can't be
     * opened. The duration falls back to 0 if reading it throws.
     */
    private void generateLpThumbnailToDb(File file) {
        LpThumbnailBean bean = new LpThumbnailBean();
        bean.setPath(file.getAbsolutePath());
        bean.setName(file.getName());
        bean.setMimeType("mp4");
        bean.setDate(file.lastModified());
        bean.setAutoPlay(true);
        long fileSize = 0;
        try (FileInputStream in = new FileInputStream(file)) {
            fileSize = in.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            bean.setDuration(getVedioTotalTime(new File(bean.getPath())));
        } catch (Exception e) {
            e.printStackTrace();
            bean.setDuration(0);
        }
        bean.setFileSize(fileSize);
        bean.save();
    }

    public long getVedioTotalTime(File file) {
        long time = 0;
        if (!file.exists()) {
            LogUtils.e("视频文件不存在");
        }
        return time;
    }
}
