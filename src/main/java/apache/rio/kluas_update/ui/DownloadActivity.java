/*
 * Downloads and installs an update APK whose version, description, URL, MD5 and disguise flag
 * arrive as intent extras. Once storage and phone-state permissions are granted, doNet reuses a
 * cached APK whose MD5 matches, or else downloads it with AppHttpReq while showing percentage
 * progress. A verified file goes to tryInstallAPk, while permission denial, download failure or an
 * MD5 mismatch finish the screen. In icon-disguise mode, installing is replaced by a dialog
 * offering to switch back to the default launcher alias. After the installer has been launched,
 * the next onResume closes the screen.
 */
package apache.rio.kluas_update.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import apache.rio.kluas_update.R;
import apache.rio.kluas_base.base.BaseActivity;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.utils.ApplicationUtil;
import apache.rio.kluas_update.utils.DisguiseMode;
import apache.rio.kluas_update.utils.Lg;
import apache.rio.kluas_update.utils.SizeUtil;
import com.garsatro.photomaster.widget.dialog.DialogHelper;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    private final static String TAG = DownloadActivity.class.getSimpleName();

    private TextView mTvInfo;
    private TextView mTvProgress;
    private TextView mTvVersion;
    private TextView mTvDec;
    private String mUrl;
    private String mApkName;
    private String mMd5;
    private ProgressBar xhuProgressbar;
    private Context mContext;
    private boolean mDisguise;
    private String mMarkets;
    /**
     * Set only after installApk has started the installer, and read by onResume to close this
     * screen when the user comes back to it.
     */
    private boolean outApp = false; // for 更新/界面变化的时候结束本界面

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTvInfo = findViewById(R.id.it_notify);
        mTvProgress = findViewById(R.id.it_progress);
        mTvVersion = findViewById(R.id.it_verison);
        mTvDec = findViewById(R.id.it_dec);
        xhuProgressbar = findViewById(R.id.it_progressbar);
        mContext = this;

        // The bar stays hidden until the first inProgress callback makes it visible; its max of
        // 100 matches the percent values passed in.
        mTvInfo.setText("正在检查应用更新...");
        xhuProgressbar.setMax(100);
        xhuProgressbar.setProgress(0);
        xhuProgressbar.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void bindButterKnife() {
    }

    @Override
    protected String[] initPermissionList() {
        // onGranted starts the download check; onDenied closes the screen without downloading.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    protected void onGranted() {
        super.onGranted();
        doNet();
    }

    @Override
    protected void onDenied(List<String> deniedList) {
        super.onDenied(deniedList);
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without extras every field stays null, and doNet reads mUrl, so the screen expects an
        // AppUrl extra.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String version = bundle.getString("Version");
            String dec = bundle.getString("Description");
            String appurl = bundle.getString("AppUrl");
            mMd5 = bundle.getString("md5");
            mMarkets = bundle.getString("markets");
            mTvVersion.setText(version);
            mTvDec.setText(dec);
            mUrl = appurl;
            // Keeps everything from the last slash on, slash included; for example "a/b/app.apk"
            // gives "/app.apk".
            mApkName = appurl.substring(appurl.lastIndexOf("/"));
            mDisguise = bundle.getBoolean("disguise", false);
        }
    }

    private void doNet() {
        // Uses the external cache dir when available and falls back to the internal cache when
        // getExternalCacheDir returns null.
        String mSavePath = mContext.getExternalCacheDir() == null ? mContext.getCacheDir().getPath() : mContext.getExternalCacheDir().getPath();
        // The slash-prefixed file name is appended directly to the dir, for example the cache dir
        // + "/app.apk".
        String apkPath = mSavePath + mUrl.substring(mUrl.lastIndexOf("/"));
        File file = new File(apkPath);
        Log.d(TAG, " file path :" + apkPath);
        Log.d(TAG, " file dir :" + mSavePath);
        Log.d(TAG, " file md5 :" + mMd5);
        // An earlier download is installed without refetching only when its MD5 matches;
        // checkFileMd5 also passes when no MD5 was supplied, so any existing file is reused in
        // that case.
        if (file.exists() && ApplicationUtil.checkFileMd5(file, mMd5)) {
            Log.d(TAG, "go tryInstallAPk");
            tryInstallAPk(apkPath);
        } else {
            // A stale or corrupt copy is removed so the download starts from an empty target.
            if (file.exists()) {
                file.delete();
            }
            requestDownload(mSavePath);
        }
    }

    private void requestDownload(String savePath) {
        AppHttpReq.doDownload(mUrl, savePath, new UpdateListener() {
            @Override
            public void onGoMain() {
                DownloadActivity.this.finish();
            }

            @Override
            public void inProgress(int progress) {
                // The views are updated through runOnUiThread, so this callback works from
                // whichever thread AppHttpReq reports on.
                runOnUiThread(() -> {
                    mTvProgress.setText(progress + "%");
                    xhuProgressbar.setVisibility(View.VISIBLE);
                    xhuProgressbar.setProgress(progress);
                });
            }

            @Override
            public void onSuccess(String path) {
                Log.d(TAG, "download success !");
                mTvProgress.setText("下载完成!");
                // The fresh file is checked again against the expected MD5; a mismatch ends the
                // screen without installing.
                if (ApplicationUtil.checkFileMd5(path, mMd5)) {
                    tryInstallAPk(path);
                } else {
                    DownloadActivity.this.finish();
                }
            }

            @Override
            public void onFailed(String err) {
                Log.e(TAG, "download error :" + err);
                Log.d(TAG, "download error,url :" + mUrl);
                DownloadActivity.this.finish();
            }
        });
    }

    private void tryInstallAPk(String path) {
        // In disguise mode the dialog is shown instead of installing, and the screen stays open.
        if (mDisguise) {
            showAliasDialog();
        } else {
            // On success, outApp records that the installer was launched so onResume can close
            // this screen later; if launching fails, the screen closes at once.
            if (ApplicationUtil.installApk(mContext, path)) {
                outApp = true;
            } else {
                Log.e(TAG, "install ok !");
                DownloadActivity.this.finish();
            }
        }
    }

    private void showAliasDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("当前处于更改图标模式下，为了确保App正常更新，需要以下两步:\n1、先切换到默认模式\n2、退出应用后重新进入应用即可完成升级");
        builder.setShowMessage(true);
        builder.setOkText("确认切换");

        // Confirming enables alias index 0, the first entry in DisguiseMode's list, and disables
        // all the others; cancelling only dismisses the dialog.
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                DisguiseMode.setAlias(mContext, 0);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The size is given in dp (260 by 300) and applied after show(); SizeUtil converts it to
        // pixels.
        SizeUtil.setDialogSize(mContext, dialog, 260, 300);
    }

    /**
     * 跳转动态切换的桌面快捷方式，跳转之前，跳转不存在的快捷方式可能会导致应用崩溃
     *
     * @param actionDesktop 桌面快捷方式action
     */
    public void readyGoThenKill(String actionDesktop) {
        Lg.d(TAG, "this pkg ;" + getPackageName());
        // NEW_TASK with CLEAR_TOP starts the alias for the given action; a missing target is
        // caught and printed, and this screen finishes either way.
        Intent intent = new Intent(actionDesktop);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called");
        if (outApp) { // 更新安装操作则 退出当前界面
            DownloadActivity.this.finish();
            outApp = false; // 有切走就进入返回的时候， 关闭当前界面
        }
    }
}
