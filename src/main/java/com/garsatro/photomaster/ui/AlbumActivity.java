/*
 * Shows the encrypted items of one album folder in a three-column grid and lets the user import,
 * restore or delete them. The folder path, title and video flag arrive as intent extras, and
 * loadDatasFromDir refills the shared mDatas list through LoadDataModel and refreshes the adapter.
 * Finished imports and restores, and incoming decode and move events, reload that list. Adding
 * goes through login and quota checks before the album picker opens. Picked items come back as a
 * PickDataEvent that starts an EncryptHelper batch encode. A select mode, entered from the pick
 * icon, gathers checked items in mSelectImages for the bottom-bar restore and delete actions, and
 * clearFlags leaves it.
 */
package com.garsatro.photomaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.utils.AnimatorUtil;
import apache.rio.kluas_base.utils.Lg;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_base.utils.SizeUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.meltenix.imagepicker.adapter.album.AlbumDecoderAdapter;
import com.meltenix.imagepicker.dbHelper.EncryptHelper;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.LocalThumbnailBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.event.DecodeEvent;
import com.meltenix.imagepicker.event.MoveEvent;
import com.meltenix.imagepicker.event.PickDataEvent;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.SpMd5Util;
import com.meltenix.imagepicker.utils.ThumbMd5Util;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.AdRootActivity;
import com.garsatro.photomaster.bean.VipMsg;
import com.garsatro.photomaster.config.RootConfig;
import com.garsatro.photomaster.widget.dialog.DialogHelper;
import com.garsatro.photomaster.widget.dialog.NotifyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumActivity extends AdRootActivity {
    private static final String TAG = AlbumActivity.class.getSimpleName();
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.it_rv_album)
    RecyclerView itRvAlbum;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.it_tv_dir)
    TextView itTvDir;
    @BindView(R.id.as_iv_bask)
    ImageView asIvBask;
    @BindView(R.id.it_restore_lyt)
    LinearLayout itRestoreLyt;
    @BindView(R.id.it_delete_lyt)
    LinearLayout itDeleteLyt;
    @BindView(R.id.bottom_bar)
    LinearLayout bottomBar;
    @BindView(R.id.empty_root)
    LinearLayout emptyRoot;
    @BindView(R.id.iv_pick)
    ImageView ivPick;
    @BindView(R.id.rl_bottom_bar)
    RelativeLayout rlBottomBar;
    @BindView(R.id.status_bar)
    FrameLayout statusBar;
    /**
     * Backing list shared with the adapter: loadDatasFromDir clears and refills this same instance
     * instead of replacing it, so holders of the reference see each reload.
     */
    private ArrayList<ThumbnailBean> mDatas;
    /**
     * Items handed back by the picker that wait to be encrypted into mFolder; replaced on every
     * PickDataEvent.
     */
    private ArrayList<ThumbnailBean> mSelectedPics;
    /**
     * Absolute path of the encrypted album directory; encrypted copies are stored in it as files
     * named by the MD5 of the original path.
     */
    private String mFolder;
    private String mName;
    private boolean isVideo;
    private AlbumDecoderAdapter mAdapter;
    private Context context;
    private AlertDialog mLoadingDialog;
    private AlertDialog mExportDialog;
    /**
     * Per-item results of the current encode batch; reset in encodeDatas and passed to
     * mListListener when the last item reports.
     */
    List<EncryptBean> successList = new ArrayList<>();
    List<EncryptBean> errorList = new ArrayList<>();
    List<String> decodeErrors = new ArrayList<>();
    private List<EncryptBean> mEncodeList = new ArrayList<>();
    /**
     * Number of encode callbacks received so far in the batch; the callbacks compare it with
     * mSelectedSize - 1 before incrementing it.
     */
    private int encodeCount = 0;
    private int mSelectedSize = 0;
    /**
     * Restore batch built by restorePickedImage: only items whose original file is gone and must
     * be decoded back.
     */
    ArrayList<EncryptBean> beans = new ArrayList<>();
    /**
     * Items the user has checked in select mode; the source for restore and delete.
     */
    private ArrayList<ThumbnailBean> mSelectImages = new ArrayList<>();
    private int decodeCount = 0;
    private boolean mSelectMode = false;
    private boolean mSelectAllMode = false;

    @Override
    protected void bindButterKnife() {
        ButterKnife.bind(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void initAdView() {

    }

    @Override
    protected void initView(Bundle inState) {
        // The dialogs and the EventBus registration are set up here, and onDestroy unregisters, so
        // subscriber methods only fire while the activity exists.
        super.initView(inState);
        setImmersionBar();
        initView();
        mLoadingDialog = DialogHelper.getInstance().createLoadingDialog(this, getResources().getString(R.string.import_resource), false);
        mExportDialog = DialogHelper.getInstance().createLoadingDialog(this, getResources().getString(R.string.export_resource), false);
        EventBus.getDefault().register(this);
    }

    private void initView() {
        this.context = this;
        mDatas = new ArrayList<>();
        mSelectedPics = new ArrayList<>();
        // A fresh, initially empty list is bound here so the grid has an adapter before initData
        // loads the folder.
        itRvAlbum.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new AlbumDecoderAdapter(this);
        mAdapter.setData(mDatas);
        itRvAlbum.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent!=null){
            mFolder = intent.getStringExtra("select_folder");
            mName = intent.getStringExtra("select_name");
            isVideo =  intent.getBooleanExtra("select_video",false);
        }
        // Without a name the method returns before any loading, so the grid stays empty and the
        // empty-state hint text is never set.
        if (TextUtils.isEmpty(mName)) {
            return;
        }
        itTvDir.setText(mName);
        Lg.d(TAG, "name =" + mName);
        Lg.d(TAG, "folder =" + mFolder);
        loadDatasFromDir(mFolder);
        mAdapter.refresh(mDatas);
        mAdapter.setVideo(isVideo);
        itRvAlbum.setAdapter(mAdapter);
        // The empty-state hint differs only in wording for video and photo albums.
        tvName.setText(isVideo ? "无内容点击右上角\n添加视频到本相册吧" : "无内容点击右上角\n添加照片到本相册吧");
    }

    @Override
    protected void initListener() {
        // In select mode a tap toggles the item's check; otherwise it opens the preview at that
        // position over the whole mDatas list and the current folder.
        mAdapter.setOnItemClickListener((holder, position) -> {
            if (mSelectMode) {
                selectItem(position, holder);
            } else {
                AlbumPreviewActivity.start(context, mDatas, position, 1, mFolder);
            }
        });
    }

    @OnClick(R.id.as_iv_bask)
    public void onAsIvBaskClicked() {
        // In select mode the back icon only leaves selection instead of closing the screen,
        // matching onBackPressed.
        if (mSelectMode) {
            clearFlags();
        } else {
            finish();
        }
    }

    @OnClick(R.id.iv_add)
    public void onIvAddClicked() {
        addImageFunc();
    }

    @OnClick(R.id.iv_pick)
    public void onIvPickClicked() {
        goPickMode();
    }

    private void goPickMode() {
        // The first tap enters select mode and slides the bottom bar in; any later tap while in
        // select mode toggles select-all.
        if (!mSelectMode) {
            mSelectMode = true;
            mAdapter.setSelectMode(true);
            showBottomBar();
        } else {
            goPickAllMode();
        }
    }

    private void goPickAllMode() {
        // Select-all marks every adapter item checked and copies the adapter's data into
        // mSelectImages; the second branch empties the selection and unchecks all but stays in
        // select mode.
        if (!mSelectAllMode) {
            mSelectAllMode = true;
            mAdapter.setCheckedStatus(true);
            mAdapter.notifyDataSetChanged();
            selectAll();
            ivPick.setImageResource(R.mipmap.icon_choose_all);
        } else {
            mSelectAllMode = false;
            mSelectImages.clear();
            mAdapter.setCheckedStatus(false);
            mAdapter.notifyDataSetChanged();
            ivPick.setImageResource(R.mipmap.icon_choose);
        }
    }

    @OnClick(R.id.it_delete_lyt)
    public void onItDeleteLytClicked() {
        if (isCheckEmpty()) {
            ToastUtils.showShort("当前选择为空，请重新选择");
        } else {
            showDeleteDialog(getResources().getString(R.string.delete_notify));
        }
    }

    @OnClick(R.id.it_restore_lyt)
    public void onItRestoreLytClicked() {
        if (isCheckEmpty()) {
            ToastUtils.showShort("当前选择为空，请重新选择");
        } else {
            restorePickedImage();
        }
    }

    private boolean isCheckEmpty() {
        return mSelectImages == null || mSelectImages.size() == 0;
    }

    private void addImageFunc() {
        // Gate order: a logged-out user gets the login dialog; a non-VIP with an encode count of 5
        // or more gets the VIP dialog, e.g. a count of 4 still passes and 5 is blocked; everyone
        // else reaches the encode notice.
        if (!SPUtils.isLogin()) {
            showLoginDialog();
            return;
        }
        if (!SPUtils.isVip()) {
            if (SPUtils.getEncodeNum() >= 5) {
                showVipDialog();
                return;
            }
        }
        showEncodeDialog(getResources().getString(R.string.export_notify));
    }

    private void setCheckedStatus(boolean checkedStatus) {
        for (ThumbnailBean bean : mDatas) {
            bean.setChecked(checkedStatus);
        }
    }

    private void shouldShowPick(boolean isShow) {
        ivPick.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void hideOrShowAddImage(boolean isHide) {
        // Passing true makes the add icon visible and false hides it; hideBottomBar passes true
        // and showBottomBar passes false.
        ivAdd.setVisibility(isHide ? View.VISIBLE : View.GONE);
    }

    private void loadDatasFromDir(String path) {
        // The callback clears and refills mDatas, shows the empty view and hides the pick icon
        // when nothing is loaded (including a null folder result), then refreshes the adapter.
        LoadDataModel.loadEncryptedDir(context, localFolder -> {
            mDatas.clear();
            if (localFolder != null) {
                mDatas.addAll(localFolder.getData());
            }
            if (mDatas.size() == 0) {
                emptyRoot.setVisibility(View.VISIBLE);
                shouldShowPick(false);
            } else {
                emptyRoot.setVisibility(View.GONE);
                shouldShowPick(true);
            }
            mAdapter.refresh(mDatas);
        }, path);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPickedData(PickDataEvent pickDataEvent) {
        if (pickDataEvent == null) {
            return;
        }
        List<ThumbnailBean> list = pickDataEvent.getThumbnailBeanList();
        // Null or empty picker results are ignored, so an empty pick leaves mSelectedPics from the
        // previous import untouched.
        if (list == null || list.size() == 0) {
            return;
        }
        mSelectedPics.clear();
        mSelectedPics.addAll(list);
        encryptImagesAndLoad();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDecodeEvent(DecodeEvent event) {
        if (event == null) {
            return;
        }
        if (!event.isNeedRefresh()) {
            return;
        }
        List<ThumbnailBean> list = event.getThumbnailBeanList();
        // Items are dropped from the in-memory list first, then the folder is reloaded from disk.
        for (ThumbnailBean bean : list) {
            mDatas.remove(bean);
        }
        loadDatasFromDir(mFolder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMoveEvent(MoveEvent event) {
        loadDatasFromDir(mFolder);
    }

    private void encryptImagesAndLoad() {
        if (mSelectedPics == null || mSelectedPics.size() == 0) {
            return;
        }
        // Each picked item gets a temp path named by the MD5 of its original path inside
        // PATH_DECODE_TEMP; an item whose MD5 is empty keeps its previous temp path but is still
        // passed on for encoding.
        for (ThumbnailBean bean : mSelectedPics) {
            bean.setSourceType(1);
            String md5 = MD5Utils.encode(bean.getPath());
            if (TextUtils.isEmpty(md5)) {
                continue;
            }
            bean.setTempPath(new File(PathUtils.PATH_DECODE_TEMP, md5).getAbsolutePath());
        }
        // Without a target folder nothing is encoded, though the temp paths above have already
        // been set on the beans.
        if (TextUtils.isEmpty(mFolder)) {
            return;
        }
        encodeDatas(mSelectedPics);
    }

    private void encodeDatas(List<ThumbnailBean> list) {
        mEncodeList.clear();
        successList.clear();
        errorList.clear();
        encodeCount = 0;
        // mSelectedSize is taken from the incoming list, while the callbacks are given one
        // EncryptBean per converted entry, so the completion count works only if the two sizes
        // match.
        mSelectedSize = list.size();
        EncryptHelper helper = EncryptHelper.getInstance();
        if (list != null && list.size() > 0) {
            List<LocalThumbnailBean> mList = helper.changeThumbnailList2LocalThumbnaiList(list);

            for (LocalThumbnailBean bean : mList) {
                // Each item's local metadata is saved under the MD5 of its path; restore and
                // delete later clear the same key by storing null.
                SpMd5Util.setObjectToShare(this, MD5Utils.encode(bean.getPath()), bean);
                // The encrypt request carries the file size in bytes, the item date, the original
                // path and the album folder as destination.
                mEncodeList.add(new EncryptBean(new File(bean.getPath()).length(), bean.getDate(), bean.getPath(), mFolder));
            }
        }
        // Two listeners are handed over: encodeListener counts per-item results and, on the last
        // one, calls mListListener itself to close the batch.
        helper.encodeList(mEncodeList, mListListener, encodeListener);
    }

    private Listeners.EncodeListListener mListListener = new Listeners.EncodeListListener() {
        @Override
        public void onStart() {
            // runOnUiThread runs the dialog and list work on the main thread whichever thread the
            // helper reports from.
            AlbumActivity.this.runOnUiThread(() -> {
                Log.d(TAG, "onStart");
                showImportLoading();
            });
        }

        @Override
        public void onSuccess(List<EncryptBean> sucList, List<EncryptBean> errList) {
            AlbumActivity.this.runOnUiThread(() -> {
                Log.d(TAG, "onSuccess");
                hideImportLoading();
                loadDatasFromDir(mFolder);
                // Clears the delete/restore selection, not mSelectedPics, which keeps the last
                // import until the next pick replaces it.
                mSelectImages.clear();
            });
        }

        @Override
        public void onFailed(List<EncryptBean> sucList, List<EncryptBean> errList) {
            AlbumActivity.this.runOnUiThread(() -> {
                Log.e(TAG, "onFailed");
                hideImportLoading();
                // Reloads only if at least one item encoded: with 3 selected and 1 error, 1 < 3 so
                // the grid reloads; with 3 errors nothing changed on disk and the reload is
                // skipped.
                if (errList.size() < mSelectedSize) {
                    loadDatasFromDir(mFolder);
                }
                for (EncryptBean bean : errList) {
                    Log.e(TAG, "encode failed :" + bean.getOriginalPath());
                }
            });
        }
    };

    private void showImportLoading() {
        mLoadingDialog.show();
    }

    private void hideImportLoading() {
        mLoadingDialog.dismiss();
    }

    private void showExportLoading() {
        mExportDialog.show();
    }

    private void hideExportLoading() {
        mExportDialog.dismiss();
    }

    private void showDeleteDialog() {
        if ((boolean) SPUtils.get(mContext, "dialog_delete", false)) {
            deletePickedImage();
        }
        AtomicBoolean rememberChoice = new AtomicBoolean(false);
        new NotifyDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete_notify))
                .setButton("我知道了", (View v) -> {
                    deletePickedImage();
                    SPUtils.put(context, "dialog_delete", rememberChoice.get());

                }).setCheckedChanged((CompoundButton buttonView, boolean isChecked) -> {
            rememberChoice.set(isChecked);
        }).create().show();
    }

    private void showDeleteDialog(String s) {
        // If the user earlier ticked the remember box and confirmed, deletion runs immediately
        // without asking.
        if ((boolean) SPUtils.get(mContext, "dialog_delete", false)) {
            deletePickedImage();
            return;
        }
        AlertDialog dialog = DialogHelper.getInstance().createDeleteFileDialog(this, s, new DialogHelper.DeleteFileCallback() {
            @Override
            public void onOk(AlertDialog dialog, boolean isCheck) {
                deletePickedImage();
                // The checkbox state is stored on both confirm and cancel, so ticking it and
                // cancelling still suppresses the dialog next time.
                SPUtils.put(context, "dialog_delete", isCheck);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog, boolean isCheck) {
                SPUtils.put(context, "dialog_delete", isCheck);
                dialog.dismiss();
            }
        });
        dialog.show();
        int width = RootConfig.DIALOG_WIDTH;
        int height = 360;
        SizeUtil.setDialogSize(dialog, width, height);
    }

    private void showLoginDialog() {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle("温馨提示");
        builder.setMessage(getResources().getString(R.string.enter_open_login));
        builder.setShowMessage(true);
        builder.setOkText("立即登录");
        AlertDialog dialog = DialogHelper.getInstance().createNotifyDialog(mContext, builder, new DialogHelper.NotifyCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                // readyGoThenKill opens the login screen and closes this one, so the album is
                // reopened after login rather than resumed.
                readyGoThenKill(LoginActivity.class);
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        int width = RootConfig.DIALOG_WIDTH;
        int height = 230;
        SizeUtil.setDialogSize(dialog, width, height);
    }

    private void showVipDialog() {
        AlertDialog dialog = DialogHelper.getInstance().createIconDialog(mContext, "非会员仅限加密五个资源，开通会员无限上传～", new DialogHelper.IconCallback() {
            @Override
            public void onOk(AlertDialog dialog) {
                // Posting VipMsg and finishing hands the membership flow to whichever subscriber
                // handles that event.
                EventBus.getDefault().post(new VipMsg());
                finish();
                dialog.dismiss();
            }

            @Override
            public void onCancle(AlertDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
        int width = RootConfig.DIALOG_WIDTH;
        SizeUtil.setDialogSize(dialog, width);
    }

    private void showExportDialog() {
        if ((boolean) SPUtils.get(mContext, "dialog_export", false)) {
            RootConfig.goAlbum(this, isVideo);
            return;
        }
        AtomicBoolean rememberChoice = new AtomicBoolean(false);
        new NotifyDialog.Builder(this)
                .setTitle(getResources().getString(R.string.export_notify))
                .setButton("我知道了", (View v) -> {
                    RootConfig.goAlbum(this, isVideo);
                    SPUtils.put(context, "dialog_export", rememberChoice.get());

                }).setCheckedChanged((CompoundButton buttonView, boolean isChecked) -> {
            rememberChoice.set(isChecked);
        }).create().show();
    }

    private void showEncodeDialog(String message) {
        // A stored "dialog_export" flag skips the notice and goes straight to the system album
        // picker; the picked items then come back through getPickedData.
        if ((boolean) SPUtils.get(mContext, "dialog_export", false)) {
            RootConfig.goAlbum(this, isVideo);
            return;
        }
        AlertDialog dialog = DialogHelper.getInstance().createEncodeDialog(this, message, (AlertDialog dialog1, boolean isCheck1) -> {
            Log.d(TAG, " checked = " + isCheck1);
            RootConfig.goAlbum(AlbumActivity.this, isVideo);
            // Saves the checkbox so a ticked box makes later imports skip this notice.
            SPUtils.put(context, "dialog_export", isCheck1);
            dialog1.dismiss();

        });
        dialog.show();
        int width = RootConfig.DIALOG_WIDTH;
        int height = 360;
        SizeUtil.setDialogSize(dialog, width, height);
    }

    private void movePickedImage() {
        if (mSelectImages.size() == 0) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        for (ThumbnailBean bean : mSelectImages) {
            String md5 = MD5Utils.encode(bean.getPath());
            if (TextUtils.isEmpty(md5)) {
                return;
            }
            String movePath = (mFolder + File.separator + md5);
            Log.e(TAG, "moved file path :" + movePath);
            list.add(movePath);
        }
        clearFlags();
        ChangeFolderActivity.start(context, list, mFolder);
    }

    private void restorePickedImage() {
        // beans, decodeCount and decodeErrors are reset before each restore, because the decode
        // callbacks finish the batch by comparing the first two and report the third.
        mSelectMode = false;
        beans.clear();
        decodeCount = 0;
        decodeErrors.clear();
        if (mSelectImages.size() == 0) {
            return;
        }
        for (ThumbnailBean bean : mSelectImages) {
            String md5 = MD5Utils.encode(bean.getPath());
            if (TextUtils.isEmpty(md5)) {
                return;
            }
            // Each selected item maps to two encrypted locations named by the MD5 of its original
            // path: one under PATH_ENCODE_ORIGINAL and one inside the album folder.
            String target = (PathUtils.PATH_ENCODE_ORIGINAL + File.separator + md5);
            String path = (mFolder + File.separator + md5);
            // original file still present: only drop the encrypted copies
            if (FileUtils.isExist(bean.getPath())) {
                FileUtils.deleteFileIfExits(bean.getTempPath());
                FileUtils.deleteFileIfExits(target);
                FileUtils.deleteFileIfExits(path);
                SpMd5Util.setObjectToShare(App.mContext, MD5Utils.encode(bean.getPath()), null);
                checkisThumbnail(mFolder, md5);
                continue;
            }
            // Only items whose original is gone are queued to be decoded back from the temp and
            // encrypted files to the original path.
            EncryptBean encryptBean = new EncryptBean(bean.getTempPath(), target, bean.getPath(), bean.getDate(), path);
            beans.add(encryptBean);
        }
        // When every selected item was handled by deletion alone, no decode runs, so selection is
        // cleared and the folder reloaded here instead of in decodeListListener.
        if (beans.size() > 0) {
            EncryptHelper.getInstance().decodeList(beans, decodeListListener, decodeListener);
        } else {
            clearFlags();
            loadDatasFromDir(mFolder);
        }
    }


    private void deletePickedImage() {
        mSelectMode = false;
        if (mSelectImages.size() == 0) {
            return;
        }
        // Each item loses its encrypted original, its temp copy and its folder copy; the saved
        // metadata is cleared and the per-user encode count drops by one, which frees quota
        // checked in addImageFunc.
        for (ThumbnailBean bean : mSelectImages) {
            String md5 = MD5Utils.encode(bean.getPath());
            if (TextUtils.isEmpty(md5)) {
                return;
            }
            String target = (PathUtils.PATH_ENCODE_ORIGINAL + File.separator + md5);
            String path = (mFolder + File.separator + md5);
            FileUtils.deleteFileIfExits(target);
            FileUtils.deleteFileIfExits(bean.getTempPath());
            FileUtils.deleteFileIfExits(path);
            SpMd5Util.setObjectToShare(App.mContext, md5, null);
            checkisThumbnail(mFolder, md5);
            SPUtils.subEncodeNum();
            // The grid data is edited in place rather than reloaded from disk, and the empty view
            // below is toggled from the result.
            mDatas.remove(bean);
        }
        if (mDatas.size() == 0) {
            emptyRoot.setVisibility(View.VISIBLE);
        } else {
            emptyRoot.setVisibility(View.GONE);
        }
        clearFlags();
        Toast.makeText(this, R.string.delete_resource, Toast.LENGTH_SHORT).show();
    }

    private void checkisThumbnail(String folderPath, String newPath) {
        // Looks up a cover thumbnail saved under the MD5 of the folder path and clears it if one
        // exists; the second argument is not read.
        String newThumbnailPath = ThumbMd5Util.getThumb(MD5Utils.encode(folderPath), "");
        if (!TextUtils.isEmpty(newThumbnailPath)) {
            ThumbMd5Util.clearThumb(MD5Utils.encode(folderPath));
        }
    }

    private Listeners.DecodeListListener decodeListListener = new Listeners.DecodeListListener() {
        @Override
        public void onStart() {
            AlbumActivity.this.runOnUiThread(() -> {
                Lg.d(TAG, "DecodeList:onStart");
                showExportLoading();
            });
        }

        @Override
        public void onSuccess() {
            AlbumActivity.this.runOnUiThread(() -> {
                Lg.d(TAG, "DecodeList:onSuccess");
                hideExportLoading();
                clearFlags();
                loadDatasFromDir(mFolder);
            });
        }

        @Override
        public void onFailed(List<String> paths) {
            AlbumActivity.this.runOnUiThread(() -> {
                Lg.d(TAG, "DecodeList:onFailed");
                hideExportLoading();
                clearFlags();
                // As with encoding, the folder is reloaded only when fewer paths failed than were
                // queued, i.e. at least one item was restored.
                if (paths.size() < beans.size()) {
                    loadDatasFromDir(mFolder);
                }
                for (String path : paths) {
                    Lg.e(TAG, "export failed ,path :" + path);
                }
            });

        }
    };

    private void selectAll() {
        mSelectImages.clear();
        // Selection is copied from the adapter's current data, not from mDatas.
        mSelectImages.addAll(mAdapter.getData());
    }

    private void selectItem(int pos, AlbumDecoderAdapter.ImageViewHolder holder) {
        ArrayList<ThumbnailBean> datas = mAdapter.getData();
        Log.e(TAG, "size :" + datas.size() + ", pos :" + pos);
        ThumbnailBean bean = datas.get(pos);
        if (bean != null) {
            holder.setVisible(true);
            // The bean's checked flag is flipped and the item is added to or removed from
            // mSelectImages to match, keeping both in step.
            boolean checked = !bean.isChecked();
            Lg.e(TAG, "isChecked: " + checked);
            bean.setChecked(checked);

            if (bean.isChecked()) {
                mSelectImages.add(bean);
                holder.setItemSelect(true);
            } else {
                mSelectImages.remove(bean);
                holder.setItemSelect(false);
            }
        }
        // The pick icon shows the all-selected state exactly when the selection size equals the
        // number of loaded items, e.g. 4 of 4 checked.
        if (mSelectImages.size() == mDatas.size()) {
            ivPick.setImageResource(R.mipmap.icon_choose_all);
        } else {
            ivPick.setImageResource(R.mipmap.icon_choose);
        }
    }

    private Listeners.DecodeListener decodeListener = new Listeners.DecodeListener() {
        @Override
        public void onDecodeStart() {
            Lg.d(TAG, "onDecodeStart");
        }

        @Override
        public void onDecodeSuccess(EncryptBean bean) {
            // The count is compared before it is incremented, so the callback for the last bean
            // closes the batch: with 2 beans, the first arrives at 0 and the second at 1, which
            // equals 2 - 1.
            Lg.d(TAG, "onEncodeSuccess decodeCount =" + decodeCount + " ,size =" + beans.size());
            String md5 = MD5Utils.encode(bean.getOriginalPath());
            // A restored item is no longer encrypted, so its metadata is cleared and the encode
            // count is decremented, mirroring the delete path.
            SpMd5Util.setObjectToShare(App.mContext, md5, null);
            SPUtils.subEncodeNum();
            if (decodeCount == beans.size() - 1) {
                if (decodeErrors.size() == 0) {
                    Lg.d(TAG, "onEncodeSuccess 1,errorList is empty!");
                    decodeListListener.onSuccess();
                    Lg.d(TAG, "onEncodeSuccess 2,errorList is empty!");
                } else {
                    Lg.d(TAG, "onEncodeSuccess,onFailed 1!");
                    decodeListListener.onFailed(decodeErrors);
                    Lg.d(TAG, "onEncodeSuccess,onFailed 2!");
                }
            }
            decodeCount++;
            Lg.d(TAG, "onDecodeSuccess");
        }

        @Override
        public void onDecodeFailed(String path) {
            decodeErrors.add(path);
            if (decodeCount == beans.size() - 1) {
                if (decodeErrors.size() > 0) {
                    decodeListListener.onFailed(decodeErrors);
                }
            }
            decodeCount++;
            Lg.d(TAG, "onDecodeFailed");
        }
    };

    @Override
    public void onBackPressed() {
        if (mSelectMode) {
            clearFlags();
        } else {
            super.onBackPressed();
        }
    }

    private Listeners.EncodeListener encodeListener = new Listeners.EncodeListener() {
        @Override
        public void onEncodeStart() {
            Log.d(TAG, "onEncodeStart");
        }

        @Override
        public void onEncodeSuccess(EncryptBean src) {
            Log.d(TAG, "onEncodeSuccess");
            successList.add(src);
            // Each successful import adds to the stored encode count that limits non-VIP users to
            // 5 items.
            SPUtils.addEncodeNum();
            // Same counting as decoding: with 3 selected, the callback that arrives at count 2
            // reports success if no error was recorded, otherwise failure with both lists.
            if (encodeCount == mSelectedSize - 1) {
                if (errorList.size() == 0) {
                    Lg.d(TAG, "onEncodeSuccess 1,errorList is empty!");
                    mListListener.onSuccess(successList, errorList);
                    Lg.d(TAG, "onEncodeSuccess 2,errorList is empty!");
                } else {
                    Lg.d(TAG, "onEncodeSuccess,onFailed 1!");
                    mListListener.onFailed(successList, errorList);
                    Lg.d(TAG, "onEncodeSuccess,onFailed 2!");
                }
            }
            encodeCount++;

        }

        @Override
        public void onEncodeFailed(String s, EncryptBean bean) {
            Log.e(TAG, "onEncodeFailed :" + s + ", src =" + bean.getOriginalPath());
            errorList.add(bean);
            // A failure on the last item closes the batch as failed; earlier failures only
            // accumulate in errorList until the last callback arrives.
            if (encodeCount == mSelectedSize - 1) {
                if (errorList.size() > 0) {
                    mListListener.onFailed(successList, errorList);
                }
            }
            encodeCount++;
        }
    };

    private void clearFlags() {
        // Resets selection state, unchecks all items in the adapter and restores the add icon and
        // pick icon before sliding the bottom bar out.
        mSelectMode = false;
        mSelectAllMode = false;
        mSelectImages.clear();
        mAdapter.setCheckedStatus(false);
        mAdapter.setSelectMode(false);
        ivPick.setImageResource(R.mipmap.icon_choose);
        hideBottomBar();
    }

    private void clearThumbnailCheckable() {
        for (ThumbnailBean bean : mDatas) {
            bean.setChecked(false);
        }
    }

    private boolean isBottombarShow = false;

    private void hideBottomBar() {
        hideOrShowAddImage(true);
        // The isBottombarShow flag keeps the 84dp slide animation from running twice in the same
        // direction.
        if (isBottombarShow) {
            AnimatorUtil.hide(bottomBar, AnimatorUtil.dip2px(context, 84));
            isBottombarShow = false;
        }
    }

    private void showBottomBar() {
        hideOrShowAddImage(false);
        if (!isBottombarShow) {
            AnimatorUtil.show(bottomBar, AnimatorUtil.dip2px(context, 84));
            isBottombarShow = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in initView so EventBus keeps no reference to
        // a destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Lg.e(TAG, "onDestroy()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


}
