/*
 * Keeps one app-wide floating icon window and reaches it through FloatWindow by the FIRST_BASE_TAG
 * name, not by a kept reference. The constructor only prepares the icon view and a configured
 * builder, and openFloat builds the window on its first call. Tapping the icon reads the
 * isRecording flag: while recording it sends a stop broadcast and resets the icon, otherwise it
 * opens or closes a menu dialog. setRecording stores the flag and swaps the icon, moving the
 * window toward the top edge while recording. The remaining helpers style menu buttons from saved
 * recording preferences and check whether a service class is running.
 */
package com.brimevex.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootApp;
import com.brimevex.floatwindow.enums.EMoveType;
import com.brimevex.floatwindow.enums.EScreen;
import com.brimevex.floatwindow.interfaces.BaseFloatWindow;
import com.brimevex.floatwindow.interfaces.ViewStateListener;
import com.brimevex.floatwindow.permission.PermissionListener;
import com.brimevex.screenrec.utils.RecordSPUtils;
import com.brimevex.water.dialog.FloatMenuDialog;
import com.brimevex.whole.pickvideo.VideoPickActivity;
import com.brimevex.whole.record.RecorderActivity;
import com.garsatro.photomaster.widget.RioImgText;
import com.brimevex.widget.CircleLayout;
import com.brimevex.widget.CircleMenuLayout;

import java.util.List;

/**
 * Holds the icon view, builder, recording flag and dialog between calls; window methods look the
 * window up again by tag each time.
 */
public class FloatWindowInstance {

    private static FloatWindowInstance instance;

    /**
     * The first call runs the constructor, which needs RootApp's context to create the icon view
     * and builder.
     */
    public static FloatWindowInstance getInstance() {
        if (null == instance) {
            instance = new FloatWindowInstance();
        }
        return instance;
    }

    /**
     * The icon shown inside the floating window; showUpdateFloat swaps its image between the idle
     * and recording pictures.
     */
    private ImageView mImageView = null;//A悬浮窗的内容
    private ImageView mImageView2 = null;//B悬浮窗的内容
    private FloatWindow.Builder mBuilderA = null;//A悬浮窗的建造者
    /**
     * Reassigned from FloatWindow.get by most window methods, so it holds only the last lookup and
     * is null until openFloat has built the window.
     */
    private BaseFloatWindow mFirstWindow = null;//第一个悬浮窗
    private final String FIRST_BASE_TAG = "mFirstWindow";//TAG值，用于指定悬浮窗
    private CircleLayout circleMenu;
    private CircleMenuLayout mCircleMenuLayout;
    /**
     * The tag name passed to showFloatMenu and hideFloatMenu; hideFloatMenu also hides any
     * FloatWindow registered under it.
     */
    private String TAG_MENU = "menu";
    /**
     * Changed only by setRecording; the tap handler reads it to choose between stopping a
     * recording and the menu.
     */
    private boolean isRecording = false;
    /**
     * Replaced by a new dialog on every showFloatMenu call and null before the first one.
     */
    private FloatMenuDialog mFloatMenuDialog;

    public FloatWindowInstance() {
        init();
    }

    /**
     * Calling it again replaces the icon view and builder with new ones.
     */
    public void init() {
        initFloatView();
    }

    /**
     * 初始化全局浮窗
     */
    private void initFloatView() {
        // Uses the application context because the icon stays on screen across activities and on
        // the desktop. The builder sizes and places the window by screen fractions, so a 1080x1920
        // screen gives a 108x192 icon at x=864, y=576.
        mImageView = new ImageView(RootApp.getContext());
        mImageView.setImageResource(R.mipmap.xuanfu_img_tubiao);
        //初始化A悬浮窗建造者
        mBuilderA = FloatWindow.with(RootApp.getContext())
                .setView(mImageView)//设置图片
                .setWidth(EScreen.WIDTH, 0.1f)//宽度为屏幕的 10%
                .setHeight(EScreen.HEIGHT, 0.1f)//高度为屏幕的 10%
                .setX(EScreen.WIDTH, 0.8f)//X坐标为宽度的 80%
                .setY(EScreen.HEIGHT, 0.3f)//Y坐标为高度的 30%
                .setMoveType(EMoveType.SLIDE)//使用滑动效果
                .setMoveStyle(500, new BounceInterpolator())//滑动动画为时长 500ms 的回弹动画
                .setDesktopShow(true)//在桌面也显示
                .setFilter(true, VideoPickActivity.class, RecorderActivity.class)//设置不在哪些 Activity 显示
                .setTag(FIRST_BASE_TAG);//设置为 A悬浮窗的TAG
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored flag, not the state of the recorder service.
                boolean recording = isRecording();
                if (recording) {
                    // The stop request is an asynchronous broadcast, so the icon below is reset
                    // without waiting for the recorder to finish.
                    stopScreenRecorder();
                    // recording is true in this branch, so this passes false: the idle icon comes
                    // back and the window is not moved.
                    showUpdateFloat(!recording);
                } else {
                    // Hides the menu dialog when it is showing; otherwise opens it.
                    if (mFloatMenuDialog != null && mFloatMenuDialog.isShowing()) {
                        hideFloatMenu(TAG_MENU);
                    } else {
                        showFloatMenu(TAG_MENU, Gravity.CENTER);
                    }
                }
            }
        });
    }


    //获取 悬浮窗
    public BaseFloatWindow getFloatWindow() {
        // Returns null when openFloat has not built the window yet.
        mFirstWindow = FloatWindow.get(FIRST_BASE_TAG);
        return mFirstWindow;
    }

    //添加悬浮窗的权限监听器
    public void setPermissionListener(PermissionListener listener) {
        // The builder is kept by the window it builds, so a listener set before openFloat reaches it.
        if (null == mBuilderA) {
            return;
        }
        mBuilderA.setPermissionListener(listener);
    }

    //添加悬浮窗的状态监听器
    public void setViewStateListener(ViewStateListener listener) {
        // The builder is kept by the window it builds, so a listener set before openFloat reaches it.
        if (null == mBuilderA) {
            return;
        }
        mBuilderA.setViewStateListener(listener);
    }

    public void openFloat() {
        // Builds the window only when no window is registered under the tag; later calls just show
        // the existing one.
        mFirstWindow = FloatWindow.get(FIRST_BASE_TAG);
        if (null != mFirstWindow) {
            mFirstWindow.show();
        } else {
            // The tag is set again before build so the window registers under the same name that
            // every lookup here uses.
            mBuilderA.setTag(FIRST_BASE_TAG);
            mBuilderA.build();
            // The window that build creates is not kept, so it is fetched again by its tag.
            mFirstWindow = FloatWindow.get(FIRST_BASE_TAG);
            mFirstWindow.show();
        }
    }

    /**
     * Gives false both when the window was never built and when it is built but hidden.
     */
    public boolean isShowFloat() {
        BaseFloatWindow baseFloatWindow = FloatWindow.get(FIRST_BASE_TAG);
        if (null != baseFloatWindow) {
            return baseFloatWindow.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 展示悬浮窗
     */
    public void showFloat() {
        // Unlike openFloat, this never builds the window; before the first openFloat it only shows
        // a toast.
        mFirstWindow = FloatWindow.get(FIRST_BASE_TAG);
        if (null != mFirstWindow) {
            mFirstWindow.show();
        } else {
            alert("悬浮窗展示状态还没创建~");
        }
    }

    /**
     * The parameter hides the field of the same name: it picks the icon and position but leaves
     * the stored flag unchanged.
     */
    public void showUpdateFloat(boolean isRecording) {
        mFirstWindow = FloatWindow.get(FIRST_BASE_TAG);
        if (null != mFirstWindow) {
            mImageView.setImageResource(getFirstStateResId(isRecording));
            if (isRecording) {
                // Only the recording state moves the window; on a 1080x1920 screen it goes to
                // x=972, y=192.
                mFirstWindow.updateX(EScreen.WIDTH, 0.9f);//X坐标为宽度的 90%
                mFirstWindow.updateY(EScreen.HEIGHT, 0.1f);
            }
            // Shows the window after the update so a hidden window comes back with the new icon.
            mFirstWindow.show();
        } else {
            alert("悬浮窗没创建~");
        }

    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloat() {
        mFirstWindow = FloatWindow.get(FIRST_BASE_TAG);
        if (null != mFirstWindow) {
            mFirstWindow.hide();
        } else {
            alert("悬浮窗展示状态还没创建~");
        }
        // The menu is closed even when no window was found.
        hideFloatMenu(TAG_MENU);
    }

    /**
     * 解除 悬浮窗
     */
    public void dismissFloat() {
        // Acts only on a built window; otherwise it just alerts.
        mFirstWindow = FloatWindow.get(FIRST_BASE_TAG);
        if (null == mFirstWindow) {
            alert("悬浮窗展示状态还没创建~");
            return;
        }
        mFirstWindow.dismiss();
    }


    /**
     * 显示消息
     *
     * @param message 需要显示的信息
     */
    private void alert(String message) {
        // The message is both shown to the user and logged under the FloatWindow tag.
        ToastUtils.showShort(message);
        LogUtils.i("FloatWindow", message);
    }


    public boolean isRecording() {
        return isRecording;
    }

    /**
     * True shows the recording icon and moves the window near the top; false restores the default
     * icon and leaves the position as it is.
     */
    public void setRecording(boolean recording) {
        isRecording = recording;
        showUpdateFloat(recording);
    }

    /**
     * 显示悬浮菜单对话框
     */
    public void showFloatMenu(String tag, int gravity) {
        // Keeps the new dialog in mFloatMenuDialog so the tap handler and hideFloatMenu can find
        // it; a touch outside cancels it.
        mFloatMenuDialog = new FloatMenuDialog(RootApp.getContext());
        mFloatMenuDialog.setCanceledOnTouchOutside(true);
        mFloatMenuDialog.show();
    }

    private void upadateFloatMenuView(View view) {
        // Picks start or stop styling by whether the recorder service's fully qualified class name
        // is among the running services.
        updateViewStatus(isServiceRunning(RootApp.getContext(), "com.brimevex.screenrec.ScreenRecorderService"), view);
    }

    /**
     * Always shows the start state on the play button, then applies the saved orientation and
     * audio settings.
     */
    private void initViewStatus(View view) {
        RioImgText circleImgText = view.findViewById(R.id.main_play_screen);
        circleImgText.setImageResource(R.mipmap.xuanfu_img_kaishi);
        circleImgText.setText("开始");

        RioImgText main_hor_screen = view.findViewById(R.id.main_hor_screen);
        RioImgText main_ver_screen = view.findViewById(R.id.main_ver_screen);

        // An orientation of 0 highlights the vertical button; any other value highlights the
        // horizontal one.
        int orientation = RecordSPUtils.getOrientation(RootApp.getContext());
        if (orientation == 0) {
            main_ver_screen.setImageResource(R.mipmap.xf_img_shuxuanzhong);
            main_hor_screen.setImageResource(R.mipmap.xuanfu_img_heng);
        } else {
            main_ver_screen.setImageResource(R.mipmap.xuanfu_img_shu);
            main_hor_screen.setImageResource(R.mipmap.xf_img_hengxuanzhong);
        }
        RioImgText main_voice_screen = view.findViewById(R.id.main_voice_screen);
        // With audio recording on, the button shows the 录音 label and its icon; with it off, the 静音
        // label and the other icon.
        boolean openAudioRecord = RecordSPUtils.isOpenAudioRecord(RootApp.getContext());
        main_voice_screen.setImageResource(openAudioRecord ? R.mipmap.xuanfu_img_jinyink : R.mipmap.xuanfu_img_jinyin);
        main_voice_screen.setText(openAudioRecord ? "录音" : "静音");
        view.refreshDrawableState();
    }

    /**
     * Works like initViewStatus, except the play button shows stop or start according to
     * isServiceRunning.
     */
    private void updateViewStatus(boolean isServiceRunning, View view) {
        RioImgText circleImgText = view.findViewById(R.id.main_play_screen);
        if (isServiceRunning) {
            circleImgText.setImageResource(R.mipmap.xuanfu_img_zanting);
            circleImgText.setText("停止");
        } else {
            circleImgText.setImageResource(R.mipmap.xuanfu_img_kaishi);
            circleImgText.setText("开始");
        }
        RioImgText main_hor_screen = view.findViewById(R.id.main_hor_screen);
        RioImgText main_ver_screen = view.findViewById(R.id.main_ver_screen);

        int orientation = RecordSPUtils.getOrientation(RootApp.getContext());
        if (orientation == 0) {
            main_ver_screen.setImageResource(R.mipmap.xf_img_shuxuanzhong);
            main_hor_screen.setImageResource(R.mipmap.xuanfu_img_heng);
        } else {
            main_ver_screen.setImageResource(R.mipmap.xuanfu_img_shu);
            main_hor_screen.setImageResource(R.mipmap.xf_img_hengxuanzhong);
        }
        RioImgText main_voice_screen = view.findViewById(R.id.main_voice_screen);
        boolean openAudioRecord = RecordSPUtils.isOpenAudioRecord(RootApp.getContext());
        main_voice_screen.setImageResource(openAudioRecord ? R.mipmap.xuanfu_img_jinyink : R.mipmap.xuanfu_img_jinyin);
        main_voice_screen.setText(openAudioRecord ? "录音" : "静音");
        view.refreshDrawableState();
    }

    /**
     * Static, so callers need no instance; setPackage keeps the broadcast within this app's own
     * package.
     */
    public static void stopScreenRecorder() {
        final Intent intent = new Intent("com.michurou.screenrec.action.STOP").setPackage(RootApp.getContext().getPackageName());
        RootApp.getContext().sendBroadcast(intent);
    }

    public void hideFloatMenu(String tag) {
        LogUtils.d("hideFloatMenu TAG_MENU = " + tag);
        // A null or empty tag returns at once, so an open dialog stays open.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Hides a window registered under the tag, if there is one; the dialog is closed
        // separately below.
        if (FloatWindow.get(tag) != null) {
            FloatWindow.get(tag).hide();
        }
        // The reference is kept after dismiss, so the tap handler's isShowing check later finds it
        // closed and opens a new one.
        if (mFloatMenuDialog != null) {
            mFloatMenuDialog.dismiss();
        }

    }

    /**
     * 获取该服务是否在运行
     *
     * @param context   上下文
     * @param className 服务的类名
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public static boolean isServiceRunning(Context context,
                                           String className) {
        // An empty or null name returns false without asking the system.
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; on newer Android versions
        // getRunningServices is deprecated and returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            // Matches the full class name exactly, so a short name or a name in different case
            // never matches.
            if (((serviceList.get(i)).service).getClassName().toString().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The recording state gets the recording picture; any other state gets the default floating
     * icon.
     */
    private int getFirstStateResId(boolean isRecording) {
        if (isRecording) {
            return R.mipmap.xuanfu_img_zylz;
        } else {
            return R.mipmap.xuanfu_img_tubiao;
        }
    }

    /**
     * Callback with one method for success and one for failure.
     */
    public interface OnWindowPermissionListener {
        public void onSuccess();

        public void onFailure();
    }
}
