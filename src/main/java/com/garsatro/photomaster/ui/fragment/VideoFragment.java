/*
 * Shows the video album folders from encrypted storage in a list, with an empty-state view when
 * there are none, and lets the user open, rename, re-thumbnail or delete a folder. Every resume
 * and every rename or delete reloads the list through LoadDataModel.loadEncryptedFolders and
 * replaces mData, the list that FolderAdapter shows. New folders come from a FolderMsg event or
 * the create dialog; they are made under PathUtils.PATH_VIDEO and appended to mData in memory.
 * Tapping the more icon stores the folder in mFolder and opens a popup whose AlbumCallback methods
 * on this class handle rename, thumbnail and delete. Folder thumbnails are keyed by the MD5 of the
 * folder path, so rename and delete must move or clear that key.
 */
package com.garsatro.photomaster.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.base.BaseFragment;
import apache.rio.kluas_base.utils.Lg;
import apache.rio.kluas_base.utils.SizeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.dbHelper.task.DeleteFolderTask;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.ThumbMd5Util;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.adapter.FolderAdapter;
import com.garsatro.photomaster.bean.FolderMsg;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.ui.AlbumActivity;
import com.garsatro.photomaster.ui.SetThumbActivity;
import com.garsatro.photomaster.widget.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseFragment implements DialogHelper.AlbumCallback {
    private static final String TAG = PicFragment.class.getSimpleName();
    /**
     * Folder name that creatFolders seeds when the video directory is empty.
     */
    private final String mDefalutFolder = "默认视频";
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.empty_root)
    LinearLayout emptyRoot;
    @BindView(R.id.tv_name)
    TextView tvName;
    private FolderAdapter mAdapter;
    private ImageFolder mFolder;
    private List<ImageFolder> mData;

    private ArrayList<ThumbnailBean> mSelectPics;
    private RecyclerView itRv;
    private Unbinder unbinder;
    private Context context;

    /**
     * The adapter is built here but only attached to the RecyclerView when the first folder load
     * returns.
     */
    @Override
    protected void initView(View view) {
        mData = new ArrayList<>();
        mSelectPics = new ArrayList<>();
        context = getContext();
        itRv = (RecyclerView) view.findViewById(R.id.it_rv_image);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        itRv.addItemDecoration(itemDecoration);
        itRv.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new FolderAdapter(context);
        mAdapter.setVideo(true);
        // Registration here is paired with the unregister in onDestroyView, so events are only
        // received while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        creatEncryptFolders();
    }

    /**
     * Makes sure both root directories exist before anything is listed or created in them.
     */
    private void creatEncryptFolders() {
        File videoDir = new File(PathUtils.PATH_VIDEO);
        File originalDir = new File(PathUtils.PATH_ENCODE_ORIGINAL);
        if (!videoDir.exists())
            videoDir.mkdirs();
        if (!originalDir.exists())
            originalDir.mkdirs();
    }

    @Override
    protected void onBindButterKnife(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected void onUnBindButterKnife() {
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made in the album, thumbnail or other screens.
        getFlodersFromEncryptTask();
    }

    @Override
    protected void initListener() {
        // The more icon opens the action popup for that row; a tap anywhere else in the row opens
        // the album.
        mAdapter.setItemClickListener((view, pos) -> {
            if (view.getId() == R.id.it_iv_more) {
                mFolder = mData.get(pos);
                mFolder = mData.get(pos);
                int[] location = new int[2];
                // Fills location with the icon's x and y on screen, so the popup can be placed
                // next to it.
                view.getLocationOnScreen(location);
                showBottomDialog(location);
            } else {
                goAlbumActivity(pos);
            }
        });
    }

    /**
     * Shows either the empty-state view or the list, never both.
     */
    private void showEmptyView(boolean isVisible) {
        emptyRoot.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvName.setText("无视频内容。。。\n请开始录制自己的视频");
        itRv.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private void creatFolders() {
        File videoDir = new File(PathUtils.PATH_VIDEO);
        File originalDir = new File(PathUtils.PATH_ENCODE_ORIGINAL);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        if (!originalDir.exists()) {
            originalDir.mkdirs();
        }

        // The default folder is only seeded when the video directory has no entries at all.
        if (videoDir.listFiles().length == 0) {
            creatFolder(mDefalutFolder);
        }
    }

    /**
     * A free name is created as given. A taken name goes to autoRenameFolder, which adds a number
     * to it. Either way the new folder is appended to mData.
     */
    private void creatFolder(String newName) {
        String newPath = PathUtils.PATH_VIDEO + File.separator + newName;
        File dir = new File(newPath);
        if (!dir.exists()) {
            dir.mkdirs();
            mData.add(createAlbum(dir));
        } else {
            autoRenameFolder(dir, newName);
        }
    }

    private void autoRenameFolder(File dir, String newName) {
        int num = 1;
        // The number is appended with no separator. If "Trip" and "Trip1" both exist, the loop
        // tries "Trip1" (taken), then "Trip2" (free), and creates "Trip2".
        while (dir.exists()) {
            dir = new File(PathUtils.PATH_VIDEO + File.separator + newName + num);
            num++;
        }
        dir.mkdirs();
        mData.add(createAlbum(dir));
        Log.d("xxxx", "autorename " + dir.getName());
    }

    private ImageFolder createAlbum(File dir) {
        ImageFolder imageFolder = new ImageFolder();
        String dirPath = dir.getAbsolutePath();
        imageFolder.setDir(dirPath);
        // The display name is the last path segment: "/root/video/Trip2" gives "Trip2".
        String name = dirPath.substring(dirPath.lastIndexOf(File.separator) + 1);
        Lg.d("file name =" + name);
        imageFolder.setName(name);
        return imageFolder;
    }

    /**
     * 任务实现
     */
    private void getFlodersFromEncryptTask() {
        LoadDataModel.loadEncryptedFolders(context, true, list -> {
            // The callback can arrive after the fragment's view is destroyed; returning here keeps
            // it from touching views that are gone.
            if (getView() == null) {
                return;
            }
            // mData is cleared and refilled rather than replaced, because the adapter and the
            // click handlers read this same list.
            mData.clear();
            if (list != null && list.size() != 0) {
                showEmptyView(false);
                mData.addAll(list);
            } else {
                showEmptyView(true);
            }
            mAdapter.setImageFiles(mData);
            itRv.setAdapter(mAdapter);
        });
    }

    private void showCreateFileDialog(String title) {
        //显示创建相册对话框
        DialogHelper.Builder builder = new DialogHelper.Builder()
                .setTitleContent(title)
                .isShowMessage(false)
                .isShowEditText(true)
                .setOkContent(App.mContext.getString(R.string.dialog_default_positive_text))
                .setCancelContent(App.mContext.getString(R.string.dialog_default_negative_text));

        AlertDialog dialog = DialogHelper.getInstance().createFolderDialog(context, builder, new DialogHelper.EditDialogCallback() {
            @Override
            public void onOkClick(AlertDialog dialog, String content) {
                // The entered text goes straight to folder creation; a taken name is auto-numbered
                // by creatFolder.
                creatFolderAndUpdateUi(content);
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 203);
    }

    /**
     * Delivered on the main thread. Only messages with pos 1 create a folder; any other pos is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFolderMsg(FolderMsg msg) {
        Log.d(TAG, "onReceiveFolderMsg ");
        if (1 == msg.getPos()) {
            creatFolderAndUpdateUi(msg.getName());
        }
    }

    /**
     * Updates mData and the adapter in memory without reloading from storage, then recomputes the
     * empty state.
     */
    private void creatFolderAndUpdateUi(String folderName) {
        creatFolder(folderName);
        showEmptyView(mData == null || mData.size() == 0);
        mAdapter.notifyDataSetChanged(mData);
    }

    /**
     * The album screen gets the folder path, its display name and the select_video flag as intent
     * extras.
     */
    private void goAlbumActivity(int pos) {
        ImageFolder folder = mData.get(pos);
        String path = folder.getDir();
        Lg.e("folder path :" + path);
        Intent intent = new Intent(getContext(), AlbumActivity.class);
        intent.putExtra("select_folder", path);
        intent.putExtra("select_name", folder.getName());
        intent.putExtra("select_video", true);
        startActivity(intent);
    }

    private void showBottomDialog(int[] location) {
        // mFolder must already be set by the click listener, because the popup acts on that
        // folder.
        AlertDialog dialog = DialogHelper.getInstance().createAlbumDialog(mContext, mFolder, this);
        dialog.show();
        SizeUtil.setDialogSize(dialog, 116, 126, location);
    }

    /**
     * Checks run in order: empty text, a "/" in the name, then an existing target. Each failed
     * check shows a toast and leaves the dialog open. A failed rename dismisses it.
     */
    @Override
    public void onRename(AlertDialog dialog, ImageFolder folder) {
        dialog.dismiss();
        DialogHelper.Builder builder = new DialogHelper.Builder()
                .setTitleContent("重命名相册")
                .isShowMessage(false)
                .isShowEditText(true)
                .setOkContent(App.mContext.getString(R.string.dialog_default_positive_text))
                .setCancelContent(App.mContext.getString(R.string.dialog_default_negative_text));
        AlertDialog alertDialog = DialogHelper.getInstance().createEditTextDialog(context, builder, new DialogHelper.EditDialogCallback() {
            @Override
            public void onOkClick(AlertDialog dialog, String content) {
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("文件名不能为空");
                    return;
                }

                if (content.contains("/")) {
                    ToastUtils.showShort("文件名不能包含/符号");
                    return;
                }

                String oldDir = folder.getDir();
                // The new folder stays in the same parent directory; only the last segment
                // changes.
                String newDir = new File(oldDir).getParent() + File.separator + content;
                File newDirs = new File(newDir);

                if (newDirs.exists()) {
                    ToastUtils.showShort("已经存在该相册");
                    return;
                }

                boolean renamed = false;
                try {
                    renamed = FileUtils.renameFolder(oldDir, newDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!renamed) {
                    ToastUtils.showShort(getResources().getString(R.string.album_rename_failed));
                    dialog.dismiss();
                    return;
                }

                // The thumbnail key is moved before the reload, so the refreshed list finds the
                // thumbnail under the new path.
                setThumbnail(oldDir, newDir);
                getFlodersFromEncryptTask();
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
        SizeUtil.setDialogSize(alertDialog, RootConfig.DIALOG_WIDTH, 203);
    }


    /**
     * Copies the stored thumbnail from the old path's MD5 key to the new one, then clears the old
     * key. Nothing is done when no thumbnail is stored.
     */
    private void setThumbnail(String oldPath, String newPath) {
        String thumbPath = ThumbMd5Util.getThumb(MD5Utils.encode(oldPath), "");
        if (!TextUtils.isEmpty(thumbPath)) {
            ThumbMd5Util.saveThumb(MD5Utils.encode(newPath), thumbPath);
            ThumbMd5Util.clearThumb(MD5Utils.encode(oldPath));
        }
    }

    @Override
    public void onThumbnail(AlertDialog dialog, ImageFolder folder) {
        goSelectedThumb(folder);
        dialog.dismiss();
    }

    /**
     * Gives the thumbnail screen the same three extras as the album screen.
     */
    private void goSelectedThumb(ImageFolder folder) {
        Intent intent = new Intent(getActivity(), SetThumbActivity.class);
        intent.putExtra("select_folder", folder.getDir());
        intent.putExtra("select_name", folder.getName());
        intent.putExtra("select_video", true);
        startActivity(intent);
    }

    @Override
    public void onDelete(AlertDialog dialog, ImageFolder folder) {
        dialog.dismiss();
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("删除视频相册");
        builder.setMessage("目录删除后，其内部的所有视频都将被删除！");
        builder.setShowMessage(true);
        builder.setCancelText("以后再说");
        builder.setOkText("确定删除");
        // onRight ("确定删除") deletes the folder and everything in it. onLeft ("以后再说") only
        // closes the dialog.
        AlertDialog tempDialog = DialogHelper.getInstance().createChooseDialog(context, builder, new DialogHelper.MsgCallback() {
            @Override
            public void onLeft(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRight(AlertDialog dialog) {
                goDelete(folder.getDir());
                dialog.dismiss();
            }
        });
        tempDialog.show();
        SizeUtil.setDialogSize(tempDialog, RootConfig.DIALOG_WIDTH, 250);
    }

    private void goDelete(String path) {
        // Deletion runs on the thread-pool executor. Only when it finishes does the callback
        // reload the list, clear the folder's thumbnail key and show a toast.
        new DeleteFolderTask(path, result -> {
            getFlodersFromEncryptTask();
            ThumbMd5Util.clearThumb(MD5Utils.encode(path));
            ToastUtils.showShort(App.mContext.getString(R.string.delete_finish));
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unregistering here stops EventBus from delivering FolderMsg to a fragment whose views are
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        // Layout inflated by BaseFragment for this screen.
        return R.layout.fragment_video;
    }
}
