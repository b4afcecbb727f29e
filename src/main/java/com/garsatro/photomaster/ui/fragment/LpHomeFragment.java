/*
 * Runs the home screen: a banner carousel filled from stored adverts or a fallback image, a
 * three-column grid of feature tiles, a record button that starts or stops screen capture, and a
 * checkbox that turns a floating window on or off. Tile and button clicks first pass
 * runtime-permission prompts, then launch the camera recorder, the screen-capture screen or a
 * video picker. Results from the picker, the recording settings and the overlay-permission screen
 * come back through onActivityResult, keyed by the request-code constants. A stored flag records
 * whether the float is wanted, and the checkbox mirrors it; screen recording needs that flag and a
 * visible float. Recording start and stop events arrive over EventBus and swap the button's icon
 * and label.
 */
package com.garsatro.photomaster.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.BaseFragment;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.feichongtech.permissions.manager.PermissionsManager;
import cn.julia.superpermission.PermissionMgr;
import cn.julia.superpermission.SuperPermission;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.michurou.screenrec.wxapi.permsions.NewPermissions;
import com.michurou.screenrec.wxapi.permsions.TFInterface;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.adapter.SortAdapter;
import com.garsatro.photomaster.bean.VipMsg;
import com.garsatro.photomaster.bean.VoiceSortBean;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;
import com.garsatro.photomaster.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.BannerImageInfo;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.brimevex.floatwindow.FloatWindowInstance;
import com.brimevex.floatwindow.interfaces.ViewStateListener;
import com.brimevex.floatwindow.permission.PermissionUtil;
import com.brimevex.screenrec.ScreenSettingActivity;
import com.brimevex.screenrec.ScreenShotActivity;
import com.brimevex.screenrec.evt.EvtScreenStart;
import com.brimevex.screenrec.evt.EvtScreenStop;
import com.brimevex.screenrec.utils.RecordSPUtils;
import com.brimevex.water.VideoWaterMarkAddActivity;
import com.brimevex.whole.pickvideo.VideoPickActivity;
import com.brimevex.whole.pickvideo.beans.VideoFile;
import com.brimevex.whole.record.RecorderActivity;
import com.thl.thl_advertlibrary.helper.BannerAdvertHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Acts as the click listener for its own grid adapter, so a tile tap reaches onItemClick with that
 * tile's adapter position.
 */
public class LpHomeFragment extends BaseFragment implements AbsRecycleAdapter.OnItemClickListener {

    private SortAdapter sortAdapter;
    /**
     * Backing list for the grid tiles. getSort appends to it and initialRecyclerView hands this
     * same list to the adapter, so getSort must run first for the tiles to appear.
     */
    private List<VoiceSortBean> voiceSortBeans = new ArrayList<>();
    @BindView(R.id.ll_home_help)
    LinearLayout llHomeHelp;
    @BindView(R.id.ll_home_recyclerView_home)
    RecyclerView recyclerViewHome;
    @BindView(R.id.start_record)
    ImageView startRecord;
    @BindView(R.id.xhu_banner)
    XBanner mXBanner;

    @BindView(R.id.record_setting_1)
    TextView recordResolutionText;
    @BindView(R.id.record_setting_2)
    TextView recordBitrateText;
    @BindView(R.id.record_setting_3)
    TextView recordFramerateText;
    @BindView(R.id.start_record_tv)
    TextView startRecordTv;
    @BindView(R.id.cb_changer_float_window_open_hint)
    CheckBox cbChangerFloatWindowOpenHint;
    @BindView(R.id.ll_home_setting)
    RelativeLayout llHomeSetting;

    /**
     * Set by onBindButterKnife and released in onUnBindButterKnife, so the bind must happen before
     * the unbind.
     */
    private Unbinder unbinder;
    private int mPos = 0;


    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct from the others.
     */
    private final int RECORD_SETTING_BACK = 2222;
    private static final int VIDEO_PICK_EDIT = 512;
    private static final int VIDEO_PICK_WATER = 768;
    private static final int REQUEST_CODE_FOR_RESULT = 11111;

    private final String mNewFolder = "新相册";

    public LpHomeFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_lp;
    }

    /**
     * Attaches the float-window state listener and syncs the checkbox with the stored float flag.
     * It then registers for EventBus; onDestroyView makes the matching unregister call.
     */
    @Override
    protected void initView(View view) {
        //悬浮框管理
        FloatWindowInstance.getInstance();
        createFloatWindowManager();
        initialHintSwitch();

        EventBus.getDefault().register(this);

    }

    @Override
    public void initData() {
        // Order matters: the tile list is filled before the adapter receives it, and the recording
        // preferences are set up before setScreenSetting reads them.
        getSort();
        initialRecyclerView();
        showBannerAdvert();
        RecordSPUtils.initRecordSPUtils(getActivity());

        setScreenSetting();
        SuperPermission.init(getActivity().getApplication(), "com.michurou.screenrec");
    }

    public void initialRecyclerView() {
        // Builds a fresh adapter over voiceSortBeans and lays it out in a 3-column grid. Clicks
        // are routed back to this fragment.
        sortAdapter = new SortAdapter();
        sortAdapter.setData(voiceSortBeans);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);

        // Turns off item animations, nested scrolling and focus. setHasFixedSize tells
        // RecyclerView that adapter changes do not resize the view itself.
        recyclerViewHome.setItemAnimator(null);
        recyclerViewHome.setHasFixedSize(true);
        recyclerViewHome.setNestedScrollingEnabled(false);
        recyclerViewHome.setAdapter(sortAdapter);
        recyclerViewHome.setFocusable(false);
        int spacingInPixels = 10;
        int spanCount = 15;
        // Passes the spacing and span values to the decoration exactly as given; they are separate
        // from the layout manager's 3 columns.
        recyclerViewHome.addItemDecoration(new SpaceItemDecoration(spacingInPixels, spanCount));
        recyclerViewHome.setLayoutManager(mLayoutManager);
        sortAdapter.setOnItemClickListener(this);
    }

    private void initialHintSwitch() {
        // Flips the stored float flag, not the checkbox's own checked state, so a click always
        // asks for the opposite of what was last saved.
        cbChangerFloatWindowOpenHint.setOnClickListener(v -> {
            boolean showFloatState = SPUtils.getShowFloatSate(mContext);
            updateFloatWindow(!showFloatState);
        });
        initFloatWindow();
    }

    /**
     * Applies the saved flag on startup. If the flag is true but overlay permission was later
     * revoked, this sends the user to the permission screen.
     */
    private void initFloatWindow() {
        boolean openState = SPUtils.getShowFloatSate(mContext);
        updateFloatWindow(openState);
    }

    /**
     * Turning the float on needs overlay permission. With permission, it checks the box, saves
     * true and opens the float. Without it, the checkbox and flag stay as they are and the system
     * overlay settings open under REQUEST_CODE_FOR_RESULT, finished later in
     * permissionResultOnFloatWindow. Turning it off never needs permission: it unchecks, saves
     * false and hides the float only if one is showing.
     */
    private void updateFloatWindow(boolean open) {
        if (open) {
            //开启悬浮框
            if (PermissionUtil.hasPermission(mContext)) {
                cbChangerFloatWindowOpenHint.setChecked(open);
                SPUtils.setShowFloatState(mContext, open);
                openFloatWindow();
            } else {
                //没有权限，跳转权限开启界面
                PermissionUtil.requestSettingCanDrawOverlays(this, REQUEST_CODE_FOR_RESULT);
            }

        } else {
            cbChangerFloatWindowOpenHint.setChecked(open);
            SPUtils.setShowFloatState(mContext, open);
            if (FloatWindowInstance.getInstance().isShowFloat()) {
                FloatWindowInstance.getInstance().hideFloat();
            }
        }
    }

    /**
     * Runs after the user returns from the overlay settings screen. It re-checks permission
     * instead of trusting the result code. Granted sets box, flag and float all on; denied shows a
     * toast and sets all three off.
     */
    private void permissionResultOnFloatWindow() {
        // 从权限设置界面返回后，检查悬浮框权限
        if (PermissionUtil.hasPermissionOnActivityResult(mContext)) {
            cbChangerFloatWindowOpenHint.setChecked(true);
            //打开悬浮框
            SPUtils.setShowFloatState(mContext, true);
            openFloatWindow();
        } else {
            ToastUtils.showShort("未授权开启悬浮框");
            cbChangerFloatWindowOpenHint.setChecked(false);
            SPUtils.setShowFloatState(mContext, false);
            if (FloatWindowInstance.getInstance().isShowFloat()) {
                FloatWindowInstance.getInstance().hideFloat();
            }
        }
    }

    /**
     * One helper shared by every banner page, used to render advert models into each page's
     * container.
     */
    BannerAdvertHelper helper = new BannerAdvertHelper();

    public void showBannerAdvert() {
        // Reads the adverts stored for the "banner" location; each becomes one carousel page.
        List<AdvertModel> advertList = AdvertUtils.searchAdvertByLocation("banner");

        List imageInfos = new ArrayList<>();
        // A null or empty advert list falls back to a single local image page, so the carousel is
        // never empty.
        if (advertList != null && advertList.size() > 0) {
            for (AdvertModel model : advertList) {
                imageInfos.add(new BannerImageInfo(model));
            }

        } else {
            imageInfos.add(new LocalImageInfo(R.mipmap.zhuye_img_banner));
        }

        mXBanner.setBannerData(R.layout.fhad_item_banner, imageInfos);
        mXBanner.loadImage(new XBanner.XBannerAdapter() {

            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Pages are reused as the carousel moves, so old children are cleared before the
                // new content is added.
                RelativeLayout layout = (RelativeLayout) view;
                layout.removeAllViews();

                if (model instanceof BannerImageInfo) {
                    // VIP users get no advert view, so an advert page stays empty for them; the
                    // local fallback image still shows.
                    if (!SPUtils.isVip()) {
                        BannerImageInfo info = (BannerImageInfo) model;
                        AdvertModel advertModel = (AdvertModel) info.getXBannerUrl();
                        helper.showAdvertModelItem((AppCompatActivity) getActivity(), layout, advertModel);
                    }


                } else if (model instanceof LocalImageInfo) {
                    ImageView img = new ImageView(getActivity());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // Index 0 puts the image beneath any other child, with width matching the page
                    // and vertical centring.
                    layout.addView(img, 0, params);
                    LocalImageInfo info = (LocalImageInfo) model;
                    int resId = (int) info.getXBannerUrl();
                    // Glide's load(Integer) treats the value as a drawable resource id.
                    Integer res = resId;
                    Glide.with(view.getContext())
                            .load(res)
                            .into(img);
                }
            }
        });
        mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {

            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                if (model instanceof BannerImageInfo) {
                    BannerImageInfo info = (BannerImageInfo) model;
                    AdvertModel advertModel = (AdvertModel) info.getXBannerUrl();
                    // Adverts whose type is 4 ignore clicks; any other advert goes to
                    // AdvertUtils.clickAdvert.
                    if (advertModel.getAdvert_type() == 4) {
                        return;
                    }
                    AdvertUtils.clickAdvert((AppCompatActivity) getActivity(), advertModel);
                } else if (model instanceof LocalImageInfo) {
                    // Tapping the fallback image posts VipMsg, the same event the VIP dialog's
                    // confirm button posts.
                    EventBus.getDefault().post(new VipMsg());
                }
            }
        });
        mXBanner.startAutoPlay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VIDEO_PICK_WATER:
                if (resultCode == Activity.RESULT_OK) {
                    pickVideoResultWater(data);
                }
                break;

            case VIDEO_PICK_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    pickVideoResultEdit(data);
                }
                break;
            case REQUEST_CODE_FOR_RESULT:
                permissionResultOnFloatWindow();
                break;
            case RECORD_SETTING_BACK:
                setScreenSetting();
                break;

        }

    }

    /**
     * Refreshes the three setting labels from the recording preferences. For example, resolution
     * "1280x720", bitrate 4000 and frame rate 30 show as "720p", "4000(kps)" and "30(fps)".
     */
    private void setScreenSetting() {
        Context context = getActivity();
        LogUtils.d("onActivityResult bit " + RecordSPUtils.getVideoBitrate(context) + ",frame = " + RecordSPUtils.getVideoFramerate(context));
        int width = getSelectedWith(RecordSPUtils.getVideoResolution(context));
        recordResolutionText.setText(width + "p");
        recordBitrateText.setText(RecordSPUtils.getVideoBitrate(context) + "(kps)");
        recordFramerateText.setText(RecordSPUtils.getVideoFramerate(context) + "(fps)");
    }

    /**
     * Splits on "x" and returns the second number: "1920x1080" gives 1080. An empty string throws
     * IllegalStateException, a string without exactly two parts throws IllegalArgumentException,
     * and a non-numeric part throws NumberFormatException from parseInt.
     */
    private int getSelectedWith(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            throw new IllegalStateException();
        }
        String[] parts = resolution.split("x");
        if (parts.length != 2) {
            throw new IllegalArgumentException();
        }
        return Integer.parseInt(parts[1]);
    }

    private void pickVideoResultEdit(Intent data) {
        // Only the first picked video is used. The picker is opened with MaxNumber 1, so at most
        // one is expected.
        List<VideoFile> mSelectList = data.getParcelableArrayListExtra("ResultPickVideo");
        String mFilePath = null;
        if (mSelectList != null && mSelectList.size() > 0) {
            mFilePath = mSelectList.get(0).getPath();
        }

        MediaPlayer mp = null;
        // Opens the file with MediaPlayer only to read its length in milliseconds. Any failure
        // while opening or preparing lands in the catch, which releases the player and asks the
        // user to pick again.
        try {
            mp = new MediaPlayer(); // 视频播放器
            mp.setDataSource(mFilePath);
            mp.prepare();

            int duration = mp.getDuration(); // 获取视频文件长度
            // Released right after reading the length, so the player is not held while the next
            // activity starts.
            mp.release(); // 释放播放器
            // Converts milliseconds to whole seconds, truncating. For example 185000 ms gives 185
            // s, so hours=0, minutes=3 and seconds=5. A 4999 ms clip becomes 4 s and is rejected,
            // while 179999 ms becomes 179 s and is accepted.
            duration = duration / 1000;
            int hours = duration / 3600;
            int minutes = duration % 3600 / 60;
            int seconds = (duration % 3600) % 60;
            LogUtils.e("视频文件长度,分钟: " + minutes + "视频有" + duration + "秒");
            // Accepted clips are 5 to 179 whole seconds; too long and too short each get their own
            // toast. Only an accepted clip opens the watermark screen.
            if (duration >= 180) {
                ToastUtils.showShort("视频剪辑不能超过3分钟");
            } else if (duration < 5) {
                ToastUtils.showShort("视频剪辑不能少于5秒");
            } else {
                VideoWaterMarkAddActivity.actionStart(getActivity(), mFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mp != null) {
                mp.release();
            }
            ToastUtils.showShort("视频文件无法读取,请重新选择");
        }
    }

    private void pickVideoResultWater(Intent data) {
        // Walks the whole selection and keeps the last path, so with several videos only the final
        // one is used.
        List<VideoFile> mSelectList = data.getParcelableArrayListExtra("ResultPickVideo");
        String mFilePath = null;
        for (VideoFile file : mSelectList) {
            mFilePath = file.getPath();
        }
        try {
            // An empty path or a file that is not on disk gets a toast; otherwise the watermark
            // screen opens with that path.
            if (TextUtils.isEmpty(mFilePath) || !new File(mFilePath).exists()) {
                ToastUtils.showShort("视频文件不存在,请重新选择");
            } else {
                VideoWaterMarkAddActivity.actionStart(getActivity(), mFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Delivered on the main thread, so views can be changed here. The whole app task goes to the
     * background and the button switches to its stop state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtScreenStart(EvtScreenStart event) {
        getActivity().moveTaskToBack(true);
        startRecord.setImageResource(R.mipmap.home_img_zanting);
        startRecordTv.setText("点击停止录屏");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtScreenStop(EvtScreenStop event) {
        startRecord.setImageResource(R.mipmap.home_img_kaishi);
        startRecordTv.setText("点击开始录屏");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView, so no events reach this fragment after its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every callback only logs; nothing here changes fragment state.
     */
    private ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            LogUtils.d("onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onShow() {
            LogUtils.d("ViewStateListener onShow");
        }

        @Override
        public void onHide() {
            LogUtils.d("ViewStateListener onHide");
        }

        @Override
        public void onDismiss() {
            LogUtils.d("ViewStateListener onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            LogUtils.d("ViewStateListener onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            LogUtils.d("ViewStateListener onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            LogUtils.d("ViewStateListener onBackToDesktop");
        }
    };

    private void createFloatWindowManager() {
        FloatWindowInstance.getInstance().setViewStateListener(mViewStateListener);
    }

    /**
     * Appends three tiles with ids 0 to 2, matching grid positions 0 to 2 that onItemClick acts
     * on. It does not clear the list, so each call adds three more.
     */
    public void getSort() {
        voiceSortBeans.add(new VoiceSortBean(0, "视频拍摄", "", R.mipmap.home_img_spps));
        voiceSortBeans.add(new VoiceSortBean(1, "屏幕录制", "", R.mipmap.home_img_spsy));
        voiceSortBeans.add(new VoiceSortBean(2, "视频编辑", "", R.mipmap.home_img_spbj));
    }




    @OnClick({R.id.ll_home_help, R.id.ll_home_setting, R.id.start_record})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_home_help:
                // 帮助
                ToastUtils.showShort("帮助功能抓紧开发中");
                break;
            case R.id.ll_home_setting:
                // 设置
                startActivityForResult(new Intent(getActivity(), ScreenSettingActivity.class), RECORD_SETTING_BACK);
                break;
            case R.id.start_record:
                // 开始/停止录屏

                FreeTimeModel timeModel = LitePal.findFirst(FreeTimeModel.class);
                // For non-VIP users, every press adds one to the stored "video_trial_count1"
                // counter before any other check, whether or not recording then starts.
                int count = SPUtils.getInt(requireContext(), "video_trial_count1", 0);
                if (!SPUtils.isVip()) {
                    timeModel.getF_NoAdTimes();
                }
                if (!SPUtils.isVip()) {
                    SPUtils.putInt(requireContext(), "video_trial_count1", count + 1);
                }


                // A running recorder service, found by its class name, means recording is in
                // progress, so this press stops it.
                if (FloatWindowInstance.getInstance().isServiceRunning(getActivity(), "com.brimevex.screenrec.ScreenRecorderService")) {//停止录屏
                    FloatWindowInstance.getInstance().stopScreenRecorder();
                } else {
                    //悬浮框未显示时提示开启
                    if (!FloatWindowInstance.getInstance().isShowFloat()) {
                        // Starting needs a visible float. Without one, a dialog offers to enable
                        // it and nothing else happens on this press.
                        showOpenFloatDialog();
                        return;
                    }

                    //请求录音等运行时权限
                    ArrayList<String> datas = new ArrayList<>();
                    // Only RECORD_AUDIO is requested explicitly; the description string shown to
                    // the user covers both storage and microphone.
                    datas.add(Manifest.permission.RECORD_AUDIO);
                    PermissionsManager.INSTANCE.init()
                            .setPermissionsSdList(true)
                            .setPermissionsData("存储权限：用于本机访问和存储照片、视频和文件。\n麦克风权限：用于本机录屏功能时录制音频", datas)
                            .request(getContext(), new Function1<Boolean, Unit>() {
                                @Override
                                public Unit invoke(Boolean bool) {
                                    //启动录屏
                                    if (bool) {
                                        // Runs only when permission is granted. The stored float
                                        // flag must be true; if it is false, the overlay settings
                                        // screen opens under the same request code the checkbox
                                        // uses.
                                        if (SPUtils.getShowFloatSate(mContext)) {
                                            // Checks recording state again, since it may have
                                            // changed while the permission prompt was open.
                                            if (FloatWindowInstance.getInstance().isRecording()) {//停止录屏
                                                FloatWindowInstance.getInstance().stopScreenRecorder();
                                            } else {
                                                //悬浮框未显示时提示开启
                                                if (!FloatWindowInstance.getInstance().isShowFloat()) {
                                                    showOpenFloatDialog();
                                                    return null;
                                                }
                                                // Saves orientation "0" in the recording preferences
                                                // before the capture screen opens.
                                                RecordSPUtils.setOrientation(getActivity(), "0");
                                                startActivity(new Intent(getActivity(), ScreenShotActivity.class));
                                            }
                                        } else {
                                            //没有权限，跳转权限开启界面
                                            PermissionUtil.requestSettingCanDrawOverlays(LpHomeFragment.this, REQUEST_CODE_FOR_RESULT);
                                        }

                                    }
                                    return null;
                                }
                            });
                }

                break;
        }

    }

    private void openFloatWindow() {
        FloatWindowInstance.getInstance().openFloat();

    }


    @Override
    protected void onBindButterKnife(View inflate) {
        unbinder = ButterKnife.bind(this, inflate);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onUnBindButterKnife() {
        unbinder.unbind();

    }

    /**
     * Position 1 starts screen capture, position 2 opens the video picker for editing, and any
     * other position, tile 0 in this grid, opens the camera recorder after a permission check.
     */
    @Override
    public void onItemClick(int position, View view) {
        FreeTimeModel timeModel = LitePal.findFirst(FreeTimeModel.class);
        // Like the record button, each tile tap from a non-VIP user adds one to the shared
        // "video_trial_count1" counter, whatever tile is tapped.
        int count = SPUtils.getInt(requireContext(), "video_trial_count1", 0);
        if (!SPUtils.isVip()) {
            timeModel.getF_NoAdTimes();
        }
        if (!SPUtils.isVip()) {
            SPUtils.putInt(requireContext(), "video_trial_count1", count + 1);
        }

        if (position == 1) {
            // Same start/stop flow as the record button, but with an empty explicit permission
            // list, so only the storage request applies.
            ArrayList<String> datas = new ArrayList<>();
            PermissionsManager.INSTANCE.init()
                    .setPermissionsSdList(true)
                    .setPermissionsData("存储权限：用于本机访问和存储照片、视频和文件。\n", datas)
                    .request(getContext(), new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean bool) {
                            //启动录屏
                            if (bool) {
                                if (SPUtils.getShowFloatSate(mContext)) {
                                    if (FloatWindowInstance.getInstance().isRecording()) {//停止录屏
                                        FloatWindowInstance.getInstance().stopScreenRecorder();
                                    } else {
                                        //悬浮框未显示时提示开启
                                        if (!FloatWindowInstance.getInstance().isShowFloat()) {
                                            showOpenFloatDialog();
                                            return null;
                                        }
                                        RecordSPUtils.setOrientation(getActivity(), "0");
                                        startActivity(new Intent(getActivity(), ScreenShotActivity.class));
                                    }
                                } else {
                                    //没有权限，跳转权限开启界面
                                    PermissionUtil.requestSettingCanDrawOverlays(LpHomeFragment.this, REQUEST_CODE_FOR_RESULT);
                                }

                            }
                            return null;
                        }
                    });
            return;
        }
        if (position == 2) {
            ArrayList<String> datas = new ArrayList<>();
            PermissionsManager.INSTANCE.init()
                    .setPermissionsSdList(true)
                    .setPermissionsData("存储权限：用于本机访问和存储照片、视频和文件。\n", datas)
                    .request(getContext(), new Function1<Boolean, Unit>() {
                        @Override
                        public Unit invoke(Boolean bool) {
                            if (bool) {
                                // Asks for one video, with no camera entry and with a folder list.
                                // The result returns under VIDEO_PICK_EDIT to pickVideoResultEdit.
                                Intent intent = new Intent(getActivity(), VideoPickActivity.class);
                                intent.putExtra("IsNeedCamera", false);
                                intent.putExtra("MaxNumber", 1);
                                intent.putExtra("isNeedFolderList", true);
                                startActivityForResult(intent, VIDEO_PICK_EDIT);
                            }

                            return null;
                        }
                    });

            return;
        }
        // Requests storage, camera and microphone together as one group. On grant, it runs the
        // extra storage check and then opens RecorderActivity whatever value tfChoose receives; on
        // denial it shows a toast.
        PermissionMgr.permission("STORAGE",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .setDesc("存储权限：用于访问本机存储的照片、视频和文件。\n" +
                        "录音权限：用于录取音频。\n" +
                        "相机权限：用于视频拍摄。\n")
                .setActivity(getActivity())
                .callback(new PermissionMgr.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        NewPermissions permissions = new NewPermissions(mContext);
                        permissions.isAllSdPermissions(new TFInterface() {
                            @Override
                            public void tfChoose(Boolean sure_continue) {
                                startActivity(new Intent(getActivity(), RecorderActivity.class));
                            }
                        });
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showShort("需要存储权限,请前往权限设置界面开启权限");

                    }
                })
                .request();

    }



    /**
     * Shown when recording is asked for without a visible float. Confirming calls
     * updateFloatWindow(true), which opens the float or sends the user to overlay settings;
     * cancelling only closes the dialog.
     */
    private void showOpenFloatDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("开启悬浮框");
        builder.setMessage("悬浮框未开启，请授予悬浮框权限");
        builder.setShowMessage(true);
        builder.setCancelText("不开启");
        builder.setOkText("去开启");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(mContext, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onLeft(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRight(AlertDialog dialog) {
                updateFloatWindow(true);
                dialog.dismiss();
            }
        });
        dialog.show();

        // Resized after show, since the dialog window exists only once it is shown.
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 255);
    }

    /**
     * Only forwards to showVipDialog.
     */
    private void goToVip() {
        showVipDialog();
    }
    /**
     * Confirming posts VipMsg, the same event as tapping the fallback banner image. Whatever
     * handles it subscribes elsewhere; cancelling only closes the dialog.
     */
    private void showVipDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("开通尊贵会员");
        builder.setMessage("该功能需要您开通会员后使用");
        builder.setShowMessage(true);
        builder.setCancelText("我再想想");
        builder.setOkText("开通会员");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(getActivity(), builder, new DialogHelper.MsgCallback() {

            @Override
            public void onRight(AlertDialog dialog) {
                EventBus.getDefault().post(new VipMsg());
                dialog.dismiss();
            }

            @Override
            public void onLeft(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 255);
    }

}
