/*
 * Lets the user tap one item from a folder to make it that folder's cover thumbnail. Intent extras
 * supply the folder path, its display name and a video flag, and without a name nothing is loaded.
 * LoadDataModel.loadEncryptedDir fills mDatas through a callback, the three-column grid adapter
 * shows it, and an empty view appears when nothing loads. A tap stores the item's Base64-encoded
 * path under the MD5 of the folder path, then closes the screen after 200 ms.
 */
package com.garsatro.photomaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.utils.Lg;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltenix.imagepicker.adapter.album.AlbumDecoderAdapter;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.utils.Base64Helper;
import com.meltenix.imagepicker.utils.ThumbMd5Util;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;
import com.garsatro.photomaster.widget.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SetThumbActivity extends RootNoPermissionActivity {

    private static final String TAG = SetThumbActivity.class.getSimpleName();

    @BindView(R.id.status_bar)
    FrameLayout statusBar;
    @BindView(R.id.as_iv_bask)
    ImageView asIvBask;
    @BindView(R.id.it_tv_dir)
    TextView itTvDir;
    @BindView(R.id.it_rv_album)
    RecyclerView itRvAlbum;
    @BindView(R.id.empty_root)
    LinearLayout emptyRoot;
    @BindView(R.id.top_bar)
    LinearLayout topBar;
    @BindView(R.id.rl_bottom_bar)
    RelativeLayout rlBottomBar;
    @BindView(R.id.tv_notify)
    TextView tvNotify;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_name)
    TextView tvName;


    private String mFolder;

    /**
     * Filled in place by the loader callback and indexed by adapter position in the click handler,
     * so it must hold exactly what the grid shows.
     */
    private ArrayList<ThumbnailBean> mDatas;
    private AlbumDecoderAdapter mAdapter;
    private String mName;
    private AlertDialog mLoadingDialog;
    private Context context;
    private boolean isVideo;
    private List<EncryptBean> mEncodeList = new ArrayList<>();
    ArrayList<EncryptBean> beans = new ArrayList<>();

    @Override
    protected void bindButterKnife() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Order matters here: initView creates the adapter, which initData then refreshes and
        // initListener attaches the click handler to.
        setImmersionBar();
        initView();
        initData();
        initListener();
        mLoadingDialog = DialogHelper.getInstance().createLoadingDialog(this, getResources().getString(R.string.import_resource), false);
    }

    private void initView() {
        context = this;
        mDatas = new ArrayList<ThumbnailBean>();
        // Three columns, so position 3 (the fourth item) starts the second row.
        itRvAlbum.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new AlbumDecoderAdapter(this);
        mAdapter.setData(mDatas);
        itRvAlbum.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        Intent extra = getIntent();
        if (extra != null) {
            mFolder = extra.getStringExtra("select_folder");
            mName = extra.getStringExtra("select_name");
            isVideo=extra.getBooleanExtra("select_video",false);
        }
        // With no display name the grid keeps its empty list and no load starts, even if a folder
        // path was passed.
        if (TextUtils.isEmpty(mName)) {
            return;
        }
        itTvDir.setText(mName);
        Lg.d(TAG, "name =" + mName);
        Lg.d(TAG, "folder =" + mFolder);
        // If the loader reports later, the refresh below shows the list as it stands then, and the
        // callback refreshes again with the loaded items.
        loadDatasFromDir(mFolder);
        mAdapter.refresh(mDatas);
        mAdapter.setVideo(isVideo);
        itRvAlbum.setAdapter(mAdapter);
        tvNotify.setText(isVideo?"用户须知：点击下面的视频即可完成封面设置":"用户须知：点击下面的照片即可完成封面设置");
    }

    private void loadDatasFromDir(String folder) {
        LoadDataModel.loadEncryptedDir(context, (ImageFolder result) -> {
            // Clearing first makes a repeated load replace the items instead of appending, and a
            // null result leaves the list empty so the empty view shows.
            mDatas.clear();
            if (result != null) {
                mDatas.addAll(result.getData());
            }
            if (mDatas.size() == 0) {
                emptyRoot.setVisibility(View.VISIBLE);
            } else {
                emptyRoot.setVisibility(View.GONE);
            }
            mAdapter.refresh(mDatas);
        }, folder);
    }


    @Override
    protected void initListener() {
        mAdapter.setOnItemClickListener((view, position) -> {
            ThumbnailBean bean = mDatas.get(position);
            // The key depends only on the folder path, so picking again for the same folder saves
            // under the same key. The log below prints getTempPath, not the path that was stored.
            ThumbMd5Util.saveThumb(MD5Utils.encode(mFolder), Base64Helper.encode(bean.getPath()));
            Log.d(TAG, "thumb :" + bean.getTempPath());
            // The Handler is created on the main thread that delivers the click, so finish runs
            // there 200 ms later.
            new Handler().postDelayed(() -> finish(), 200);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @Override
    protected int getLayoutId() {
        // The @BindView IDs above and SetThumbActivity_ViewBinding expect this layout.
        return R.layout.activity_set_thumb;
    }

    /**
     * The back arrow closes the screen without saving a thumbnail.
     */
    @OnClick({R.id.as_iv_bask})
    public void onViewClicked() {
        finish();
    }

}
