/*
 * Shows the items of one vault album in a swipeable pager and lets the user delete or restore the
 * item on screen. start packs the list, the starting index, a source type and the album folder
 * into the intent. initView builds the two dialogs, and initData reads the extras, fills the pager
 * and sets the title. mPosition tracks the current page, and each action reads the item at that
 * index. Delete and restore both remove the stored copies named by the encoded path, lower the
 * encrypted count, post a DecodeEvent for the item and its index, and close the screen. Restore
 * either cleans up at once or first hands the item to a pooled background decode task.
 */
package com.garsatro.photomaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import apache.rio.kluas_base.base.App;
import apache.rio.kluas_base.utils.Lg;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.dbHelper.threadpools.DecodeSingleTask;
import com.meltenix.imagepicker.dbHelper.threadpools.ThreadPoolMgr;
import com.meltenix.imagepicker.event.DecodeEvent;
import com.meltenix.imagepicker.utils.FileUtils;
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.SpMd5Util;
import com.meltenix.imagepicker.utils.ThumbMd5Util;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.adapter.PreviewFragmentPagerAdapter;
import com.garsatro.photomaster.base.RootNoPermissionActivity;
import com.garsatro.photomaster.listener.PreviewView;
import com.garsatro.photomaster.ui.fragment.PreviewFragment;
import com.garsatro.photomaster.widget.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AlbumPreviewActivity extends RootNoPermissionActivity implements PreviewView, ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = AlbumPreviewActivity.class.getSimpleName();
    /**
     * Intent extra keys shared by start and initData; the folder travels under the literal key
     * "select_folder" instead.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String EXTRA_POSITION = "EXTRA_POSITION";
    private static final String EXTRA_SOURCE_TYPE = "EXTRA_SOURCE_TYPE";
    private ViewPager mViewPager;
    //页面标题
    private TextView mTvName;
    private ImageView mIvBack;
    private LinearLayout mLytDelete, mLytRestore;
    //图片路径
    private ArrayList<ThumbnailBean> mThumbnailBeanList = new ArrayList<>();
    //当前页面位置
    private int mPosition = 0;
    /**
     * Values callers pass as sourceType to start.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_ENCODE = 2;
    private int mSourceType = TYPE_ENCODE;

    /**
     * Both dialogs are built once in initView and only shown or dismissed afterward.
     */
    private AlertDialog mLoadingDialog;
    private AlertDialog mDeleteDialog;
    private Context context;
    private PreviewFragmentPagerAdapter mPagerAdapter;
    /**
     * Album folder from the intent; an item's copy inside it is at mFolder plus a separator plus
     * its encoded name.
     */
    private String mFolder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_priview;
    }

    @Override
    protected void bindButterKnife() {
    }

    // 跳转本页面的方法；
    public static void start(Context context, ArrayList<ThumbnailBean> thumnailDataList, int position,
                             int sourceType, String folder) {

        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        // putParcelableArrayListExtra requires ThumbnailBean to be Parcelable, and the list
        // arrives in initData as a copy rebuilt from the intent.
        intent.putParcelableArrayListExtra(EXTRA_DATA, thumnailDataList);
        intent.putExtra("select_folder", folder);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        context.startActivity(intent);
    }

    //初始化控件
    @Override
    protected void initView(Bundle savedInstanceState) {
        setImmersionBar();
        context = this;
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvName = (TextView) findViewById(R.id.tv_pic_name);

        mIvBack.setOnClickListener(this);
        //deleteLyt
        mLytDelete = findViewById(R.id.it_delete_lyt);
        mLytDelete.setOnClickListener(this);
        //restoreLyt
        mLytRestore = findViewById(R.id.it_restore_lyt);
        mLytRestore.setOnClickListener(this);

        mLoadingDialog = DialogHelper.getInstance().createLoadingDialog(this,
                getString(R.string.export_resource), false);

        // On confirm, the current item loses three files, each named by its encoded path: the copy
        // under PATH_ENCODE_ORIGINAL, its temp file, and the copy in the album folder.
        mDeleteDialog = DialogHelper.getInstance()
                .createMessageDialog(this, getString(R.string.tips_dialog_delete_resource),
                        (dialog, which) -> {
                            // mPosition is read when the user confirms, so the item deleted is the
                            // page shown at that moment.
                            ThumbnailBean thumbnailBean = mThumbnailBeanList.get(mPosition);
                            String withoutPrifix = MD5Utils.encode(thumbnailBean.getPath());//delete file
                            String folderPath = mFolder + File.separator + withoutPrifix;
                            FileUtils.deleteFileIfExits(PathUtils.PATH_ENCODE_ORIGINAL
                                    + File.separator + withoutPrifix);
                            FileUtils.deleteFileIfExits(thumbnailBean.getTempPath());
                            FileUtils.deleteFileIfExits(folderPath);
                            // Clears the shared-preference entry stored under the encoded name.
                            SpMd5Util.setObjectToShare(App.mContext,
                                    withoutPrifix, null);//把所选择的值设置空

                            //清除文件夹的缩略图记录；
                            checkisThumbnail(mFolder, withoutPrifix);

                            //减少加密文件的个数；
                            SPUtils.subEncodeNum();
                            // Copied into a final local so the delayed task reports the index as
                            // it was at deletion time, even if mPosition changes during the wait.
                            final int deletedPosition = mPosition;
                            // Waits 500 ms on this thread's looper before the toast, the event,
                            // closing the dialog and finishing.
                            new Handler().postDelayed(() -> {
                                //刷新显示的图片
                                ToastUtils.showShort(getString(R.string.delete_finish));

                                postRemovedEvent(thumbnailBean, deletedPosition);

                                hideDeleteDialog();
                                finish();
                            }, 500);
                        });

    }

    // 初始化数据
    @Override
    protected void initData() {
        Intent intent = getIntent();
        // getParcelableArrayListExtra returns null when the extra is absent, and addAll(null)
        // throws, so every launch must go through start with a list.
        mThumbnailBeanList.addAll(intent.getParcelableArrayListExtra(EXTRA_DATA));
        mPosition = intent.getIntExtra(EXTRA_POSITION, 0);
        mFolder = intent.getStringExtra("select_folder");

        //图片预览需要的ViewPager
        mViewPager = (ViewPager) findViewById(R.id.preview_view_pager);
        mPagerAdapter = new PreviewFragmentPagerAdapter(getSupportFragmentManager(), mThumbnailBeanList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(mPosition);

        // Called directly so the title matches the starting page as soon as the screen opens.
        initTitle();
    }

    /**
     * Shows the text after the last slash, e.g. "/a/b/c.jpg" shows "c.jpg"; an empty path, one
     * with no slash or one ending in a slash leaves the title unchanged.
     */
    private void initTitle() {
        String path = mThumbnailBeanList.get(mPosition).getPath();
        Lg.d(TAG, "initTitle,path :" + path);
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if (index != -1 && index != (path.length() - 1)) {
                String substring = path.substring(index + 1);
                mTvName.setText(substring);
            }
        }
    }

    //初始化绑定
    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.it_delete_lyt:
                showDeleteDialog();
                break;
            case R.id.it_restore_lyt:
                // Restore acts on whichever page is selected at click time.
                restoreResource(mThumbnailBeanList.get(mPosition));
                break;
        }
    }

    /**
     * Passes the item's copy in the album folder to ChangeFolderActivity and closes this screen;
     * an empty encoded name stops it before anything happens.
     */
    private void moveResource(ThumbnailBean bean) {
        String withoutPrifix = MD5Utils.encode(bean.getPath());

        if (TextUtils.isEmpty(withoutPrifix)) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(mFolder + File.separator + withoutPrifix);
        ChangeFolderActivity.start(context, paths, mFolder);
        finish();
    }

    /**
     * If the original path still exists on disk, only the vault copies are removed and no decoding
     * is needed; otherwise an EncryptBean is built and decoded in the background first.
     */
    private void restoreResource(ThumbnailBean bean) {
        String withoutPrifix = MD5Utils.encode(bean.getPath());
        if (TextUtils.isEmpty(withoutPrifix)) {
            return;
        }
        //原始文件路径
        String orgpath = PathUtils.PATH_ENCODE_ORIGINAL + File.separator + withoutPrifix;

        //加密的文件夹路径
        String folderPath = mFolder + File.separator + withoutPrifix;
        //A.如果磁盘存在该文件，则不需要解解密
        if (FileUtils.isExist(bean.getPath())) {
            //清除文件，同事删除原始文件，临时文件
            FileUtils.deleteFileIfExits(bean.getTempPath());
            FileUtils.deleteFileIfExits(orgpath);
            FileUtils.deleteFileIfExits(folderPath);
            //清除共享目录的文件
            SpMd5Util.setObjectToShare(App.mContext,
                    MD5Utils.encode(bean.getPath()), null);
            // Lowers the encrypted count by one, the same as the delete path.
            SPUtils.subEncodeNum();

            // The event carries the bean and its page index so subscribers can drop it from their
            // own lists.
            postRemovedEvent(bean, mPosition);
            finish();
        } else {//B.如果磁盘不存在，则需要解密
            // Argument order is temp path, encoded copy, original path, date, album file.
            EncryptBean encryptBean = new EncryptBean(bean.getTempPath(), orgpath,
                    bean.getPath(), bean.getDate(), folderPath);

            //执行解密操作；
            doDecode(encryptBean, new Listeners.DecodeListener() {
                @Override
                public void onDecodeStart() {
                    // Each callback posts its work to the UI thread with runOnUiThread before
                    // touching dialogs or finishing.
                    runOnUiThread(() -> {
                        showLoading();
                        Lg.d(TAG, "export onDecodeStart ");
                    });
                }

                @Override
                public void onDecodeSuccess(EncryptBean encryptBean) {

                    runOnUiThread(() -> {
                        hideLoading();
                        // Success repeats the bookkeeping of the direct branch; mPosition is read
                        // when this runnable runs.
                        SPUtils.subEncodeNum();
                        SpMd5Util.setObjectToShare(App.mContext,
                                MD5Utils.encode(bean.getPath()), null);

                        postRemovedEvent(bean, mPosition);

                        Lg.d(TAG, "export onDecodeSuccess ");
                        finish();
                    });
                }

                @Override
                public void onDecodeFailed(String error) {
                    // On failure only the loading dialog closes; the screen stays open and no
                    // records are cleared.
                    runOnUiThread(() -> {
                        hideLoading();
                        Lg.d(TAG, "export onDecodeFailed :" + error);
                    });
                }
            });
        }
        // Runs as soon as either branch starts, so in the decode branch the folder's thumbnail
        // record is cleared before decoding finishes.
        checkisThumbnail(mFolder, withoutPrifix);
    }

    /**
     * Looks up the thumbnail record kept for the folder under its encoded path and clears it only
     * when a non-empty value exists.
     */
    private void checkisThumbnail(String Folder, String name) {
        //存在缩略图记录时清除
        String thumb = ThumbMd5Util.getThumb(MD5Utils.encode(Folder), "");
        if (!TextUtils.isEmpty(thumb)) {
            ThumbMd5Util.clearThumb(MD5Utils.encode(Folder));
        }
    }

    /**
     * 启动线程去解密
     */
    /**
     * Tells the album screen that this one item, at this page index, left the vault.
     */
    private void postRemovedEvent(ThumbnailBean bean, int position) {
        // A fresh one-element list and a single index are sent on every call.
        ArrayList<ThumbnailBean> mList = new ArrayList<>();
        mList.add(bean);
        DecodeEvent event = new DecodeEvent();
        event.setThumbnailBeanList(mList);
        event.addIndexList(position);
        EventBus.getDefault().post(event);
    }

    /**
     * Picks the decode source: an existing temp file is decoded without copying, otherwise the
     * album file is copied then decoded; e.g. temp missing and album file present gives needCopy
     * true.
     */
    private void doDecode(EncryptBean bean, Listeners.DecodeListener listener) {
        //A.临时文件存在,仅仅是解密，不需要复制；
        if (FileUtils.isExist(bean.getTempPath())) {
            doEncode(bean, listener, false);
        } else if (FileUtils.isExist(bean.getAlbumPath())) {//B.原始文件存在，需要复制；
            doEncode(bean, listener, true);
        } else {
            Log.e(TAG, "数据不存在，无法导出,path :" + bean.getOriginalPath());
        }
    }

    //D.启动线程去复制、解密文件
    private void doEncode(EncryptBean encryptBean, Listeners.DecodeListener listener, boolean needCopy) {
        // Runs on the shared pool, so this returns at once and results reach the caller only
        // through the listener.
        DecodeSingleTask task = new DecodeSingleTask(listener, encryptBean, needCopy);
        ThreadPoolMgr.getInstance().getThreadPool().execute(task);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Lg.d(TAG, "onPageScrolled ;" + position);
    }

    @Override
    public void onPageSelected(int position) {
        Lg.d(TAG, "onPageSelected ;" + position);
        if (checkOutOfBoundary()) {
            return;
        }
        PreviewFragment fragment = mPagerAdapter.instantiateItem(mPosition);
        if (fragment != null) {
            fragment.pause();
        }
        mPosition = position;
        initTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Tests the stored mPosition, not the newly selected index; shows a toast and returns true
     * when it is negative or greater than the list size.
     */
    private boolean checkOutOfBoundary() {
        boolean out = mPosition < 0 || mPosition > mThumbnailBeanList.size();
        if (out) {
            ToastUtils.showShort(getResources().getString(R.string.preview_boundary_error_tips));
        }
        return out;
    }

    @Override
    public void showLoading() {
        // The loading dialog is created in initView, so these methods must not run before it.
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        mLoadingDialog.dismiss();
    }

    @Override
    public void showDeleteDialog() {
        mDeleteDialog.show();
    }

    @Override
    public void hideDeleteDialog() {
        mDeleteDialog.dismiss();
    }
}
