/*
 * Screen that loads video entries through LoadDataModel, shows them in a three-column grid and
 * keeps a list of picked VideoFile objects, matched by path and capped at the requested maximum.
 * initView reads the intent options and wires both lists, initData starts the first load, and
 * loadVideos runs again whenever the recorder returns. With the folder option set, the folder list
 * loads first and its first folder is shown; tapping the title toggles the folder panel. Done
 * returns the picked list as a parcelable extra with RESULT_OK.
 */
package com.brimevex.whole.pickvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.brimevex.whole.pickvideo.beans.VideoFile;
import com.brimevex.whole.record.RecorderActivity;
import com.bumptech.glide.Glide;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootBootActivity;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the device's videos from the media store (through LoadDataModel/DbHelper), by folder when
 * isNeedFolderList is set, lets the user pick up to MaxNumber of them and hands them back as
 * ResultPickVideo, an ArrayList of VideoFile. IsNeedCamera adds a button that opens the recorder.
 */
public class VideoPickActivity extends RootBootActivity {

    /**
     * Intent extra keys read in initView; RESULT_PICK_VIDEO also names the list put into the
     * result intent.
     */
    public static final String IS_NEED_CAMERA = "IsNeedCamera";
    public static final String MAX_NUMBER = "MaxNumber";
    public static final String IS_NEED_FOLDER_LIST = "isNeedFolderList";
    public static final String RESULT_PICK_VIDEO = "ResultPickVideo";
    /**
     * Request code for the recorder; any result for it, even a cancelled one, triggers a reload.
     */
    private static final int REQUEST_CODE_RECORD = 0x101;

    private ImageView mBack;
    private TextView mTitle;
    private TextView mCamera;
    private TextView mDone;
    private TextView mEmpty;
    private RecyclerView mFolderList;
    private RecyclerView mVideoList;

    private boolean mIsNeedCamera;
    private boolean mIsNeedFolderList;
    private int mMaxNumber;

    private final List<ImageFolder> mFolders = new ArrayList<>();
    private final List<VideoFile> mVideos = new ArrayList<>();
    /**
     * Picked videos in click order; loadFolder never clears it, so picks from several folders can
     * be returned together.
     */
    private final ArrayList<VideoFile> mSelected = new ArrayList<>();
    /**
     * Compared by identity in the folder adapter to highlight the shown folder; null when no
     * folder list is used or the list is empty.
     */
    private ImageFolder mCurrentFolder;
    private FolderAdapter mFolderAdapter;
    private VideoAdapter mVideoAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_pick;
    }

    @Override
    protected void bindButterKnife() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mIsNeedCamera = getIntent().getBooleanExtra(IS_NEED_CAMERA, false);
        // Defaults to 9; a zero or negative extra is raised to 1, so at least one video can always
        // be picked.
        mMaxNumber = Math.max(1, getIntent().getIntExtra(MAX_NUMBER, 9));
        mIsNeedFolderList = getIntent().getBooleanExtra(IS_NEED_FOLDER_LIST, false);

        mBack = findViewById(R.id.iv_pick_back);
        mTitle = findViewById(R.id.tv_pick_title);
        mCamera = findViewById(R.id.tv_pick_camera);
        mDone = findViewById(R.id.tv_pick_done);
        mEmpty = findViewById(R.id.tv_pick_empty);
        mFolderList = findViewById(R.id.rv_pick_folders);
        mVideoList = findViewById(R.id.rv_pick_videos);

        mCamera.setVisibility(mIsNeedCamera ? View.VISIBLE : View.GONE);
        // The folder panel starts hidden and only the title click or a folder tap changes it.
        mFolderList.setVisibility(View.GONE);
        mFolderList.setLayoutManager(new LinearLayoutManager(this));
        mFolderAdapter = new FolderAdapter();
        mFolderList.setAdapter(mFolderAdapter);
        mVideoList.setLayoutManager(new GridLayoutManager(this, 3));
        mVideoAdapter = new VideoAdapter();
        mVideoList.setAdapter(mVideoAdapter);
        // Shows 0 of the maximum and disables the button before anything is picked.
        updateDone();
    }

    @Override
    protected void initData() {
        loadVideos();
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(v -> finish());
        mTitle.setOnClickListener(v -> {
            // Without the folder option the title click does nothing.
            if (mIsNeedFolderList) {
                mFolderList.setVisibility(mFolderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        mCamera.setOnClickListener(v -> startActivityForResult(new Intent(this, RecorderActivity.class), REQUEST_CODE_RECORD));
        mDone.setOnClickListener(v -> {
            // The button is already disabled while nothing is picked, so this check is a second
            // guard that shows a toast instead.
            if (mSelected.isEmpty()) {
                ToastUtils.showShort("请选择视频");
                return;
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra(RESULT_PICK_VIDEO, mSelected);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads regardless of resultCode; with the folder option the view goes back to the first
        // folder.
        if (requestCode == REQUEST_CODE_RECORD) {
            loadVideos();
        }
    }

    private void loadVideos() {
        if (mIsNeedFolderList) {
            // Replaces the folder list, then opens the first folder, or passes null when there is
            // none.
            LoadDataModel.loadFolderList(this, true, folders -> {
                mFolders.clear();
                mFolders.addAll(folders);
                mFolderAdapter.notifyDataSetChanged();
                loadFolder(mFolders.isEmpty() ? null : mFolders.get(0));
            });
        } else {
            loadFolder(null);
        }
    }

    private void loadFolder(ImageFolder folder) {
        // Stored before the load so the folder adapter can highlight it at once; the callback sets
        // the title from the loaded result and rebuilds mVideos.
        mCurrentFolder = folder;
        LoadDataModel.loadFolderDatas(this, folder, true, loaded -> {
            mTitle.setText(loaded.getName());
            mVideos.clear();
            if (loaded.getData() != null) {
                // Each ThumbnailBean becomes a VideoFile with its path, the file-name part of that
                // path, its date and its duration; a null data list leaves the grid empty.
                for (ThumbnailBean bean : loaded.getData()) {
                    VideoFile file = new VideoFile();
                    file.setPath(bean.getPath());
                    file.setName(new File(bean.getPath()).getName());
                    file.setDate(bean.getDate());
                    file.setDuration(bean.getDuration());
                    mVideos.add(file);
                }
            }
            // The empty message shows whenever the rebuilt list has no entries.
            mEmpty.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
            mVideoAdapter.notifyDataSetChanged();
        });
    }

    /**
     * A click on a picked path removes it; otherwise the video is added unless the limit is
     * reached, which shows a toast and changes nothing. With a maximum of 2 and two picked, a
     * third video is refused, while clicking a picked one still frees a slot.
     */
    private void onVideoClicked(VideoFile file) {
        // Matched by path rather than by object, since each load builds new VideoFile objects for
        // the same videos.
        VideoFile picked = findSelected(file.getPath());
        if (picked != null) {
            mSelected.remove(picked);
        } else if (mSelected.size() >= mMaxNumber) {
            ToastUtils.showShort("最多只能选择" + mMaxNumber + "个视频");
            return;
        } else {
            mSelected.add(file);
        }
        updateDone();
        // Rebinds the whole grid so every check mark follows mSelected.
        mVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan of the picked list; returns the first entry whose path equals the given one, or
     * null.
     */
    private VideoFile findSelected(String path) {
        for (VideoFile file : mSelected) {
            if (file.getPath().equals(path)) {
                return file;
            }
        }
        return null;
    }

    private void updateDone() {
        mDone.setText("完成(" + mSelected.size() + "/" + mMaxNumber + ")");
        mDone.setEnabled(!mSelected.isEmpty());
    }

    /**
     * Minutes and seconds from milliseconds, truncated: 125400 ms is 125 s, shown as 02:05.
     * Minutes are not capped at 60, so 3725000 ms shows as 62:05.
     */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView count;

            Holder(View view) {
                super(view);
                name = view.findViewById(R.id.tv_pick_folder_name);
                count = view.findViewById(R.id.tv_pick_folder_count);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_video_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ImageFolder folder = mFolders.get(position);
            holder.name.setText(folder.getName());
            holder.count.setText(String.valueOf(folder.getCount()));
            // Marks the row of the folder that is currently shown.
            holder.itemView.setSelected(folder == mCurrentFolder);
            // Hides the panel, loads the tapped folder and rebinds all rows so the highlight moves
            // to it.
            holder.itemView.setOnClickListener(v -> {
                mFolderList.setVisibility(View.GONE);
                loadFolder(folder);
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return mFolders.size();
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView thumb;
            final TextView duration;
            final ImageView check;

            Holder(View view) {
                super(view);
                thumb = view.findViewById(R.id.iv_pick_video_thumb);
                duration = view.findViewById(R.id.tv_pick_video_duration);
                check = view.findViewById(R.id.iv_pick_video_check);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            VideoFile file = mVideos.get(position);
            // Glide loads the thumbnail straight from the file path.
            Glide.with(holder.thumb).load(file.getPath()).into(holder.thumb);
            holder.duration.setText(formatDuration(file.getDuration()));
            // The check mark comes from mSelected by path, so it stays right across folder
            // switches and reloads.
            holder.check.setSelected(findSelected(file.getPath()) != null);
            holder.itemView.setOnClickListener(v -> onVideoClicked(file));
        }

        @Override
        public int getItemCount() {
            return mVideos.size();
        }
    }
}
