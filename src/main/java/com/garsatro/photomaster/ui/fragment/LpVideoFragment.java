/*
 * Shows the saved videos as a two-column grid built from LitePal LpThumbnailBean rows, and lets
 * the user preview, delete or share each one. On first sync the rows are rebuilt from the
 * encrypted folders through LoadLpDataModel; after that the list is read straight from the
 * database. New recordings arrive as EvtVideoEdit events on the main thread, are saved as rows and
 * trigger a delayed reload. Every reload goes through fetchAdapter, which refills mData, the list
 * the click handler indexes by position, so the grid and that list must change together. The
 * EventBus subscription opened in initView is closed in onDestroyView.
 */
package com.garsatro.photomaster.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.BaseFragment;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.dbHelper.task.DeleteFolderTask;
import com.meltenix.imagepicker.utils.MediaTypeUtil;
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.ThumbMd5Util;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.adapter.LpFolderAdapter;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.ui.PreviewVideoActivity;
import com.garsatro.photomaster.ui.SetThumbActivity;
import com.garsatro.photomaster.ui.VipActivity;
import com.garsatro.photomaster.utils.ShareUtils;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.brimevex.screenrec.bean.LpThumbnailBean;
import com.brimevex.screenrec.evt.EvtVideoEdit;
import com.brimevex.screenrec.task.LoadLpDataModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class LpVideoFragment extends BaseFragment {

    /**
     * Taken from getContext() in initView, so it is null until the view has been set up.
     */
    private Context context;
    private LpFolderAdapter mAdapter;
    /**
     * Backing list handed to the adapter; click positions index into it, so it is only replaced
     * through fetchAdapter.
     */
    private List<LpThumbnailBean> mData;

    private RecyclerView itRv;
    /**
     * Row of the latest click, set before the file-exists check, so it can point at a row that
     * check has just deleted.
     */
    private LpThumbnailBean curLpBean;

    private final String mDefalutFolder = "默认视频";
    /**
     * Returned by ButterKnife.bind and released in onUnBindButterKnife.
     */
    private Unbinder unbinder;

    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.empty_root)
    LinearLayout emptyRoot;
    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView(View rootView) {
        mData = new ArrayList<>();
        context = getContext();
        itRv = rootView.findViewById(R.id.it_rv_image);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        itRv.setLayoutManager(layoutManager);
        mAdapter = new LpFolderAdapter(context);
        mAdapter.setVideo(true);
        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // subscription.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The recording directory is created before either load path runs.
        creatEncryptFolders();
        // While the first-sync flag is set, the list comes from the encrypted folders, and the
        // database is replaced; once it is cleared, the database is the only source.
        if (SPUtils.isFirstSyncLp(context)) {
            getFlodersFromEncryptTask();
        } else {
            fetchAdapter(getLpThumbnailBeans());
        }
    }

    private void creatEncryptFolders() {
        File file = new File(PathUtils.PATH_RECORD_VIDEO);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onBindButterKnife(View rootView) {
        unbinder = ButterKnife.bind(this, rootView);
    }

    @Override
    protected void onUnBindButterKnife() {
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initListener() {
        mAdapter.setItemClickListener((v, position) -> {
            curLpBean = mData.get(position);
            // A row whose file has vanished is removed and the grid reloaded, and the tapped
            // action is skipped, because the position no longer matches a playable file.
            if (!FileUtils.isFileExists(curLpBean.getPath())) {
                curLpBean.delete();
                ToastUtils.showShort("文件不存在，已清理");
                fetchAdapter(getLpThumbnailBeans());
                return;
            }
            // The edit button and the thumbnail both open the preview; delete and share act on the
            // same row.
            switch (v.getId()) {
                case R.id.it_iv_edit:
                    //预览
                    toPreviewActivity(position);
                    break;
                case R.id.it_iv_delete:
                    //删除
                    showDeleteDialog("请确认是否删除该视频？", mData.get(position));
                    break;
                case R.id.it_iv_share:
                    //分享视频
                    int trialCount = SPUtils.getInt(requireContext(), "video_trial_count1", 0);
                    if (SPUtils.isVip() || trialCount < 1) {
                        goToShare(mData.get(position).getPath());
                        if (!SPUtils.isVip()) {
                            SPUtils.putInt(requireContext(), "video_trial_count1", ++trialCount);
                        }
                    } else {
                        goToVip();
                    }

                    break;
                case R.id.it_iv_icon:
                    //预览
                    toPreviewActivity(position);
                    break;
            }
        });
    }

    private ArrayList<LpThumbnailBean> getLpThumbnailBeans() {
        // Only rows with timeMillis above 0 are returned, newest first; an empty result leads to
        // the empty view.
        ArrayList<LpThumbnailBean> image = (ArrayList<LpThumbnailBean>) LitePal.where("timeMillis>?", "0")
                .order("timeMillis desc").find(LpThumbnailBean.class);
        return image;
    }

    private void goToShare(String imagePath) {
        showShareDialog(imagePath);
    }

    private void showDeleteDialog(String message, LpThumbnailBean bean) {
        final AlertDialog dialog = DialogHelper.getInstance().createDeleteDialog(getActivity(), message, new DialogHelper.DeleteFileCallback() {
            @Override
            public void onOk(AlertDialog dialog, boolean isDeleteOriginPic) {
                // The file is deleted before the row, and the list is reloaded afterwards so
                // positions in mData stop pointing at the removed row.
                deletePickedImage(bean);
                bean.delete();
                dialog.dismiss();
                fetchAdapter(getLpThumbnailBeans());
            }

            @Override
            public void onCancle(AlertDialog dialog, boolean isDeleteOriginPic) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 360);
    }

    /**
     * 从sdcard中删除
     *
     * @param bean
     */
    private void deletePickedImage(LpThumbnailBean bean) {
        FileUtils.delete(bean.getPath());
        Toast.makeText(getActivity(), R.string.delete_resource, Toast.LENGTH_SHORT).show();
    }

    private void goToVip() {
        showVipDialog();
    }

    private void showVipDialog() {
        DialogHelper.Builder builder1 = new DialogHelper.Builder();
        builder1.setTitle("开通尊贵会员");
        builder1.setMessage("该功能需要您开通会员后使用");
        builder1.setShowMessage(true);
        builder1.setCancelText("我再想想");
        builder1.setOkText("开通会员");
        AlertDialog dialog = DialogHelper.getInstance().createChooseDialog(getActivity(), builder1, new DialogHelper.MsgCallback() {
            @Override
            public void onRight(AlertDialog dialog) {
                startActivity(new Intent(getActivity(), VipActivity.class));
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

    private void showShareDialog(String imagePath) {
        // Empty paths and missing files stop here with a toast, before any share dialog is built.
        if (TextUtils.isEmpty(imagePath) || !FileUtils.isFileExists(imagePath)) {
            ToastUtils.showShort("文件无效，无法分享");
            return;
        }
        // The share helper gets its context before any platform callback can use it.
        ShareUtils.Initialize().setContext(mContext);
        shareVideoToShare(imagePath);
    }

    private void shareVideoToShare(String path) {
        AlertDialog dialog = DialogHelper.getInstance().createCustomShareDialog(mContext, new DialogHelper.ShareCallback() {

            @Override
            public void onWX(AlertDialog dialog) {
                // Each platform button shares the same path and then closes the dialog; cancel
                // only closes it.
                ShareUtils.Initialize().shareWeiXin(path);
                dialog.dismiss();
            }

            @Override
            public void onPYQ(AlertDialog dialog) {
                ShareUtils.Initialize().sharePYQ(path);
                dialog.dismiss();
            }

            @Override
            public void onQQ(AlertDialog dialog) {
                ShareUtils.Initialize().shareQQ(path);
                dialog.dismiss();
            }

            @Override
            public void onQZone(AlertDialog dialog) {
                ShareUtils.Initialize().shareQZone(path);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH);
    }

    private void showEmptyView(boolean show) {
        // The empty view and the grid are always shown one at a time.
        emptyRoot.setVisibility(show ? View.VISIBLE : View.GONE);
        tvName.setText("无视频作品，去制作自己的视频吧");

        itRv.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtVideoEdit(EvtVideoEdit event) {
        LogUtils.e("@@", "onEvtVideoEdit = " + event.getFilePath());
        String filePath = event.getFilePath();
        // Only existing regular files become rows; directories and missing paths are ignored.
        if (FileUtils.isFileExists(filePath)) {
            File file = new File(filePath);
            if (file.isFile()) {
                // The row is saved synchronously, so the delayed reload below already finds it.
                generateLpThumbnailToDb(file, event.isVip());
                //延时0.3秒后刷新列表
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchAdapter(getLpThumbnailBeans());
                    }
                }, 300);
            }
        }
    }

    private void generateLpThumbnailToDb(File file, boolean vip) {
        LpThumbnailBean bean = new LpThumbnailBean();
        bean.setPath(file.getAbsolutePath());
        bean.setName(file.getName());
        MediaTypeUtil.getInstance();
        bean.setType(MediaTypeUtil.getType(file.getAbsolutePath()));
        bean.setDate(file.lastModified());
        bean.setAutoPlay(true);
        bean.setVip(vip);
        long fileSize = 0;
        // The size stored is the stream's available byte count; it stays 0 if opening or reading
        // fails.
        try (FileInputStream fis = new FileInputStream(file)) {
            fileSize = fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Milliseconds become whole seconds, for example 65432 ms gives 65; any failure stores
            // 0.
            long totalTime = getVedioTotalTime(new File(bean.getPath()));
            bean.setDuration(totalTime / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            bean.setDuration(0);
        }
        bean.setFileSize(fileSize);
        bean.save();
    }

    /**
     * Returns the metadata duration, or 0 when that key is empty.
     */
    public long getVedioTotalTime(File sourceFile) {
        // A missing file is only logged; the retriever then fails, and generateLpThumbnailToDb
        // catches that and records a duration of 0.
        if (!sourceFile.exists()) {
            LogUtils.e("视频文件不存在");
        }
        // Milliseconds, read from the file's metadata.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourceFile.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
        } finally {
            try {
                // Released in finally so the retriever is freed even when reading throws; an
                // IOException from release is ignored.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private ImageFolder createAlbum(File dir) {
        ImageFolder folder = new ImageFolder();
        String folderPath = dir.getAbsolutePath();
        folder.setDir(folderPath);
        // The name is the text after the last separator: "/a/b/Videos" gives "Videos", and a path
        // ending in a separator gives an empty name.
        int index = folderPath.lastIndexOf(File.separator);
        String folderName = folderPath.substring(index + 1);
        LogUtils.d("file name =" + folderName);
        folder.setName(folderName);
        return folder;
    }

    private void getFlodersFromEncryptTask() {
        // Passing true asks the loader for the encrypted folders; the callback below receives the
        // rows it built.
        LoadLpDataModel.loadLpEncryptedFolders(context, true, listpics -> {
            // An empty result keeps the first-sync flag set, so the next initData tries again, and
            // leaves the grid as it was.
            if (listpics == null || listpics.size() == 0) {
                return;
            }

            // All rows are wiped before the loaded ones are saved, so the table mirrors the
            // folders exactly.
            LitePal.deleteAll(LpThumbnailBean.class);
            LitePal.saveAll(listpics);
            SPUtils.setFirstSyncLp(getActivity(), false);
            fetchAdapter(listpics);
        });
    }

    private void fetchAdapter(ArrayList<LpThumbnailBean> bean) {
        mData.clear();

        if (bean != null && bean.size() != 0) {
            showEmptyView(false);
            mData.addAll(bean);
        } else {
            showEmptyView(true);
        }

        mAdapter.setImageFiles(mData);
        // The adapter is reattached on every reload, after its data has been set.
        itRv.setAdapter(mAdapter);
    }

    private void toPreviewActivity(int position) {
        LpThumbnailBean bean = mData.get(position);
        // Rows without a path are silently ignored.
        if (bean != null && !TextUtils.isEmpty(bean.getPath())) {
            PreviewVideoActivity.openActivity(getActivity(), bean.getPath());
        }
    }

    private void setThumbnail(String oldPath, String newPath) {
        //更新为最新的文件缩略图位置
        String oldMd5Path = MD5Utils.encode(oldPath);
        String oldThumb = ThumbMd5Util.getThumb(oldMd5Path, "");
        if (!TextUtils.isEmpty(oldThumb)) {

            String newMd5Path = MD5Utils.encode(newPath);
            ThumbMd5Util.saveThumb(newMd5Path, oldThumb);

            //删除旧缩略图信息
            ThumbMd5Util.clearThumb(oldMd5Path);
        }
    }

    private void goSelectedThumb(ImageFolder imageFolder) {
        Intent intent = new Intent(getActivity(), SetThumbActivity.class);
        intent.putExtra("select_folder", imageFolder.getDir());
        intent.putExtra("select_name", imageFolder.getName());
        // The picker is opened for a folder, with the video flag set to false.
        intent.putExtra("select_video", false);
        startActivity(intent);
    }

    private void goDelete(String dir) {
        // The folder is deleted on the shared thread pool; when the task reports back, the list is
        // reloaded from the encrypted folders and a toast confirms it.
        DeleteFolderTask deleteFolderTask = new DeleteFolderTask(dir, result -> {
            getFlodersFromEncryptTask();
            ToastUtils.showShort(getResources().getString(R.string.delete_finish));
        });
        deleteFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d("onDestroyView");

        // Ends the subscription opened in initView, so no more events reach a fragment without a
        // view.
        EventBus.getDefault().unregister(this);
    }
}
