/*
 * Lets the user pick a destination album for a list of file paths and moves the files there. The
 * paths and the source folder arrive through start. On each resume the encrypted album folders are
 * reloaded, the source folder is dropped from them, and the rest are listed. Tapping an album
 * shows a loading dialog, moves each path into that album's directory, posts a MoveEvent with the
 * paths and closes the screen. Setup also makes sure the vault and original-copy directories exist
 * and creates a default album when the vault has none.
 */
package com.garsatro.photomaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.utils.Lg;
import apache.rio.kluas_base.utils.SizeUtil;

import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.event.MoveEvent;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.PathUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.adapter.FolderAdapter;
import com.garsatro.photomaster.base.RootNoPermissionActivity;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.widget.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeFolderActivity extends RootNoPermissionActivity {
    private static final String TAG = ChangeFolderActivity.class.getSimpleName();
    private Context context;
    /**
     * Extra keys for the path list and the source folder, written by start.
     */
    public static final String SELECT_PATHS = "select_paths";
    public static final String SELECT_DIR = "select_dir";
    private RecyclerView itRv;
    /**
     * Albums offered as targets; cleared and rebuilt each time the load callback runs.
     */
    private List<ImageFolder> mData;
    /**
     * Name of the album created when the vault holds no album.
     */
    private final String mDefalutFolder = "默认相册";
    private FolderAdapter mAdapter;
    private AlertDialog mLoadingDialog;
    /**
     * Cleared before filling, so it holds only the paths from this launch.
     */
    private ArrayList<String> mMoveDatas = new ArrayList<>();
    private ImageView mIvback;
    private String mFolder;//ori folder,help to delete

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_folder;
    }

    @Override
    protected void bindButterKnife() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setImmersionBar();
        // Runs the private setup in order: views and adapter first, then directories and extras,
        // then listeners, which need mAdapter and mIvback to exist.
        initView();
        initData();
        initListener();
        mLoadingDialog = DialogHelper.getInstance().createLoadingDialog(this,
                getResources().getString(R.string.move_resource), false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the target list whenever the screen returns to the
        // foreground.
        getFlodersFromEncryptTask();
    }

    // 跳转本页面的方法；
    public static void start(Context context, ArrayList<String> thumnailDataList,
                             String folder/*原文件夹*/) {
        Intent intent = new Intent(context, ChangeFolderActivity.class);
        intent.putStringArrayListExtra(SELECT_PATHS, thumnailDataList);
        intent.putExtra(SELECT_DIR, folder);
        context.startActivity(intent);
    }

    private void initView() {
        context = this;
        mData = new ArrayList<>();
        itRv = (RecyclerView) findViewById(R.id.it_rv_image);
        mIvback = (ImageView) findViewById(R.id.as_iv_bask);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.item_divider);
        divider.setDrawable(drawable);
        itRv.addItemDecoration(divider);
        itRv.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new FolderAdapter(context);
    }

    @Override
    protected void initData() {
        //先判断默认的相册是不是存在
        creatFolders();

        Intent intent = getIntent();
        mMoveDatas.clear();
        if (intent != null) {
            mFolder = intent.getStringExtra(SELECT_DIR);
            // getStringArrayListExtra returns null when the extra is absent, and addAll(null)
            // throws, so launches must pass the list through start.
            mMoveDatas.addAll(intent.getStringArrayListExtra(SELECT_PATHS));
        }
    }

    @Override
    protected void initListener() {
        mIvback.setOnClickListener(v -> finish());
        // position indexes mData, the list handed to the adapter in the load callback.
        mAdapter.setItemClickListener((view, position) -> {
            showImportLoading();
            ImageFolder folder = mData.get(position);
            moveFiles(folder.getDir());
        });
    }

    /**
     * Moves paths in order into desc; if one move throws, the remaining paths are skipped, no
     * MoveEvent is posted, and finally still closes the dialog and the screen.
     */
    private void moveFiles(String desc) {
        Log.d(TAG, "moveFiles, desc folder :" + desc);
        // With nothing to move it only hides the dialog and the screen stays open.
        if (mMoveDatas == null || mMoveDatas.size() == 0) {
            hideImportLoading();
            return;
        }
        int size = mMoveDatas.size();
        try {
            for (int i = 0; i < size; i++) {
                String path = mMoveDatas.get(i);
                FileUtils.moveFile(path, desc);
            }
            MoveEvent moveEvent = new MoveEvent();
            moveEvent.setPaths(mMoveDatas);
            EventBus.getDefault().post(moveEvent);
        } catch (Exception error) {
            Log.e(TAG, "moveFiles error,:" + error.getMessage());
        } finally {
            hideImportLoading();
            finish();
        }
    }

    /**
     * OK creates an album under the typed name and refreshes the list; Cancel just closes the
     * dialog.
     */
    private void showCreateFileDialog(String titleStr) {
        DialogHelper.Builder build = new DialogHelper.Builder().setTitleContent(titleStr)
                .isShowMessage(false).
                        isShowEditText(true).
                        setOkContent(App.mContext.getString(R.string.dialog_default_positive_text))
                .        setCancelContent(App.mContext.getString(R.string.dialog_default_negative_text));

        AlertDialog dialog = DialogHelper.getInstance()
                .createEditTextDialog(context, build,
                        new DialogHelper.EditDialogCallback() {
                            @Override
                            public void onOkClick(AlertDialog dialog, String folderName) {
                                creatFolderAndUpdateUi(folderName);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancelClick(AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        });

        dialog.show();
        SizeUtil.setDialogSize(dialog, RootConfig.DIALOG_WIDTH, 155);
    }

    /**
     * Creates the vault and original-copy directories when missing, then adds the default album if
     * the vault directory lists no entries.
     */
    private void creatFolders() {
        File encrypFolder = new File(PathUtils.PATH_IMAGE);
        File orgFolder = new File(PathUtils.PATH_ENCODE_ORIGINAL);
        if (!encrypFolder.exists()) {
            encrypFolder.mkdirs();
        }

        if (!orgFolder.exists()) {
            orgFolder.mkdirs();
        }

        File[] files = encrypFolder.listFiles();
        if (files.length == 0) {//没有文件夹，则新建一个
            creatFolder(mDefalutFolder);
        }
    }

    /**
     * Creates the album directory and appends it to mData; if it already exists, nothing is added
     * and a toast says so.
     */
    private void creatFolder(String folderGroupname) {
        File encrypFile = new File(PathUtils.PATH_IMAGE + File.separator + folderGroupname);
        if (!encrypFile.exists()) {
            encrypFile.mkdirs();
            mData.add(createAlbum(encrypFile));
        } else {
            Toast.makeText(context, R.string.already_exist_album, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The album's dir is the absolute path and its name is the text after the last separator, e.g.
     * "/x/vault/Trip" gives "Trip".
     */
    private ImageFolder createAlbum(File file) {
        ImageFolder folder = new ImageFolder();
        String folderName = file.getAbsolutePath();
        folder.setDir(folderName);
        String name = folderName.substring(folderName.lastIndexOf(File.separator) + 1);
        Lg.d("file name =" + name);
        folder.setName(name);
        return folder;
    }

    private void getFlodersFromEncryptTask() {
        LoadDataModel.loadEncryptedFolders(context, false, entityList -> {

            // Cleared first so the list is rebuilt only from what this load returns.
            mData.clear();
            if (entityList == null || entityList.size() == 0) {
                //没有文件夹，则重新建一个；
                File defaultFile = new File(PathUtils.PATH_IMAGE + File.separator + mDefalutFolder);
                // With no albums loaded, the default album is reused if its directory exists,
                // otherwise created.
                if (defaultFile.exists()) {
                    mData.add(createAlbum(defaultFile));
                } else {
                    creatFolder(mDefalutFolder);
                }
            } else {
                mData.addAll(entityList);
                // The source folder is removed so files cannot be moved into the album they came
                // from.
                removeSameFolder();
            }
            mAdapter.setImageFiles(mData);
            // The adapter is attached only after its data is set.
            itRv.setAdapter(mAdapter);
        });
    }

    /**
     * Removes the first album whose dir matches mFolder ignoring case; the break leaves the loop
     * right after the removal, before the iterator advances again.
     */
    private void removeSameFolder() {
        for (ImageFolder folder :
                mData) {
            if (mFolder.equalsIgnoreCase(folder.getDir())) {
                mData.remove(folder);
                break;
            }
        }

    }

    /**
     * Creates the album, then passes the updated mData to the adapter so the new row appears.
     */
    private void creatFolderAndUpdateUi(String groupName) {
        creatFolder(groupName);
        mAdapter.notifyDataSetChanged(mData);
    }


    private void showImportLoading() {
        mLoadingDialog.show();
        SizeUtil.setDialogSize(mLoadingDialog, RootConfig.DIALOG_WIDTH, 155);
    }

    private void hideImportLoading() {
        mLoadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Lg.e(TAG, "onDestroy()");
    }
}
