/*
 * Floating circular menu shown as an overlay dialog that serves as a screen-recording control
 * panel. initView binds the CircleLayout items and sets their images from saved recorder settings
 * through updateViewStatus. Each tap is routed by the clicked view's id: open the main screen,
 * toggle audio recording, switch orientation, or start a recording after a non-VIP trial check and
 * a microphone permission request. Settings are read and written through RecordSPUtils and
 * SPUtils, so the menu reflects whatever was last saved.
 */
package com.brimevex.water.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;

import cn.feichongtech.permissions.manager.PermissionsManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootApp;
import com.garsatro.photomaster.ui.MainActivity;
import com.garsatro.photomaster.ui.VipActivity;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.brimevex.screenrec.ScreenShotActivity;
import com.brimevex.screenrec.utils.RecordSPUtils;
import com.garsatro.photomaster.widget.RioImgText;
import com.brimevex.widget.CircleLayout;
import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.litepal.LitePal;

public class FloatMenuDialog extends BaseDialog {

    private CircleLayout circleMenu;

    public FloatMenuDialog(Context context) {
        super(context);
        // The overlay window type depends on platform level: above API 25 apps must use
        // TYPE_APPLICATION_OVERLAY, and older releases use TYPE_SYSTEM_ALERT. The type is set in
        // the constructor so it is in place before the dialog is shown.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        getWindow().setType(type);
    }

    private CircleLayout.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(CircleLayout.OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    protected void initView() {
        circleMenu = findViewById(R.id.main_circle_layout);
        circleMenu.setOnItemClickListener(new CircleLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position, long id, String tag) {
                // Dispatch uses the id of the tapped child view, not the position, id or tag
                // arguments.
                switch (parent.getId()) {
                    case R.id.main_home_screen:
                        ActivityUtils.startActivity(new Intent(RootApp.getContext(), MainActivity.class));
                        dismiss();
                        break;
                    case R.id.main_voice_screen:
                        // Flips the stored audio flag and reports the new state in a toast; the
                        // voice item's image is not refreshed here.
                        boolean audioRecord = RecordSPUtils.isOpenAudioRecord(RootApp.getContext());
                        RecordSPUtils.setOpenAudioRecord(RootApp.getContext(), !audioRecord);
                        ToastUtils.showShort((audioRecord ? "录音已关闭" : "录音已开启"));
                        dismiss();
                        break;
                    case R.id.main_play_screen:
                        // Trial gate: non-VIP users get as many recordings as the first stored
                        // FreeTimeModel's F_NoAdTimes. With a limit of 3, counts 0, 1 and 2 pass
                        // and are bumped to 3, and the fourth tap opens VipActivity instead.
                        FreeTimeModel model = LitePal.findFirst(FreeTimeModel.class);
                        int count = SPUtils.getInt(mContext, "video_trial_count1", 0);
                        if (!SPUtils.isVip() && count >= model.getF_NoAdTimes()) {
                            dismiss();
                            ActivityUtils.startActivity(new Intent(mContext, VipActivity.class));
                            return;
                        }
                        // The trial is counted before the permission request, so a denied
                        // permission still uses one up.
                        if (!SPUtils.isVip())
                            SPUtils.putInt(mContext, "video_trial_count1", count + 1);
                        dismiss();
                        ArrayList<String> permissionsData = new ArrayList<>();
                        permissionsData.add(Manifest.permission.RECORD_AUDIO);
                        // Requests RECORD_AUDIO with an explanatory message; ScreenShotActivity is
                        // started only when the callback reports a grant.
                        PermissionsManager.INSTANCE.init()
                                .setPermissionsSdList(true)
                                .setPermissionsData("存储权限：用于本机访问和存储照片、视频和文件。\n" +
                                        "麦克风权限：用于本机录屏功能时录制音频", permissionsData)
                                .request(getContext(), new Function1<Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean aBoolean) {
                                        if (aBoolean) {
                                            ActivityUtils.startActivity(new Intent(RootApp.getContext(), ScreenShotActivity.class));
                                        }
                                        return null;
                                    }
                                });

                        break;
                    case R.id.main_hor_screen:
                        // Orientation is saved as the string "1" or "0" but compared as the int 0
                        // or 1. This item writes only when the current value is 0, and shows its
                        // toast either way.
                        if (RecordSPUtils.getOrientation(RootApp.getContext()) == 0)
                            RecordSPUtils.setOrientation(RootApp.getContext(), "1");
                        ToastUtils.showShort("横屏模式已开启");
                        dismiss();
                        break;
                    case R.id.main_ver_screen:
                        if (RecordSPUtils.getOrientation(RootApp.getContext()) == 1)
                            RecordSPUtils.setOrientation(RootApp.getContext(), "0");
                        ToastUtils.showShort("竖屏模式已开启");
                        dismiss();
                        break;
                }

            }
        });
        updateViewStatus(circleMenu);
    }

    private void goToVip() {
        showVipDialog();

    }

    private void showVipDialog() {
        // Two-button chooser: onRight opens VipActivity and closes the dialog, and onLeft only
        // closes it.
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("开通尊贵会员");
        builder.setMessage("该功能需要您开通会员后使用");
        builder.setShowMessage(true);
        builder.setCancelText("我再想想");
        builder.setOkText("开通会员");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(mContext, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onRight(AlertDialog dialog) {
                ActivityUtils.startActivity(new Intent(mContext, VipActivity.class));
                dialog.dismiss();
            }

            @Override
            public void onLeft(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, 300, 255);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Resets the play item to its start image and label. The orientation pair then gets the images
     * for the stored value, 0 versus anything else, and the voice item gets the image and label
     * for the audio flag.
     */
    private void updateViewStatus(View parent) {
        RioImgText main_play_screen = parent.findViewById(R.id.main_play_screen);
        main_play_screen.setImageResource(R.mipmap.xuanfu_img_kaishi);
        main_play_screen.setText("开始");
        RioImgText main_hor_screen = parent.findViewById(R.id.main_hor_screen);
        RioImgText main_ver_screen = parent.findViewById(R.id.main_ver_screen);
        if (RecordSPUtils.getOrientation(RootApp.getContext()) == 0) {
            main_ver_screen.setImageResource(R.mipmap.xf_img_shuxuanzhong);
            main_hor_screen.setImageResource(R.mipmap.xuanfu_img_heng);
        } else {
            main_ver_screen.setImageResource(R.mipmap.xuanfu_img_shu);
            main_hor_screen.setImageResource(R.mipmap.xf_img_hengxuanzhong);
        }
        RioImgText main_voice_screen = parent.findViewById(R.id.main_voice_screen);
        boolean audioRecord = RecordSPUtils.isOpenAudioRecord(RootApp.getContext());
        main_voice_screen.setImageResource(audioRecord ? R.mipmap.xuanfu_img_jinyink : R.mipmap.xuanfu_img_jinyin);
        main_voice_screen.setText(audioRecord ? "录音" : "静音");
        parent.refreshDrawableState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_float_menu;
    }

}
