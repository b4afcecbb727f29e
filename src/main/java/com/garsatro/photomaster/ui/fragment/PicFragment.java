/*
 * Lists the image albums, each a folder under PathUtils.PATH_IMAGE, and lets the user open,
 * rename, re-thumbnail or delete one. Each onResume reloads the albums through LoadDataModel into
 * mData, which backs FolderAdapter and toggles the empty-state layout. Tapping a row's more icon
 * stores the folder in mFolder and opens the album dialog; this fragment is that dialog's
 * AlbumCallback, so onRename, onThumbnail and onDelete start the follow-up dialogs. Folder
 * thumbnails are stored under the MD5 of the folder path, so rename and delete move or clear that
 * key. An EventBus message can also create a new album.
 */
package com.garsatro.photomaster.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.App;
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
import com.garsatro.photomaster.base.AdImageRootFragment;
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

public class PicFragment extends AdImageRootFragment implements DialogHelper.AlbumCallback {
    private static final String TAG = PicFragment.class.getSimpleName();
    private final String mDefalutFolder = "默认相册";
    /**
     * List of albums. The adapter is attached only once the first load finishes, not in initView.
     */
    private RecyclerView itRv;
    /**
     * Backing list shared with mAdapter. It is rebuilt by each reload and appended to when a
     * folder is created locally.
     */
    private List<ImageFolder> mData;
    private FolderAdapter mAdapter;
    private Context context;
    private PopupWindow dialog1;
    private ArrayList<ThumbnailBean> mSelectPics;
    @BindView(R.id.empty_root)
    LinearLayout emptyRoot;
    @BindView(R.id.tv_name)
    TextView tvName;
    private Unbinder unbinder;
    /**
     * Album whose more icon was tapped last. showBottomDialog reads it, so it must be set before
     * that call.
     */
    private ImageFolder mFolder;

    @Override
    protected void onBindButterKnife(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    @Override
    protected void onUnBindButterKnife() {
        // Needs onBindButterKnife to have run first, or unbinder is still null.
        unbinder.unbind();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mData = new ArrayList<>();
        mSelectPics = new ArrayList<>();
        context = getContext();
        itRv = view.findViewById(R.id.it_rv_image);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.divider));
        itRv.addItemDecoration(divider);//添加格子之间的线
        itRv.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new FolderAdapter(context);
        mAdapter.setVideo(false);
        // Registration pairs with the unregister in onDestroyView, so messages arrive only while
        // the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        super.initData();
        creatEncryptFolders();

    }

    private void creatEncryptFolders() {
        File fileImage = new File(PathUtils.PATH_IMAGE);//一级目录
        File fileProvate = new File(PathUtils.PATH_ENCODE_ORIGINAL);//二级目录
        if (!fileImage.exists()) fileImage.mkdirs();
        // mkdirs creates any missing parents, so the image root and the private subfolder both
        // exist before the first load reads them.
        if (!fileProvate.exists()) fileProvate.mkdirs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in other screens, such as AlbumActivity
        // or SetThumbActivity.
        getFlodersFromEncryptTask();//获取Folders
    }

    private void creatFolders() {
        File fileImage = new File(PathUtils.PATH_IMAGE);//一级目录
        File fileProvate = new File(PathUtils.PATH_ENCODE_ORIGINAL);//二级目录
        if (!fileImage.exists()) fileImage.mkdirs();
        if (!fileProvate.exists()) fileProvate.mkdirs();
        // 默认创建一个相册
        if (fileImage.listFiles().length == 0) {
            creatFolder(mDefalutFolder);
        }
    }

    private void creatFolder(String folderName) {
        // The album is a direct child of PATH_IMAGE named exactly as typed. A name clash is not an
        // error; it falls through to auto-rename.
        File folder = new File(PathUtils.PATH_IMAGE + File.separator + folderName);
        if (!folder.exists()) {
            folder.mkdirs();
            // Only the new entry is appended here. The caller must notify the adapter.
            mData.add(createAlbum(folder));
        } else {
            autoRenameFolder(folder, folderName);
        }
    }

    private void autoRenameFolder(File folder, String folderName) {
        int i = 1;
        // Adds a counter to the name until it is free. If "Trip" and "Trip1" exist, it tries
        // "Trip1" and then "Trip2", and creates "Trip2".
        while (folder.exists()) {
            folder = new File(PathUtils.PATH_IMAGE + File.separator + folderName + i);
            i++;
        }
        folder.mkdirs();
        mData.add(createAlbum(folder));
        Log.d("xxxx", "autorename " + folder.getName());
    }

    private ImageFolder createAlbum(File file) {
        ImageFolder imageFile = new ImageFolder();
        String abPath = file.getAbsolutePath();
        imageFile.setDir(abPath);
        // The display name is the last path segment, for example "Trip" for "a/b/Trip".
        String name = abPath.substring(abPath.lastIndexOf(File.separator) + 1);
        Lg.d("file name =" + name);
        imageFile.setName(name);
        return imageFile;
    }

    /**
     * 加密Folder
     */
    private void getFlodersFromEncryptTask() {
        LoadDataModel.loadEncryptedFolders(context, false, folders -> {
            // Results can arrive after the view is destroyed. Touching the bound views then would
            // fail, so such results are dropped.
            if (getView() == null) {
                return;
            }
            // Clearing before refilling keeps entries from being duplicated across repeated
            // resumes.
            mData.clear();
            if (folders == null || folders.size() == 0) {//防止空创建

                showEmptyView(true);
            } else {
                showEmptyView(false);
                mData.addAll(folders);
            }
            mAdapter.setImageFiles(mData);
            // Resetting the adapter each time makes the first load attach it and later loads
            // redraw it.
            itRv.setAdapter(mAdapter);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pic;
    }


    @Override
    protected void initListener() {
        mAdapter.setItemClickListener((v, position) -> {
            if (v.getId() == R.id.it_iv_more) {//More
                // Captures the album and the tap's screen position before the dialog opens, so the
                // dialog is placed next to the icon and its callbacks know which folder to act on.
                mFolder = mData.get(position);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                showBottomDialog(location);
            } else {
                // Any click other than the more icon counts as opening the album.
                goAlbumActivity(position);
            }
        });
    }


    private void showEmptyView(boolean showEmpty) {
        emptyRoot.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        String emptyInfo = "无内容点击右上角\n创建照片相册吧";
        tvName.setText(emptyInfo);
        itRv.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }

    private void showCreateFileDialog(String path) {
        DialogHelper.Builder builder = new DialogHelper.Builder()
                .setTitleContent(path)
                .isShowMessage(false)
                .isShowEditText(true)
                .setOkContent(App.mContext.getString(R.string.dialog_default_positive_text))
                .setCancelContent(App.mContext.getString(R.string.dialog_default_negative_text));
        AlertDialog createFolderDialog = DialogHelper.getInstance().createFolderDialog(context, builder, new DialogHelper.EditDialogCallback() {
            @Override
            public void onOkClick(AlertDialog dialog, String content) {
                // The typed name goes straight to folder creation, and the dialog closes
                // afterward.
                creatFolderAndUpdateUi(content);
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        createFolderDialog.show();
        SizeUtil.setDialogSize(createFolderDialog, RootConfig.DIALOG_WIDTH);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveFolderMsg(FolderMsg msg) {
        Log.d(TAG, "onReceiveFolderMsg ");
        // Only position 0 creates an image album; other positions are ignored here.
        if (msg.getPos() == 0) {
            creatFolderAndUpdateUi(msg.getName());
        }
    }

    private void creatFolderAndUpdateUi(String folderName) {
        creatFolder(folderName);
        // The empty view is recomputed because the first album created turns the empty state off.
        showEmptyView(mData == null || mData.size() == 0);
        mAdapter.notifyDataSetChanged(mData);
    }


    private void goAlbumActivity(int pos) {
        ImageFolder file = mData.get(pos);
        String path = file.getDir();
        Lg.e("folder path :" + path);
        Intent intent = new Intent(getContext(), AlbumActivity.class);
        // AlbumActivity gets the absolute folder path, the display name and a false video flag.
        intent.putExtra("select_folder", path);
        intent.putExtra("select_name", file.getName());
        intent.putExtra("select_video", false);
        startActivity(intent);
    }

    private void showBottomDialog(int[] location) {
        AlertDialog albumDialog = DialogHelper.getInstance().createAlbumDialog(mContext, mFolder, this);
        albumDialog.show();
        // Sizes the dialog at 116 by 126 and positions it using the screen location from
        // initListener.
        SizeUtil.setDialogSize(albumDialog, 116, 126, location);
    }

    private void showRenameDialog(ImageFolder folder) {
        DialogHelper.Builder builder = new DialogHelper.Builder()
                .setTitleContent("重命名相册")
                .isShowMessage(false)
                .isShowEditText(true)
                .setOkContent(App.mContext.getString(R.string.dialog_default_positive_text))
                .setCancelContent(App.mContext.getString(R.string.dialog_default_negative_text));

        AlertDialog renameDialog = DialogHelper.getInstance().createEditTextDialog(context, builder, new DialogHelper.EditDialogCallback() {
            @Override
            public void onOkClick(AlertDialog dialog, String content) {
                // Each validation failure returns without dismissing, so the dialog stays open for
                // correction.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("文件名不能为空");
                    return;
                }
                if (content.contains("/")) {
                    ToastUtils.showShort("文件名不能包含/符号");
                    return;
                }
                String oldFolderPath = folder.getDir();
                String parentFile = new File(oldFolderPath).getParent();
                // The new folder is a sibling of the old one in the same parent, so renaming never
                // moves an album to another root.
                String newPath = parentFile + File.separator + content;
                if (new File(newPath).exists()) {
                    ToastUtils.showShort("已经存在该相册");
                    return;
                }

                boolean rename = false;
                try {
                    // A thrown exception leaves rename false and is handled like an ordinary
                    // failure.
                    rename = FileUtils.renameFolder(oldFolderPath, newPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!rename) {
                    ToastUtils.showShort(getResources().getString(R.string.album_rename_failed));
                    dialog.dismiss();
                } else {
                    // The thumbnail key must move before the reload so the renamed album still
                    // shows its cover.
                    setThumbnail(oldFolderPath, newPath);
                    getFlodersFromEncryptTask();
                    dialog.dismiss();
                }

            }

            @Override
            public void onCancelClick(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        renameDialog.show();
        SizeUtil.setDialogSize(renameDialog, RootConfig.DIALOG_WIDTH, 203);
    }

    private void setThumbnail(String oldFolderPath, String newPath) {
        // An empty default means no thumbnail was stored, so nothing is copied and the old key
        // stays untouched.
        String thumbValue = ThumbMd5Util.getThumb(MD5Utils.encode(oldFolderPath), "");
        if (!TextUtils.isEmpty(thumbValue)) {
            ThumbMd5Util.saveThumb(MD5Utils.encode(newPath), thumbValue);
            // The old key is cleared only after the value is saved under the new path's hash.
            ThumbMd5Util.clearThumb(MD5Utils.encode(oldFolderPath));
        }

    }


    @Override
    public void onRename(AlertDialog dialog, ImageFolder folder) {
        dialog.dismiss();
        // The album dialog is closed before the rename dialog opens, so only one dialog shows at a
        // time.
        showRenameDialog(folder);
    }


    @Override
    public void onThumbnail(AlertDialog dialog, ImageFolder folder) {
        // SetThumbActivity gets the same extras as AlbumActivity, keyed to the chosen folder.
        goSelectedThumb(folder);
        dialog.dismiss();
    }

    private void goSelectedThumb(ImageFolder folder) {
        Intent intent = new Intent(getActivity(), SetThumbActivity.class);
        intent.putExtra("select_folder", folder.getDir());
        intent.putExtra("select_name", folder.getName());
        intent.putExtra("select_video", false);
        startActivity(intent);
    }

    @Override
    public void onDelete(AlertDialog dialog, ImageFolder folder) {
        dialog.dismiss();
        deleteFolderDialog(folder);
    }

    private void deleteFolderDialog(ImageFolder folder) {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("删除图片相册");
        builder.setMessage("目录删除后，其内部的所有图片都将被删除！");
        builder.setShowMessage(true);
        builder.setCancelText("以后再说");
        builder.setOkText("确定删除");
        AlertDialog alertDialog = DialogHelper.getInstance().createChooseDialog(context, builder, new DialogHelper.MsgCallback() {

            @Override
            public void onLeft(AlertDialog dialog) {
                // onLeft ("以后再说") only closes the dialog; onRight ("确定删除") performs the delete.
                dialog.dismiss();
            }

            @Override
            public void onRight(AlertDialog dialog) {
                // The delete runs in the background. This dialog closes right away, and the list
                // refreshes when the task reports back.
                goDelete(folder.getDir());
                dialog.dismiss();
            }
        });

        alertDialog.show();
        SizeUtil.setDialogSize(alertDialog, RootConfig.DIALOG_WIDTH, 250);
    }

    private void goDelete(String dir) {
        // Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the
        // serial executor. Its callback reloads the list, drops the folder's thumbnail key and
        // shows a toast.
        new DeleteFolderTask(dir, (b) -> {
            getFlodersFromEncryptTask();//刷新界面
            ThumbMd5Util.clearThumb(MD5Utils.encode(dir));
            ToastUtils.showShort(App.mContext.getString(R.string.delete_finish));
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void initAdView(View view) {
        // Fills the banner container field declared in AdImageRootFragment from this layout.
        mBannerContainer = (LinearLayout) view.findViewById(R.id.banner_container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Unregistering here rather than in onDestroy keeps EventBus from delivering
        // onReceiveFolderMsg while the bound views are gone.
        EventBus.getDefault().unregister(this);
    }
}
