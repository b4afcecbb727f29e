/*
 * Shows a freshly produced video or image file with save, share and edit actions, and decides on
 * leaving whether that file is kept. Callers use actionStart or actionStartForResult, which pack
 * the path, one of four preview types, the title and the button labels into the intent. initData
 * reads these back, hides the views the type does not use, and loads the video path or the image.
 * A save, share or edit click sets mIsSourceShouldSave, records the file through saveMediaToDB and
 * asks the media scanner to index it. Leaving by back without such a click deletes the file and
 * its media-store rows.
 */
package com.brimevex.water;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import apache.rio.kluas_base.base.BaseActivity;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootApp;
import com.brimevex.water.lib.ImageManager;
import com.brimevex.water.lib.MyMadesDBManager;

import java.io.File;

public class EditResultPreviewActivity extends BaseActivity
{

    /**
     * Values sent back under KPreViewResult: an empty string for back, or one of the two click
     * markers below.
     */
    public static final String KPreViewResult = "preview_result";
    public static final String KPreViewResultEditClick = "preview_result_edit_click";
    public static final String KPreViewResultSaveClick = "preview_result_save_click";
    public static final String KPreviewSourcePath = "source_path";
    public static final String KPreviewType = "preview_type";
    public static final String KPreviewTitle = "preview_title";
    public static final String KPreviewSaveButtonName = "preview_button_save_name";
    public static final String KPreviewShareButtonName = "preview_button_share_name";
    public static final String KPreviewAsResult = "preview_as_result";
    /**
     * Passed to setResult as the result code rather than used as a request code, so the caller's
     * onActivityResult sees resultCode 56 for back, save and edit alike and must read the
     * KPreViewResult extra to tell them apart.
     */
    public static final int KPreviewResultRequestCode = 56;
    /**
     * The four type codes 0 to 3 select which views stay visible and whether the file is treated
     * as video. initData rejects anything outside 0..3, so adding a type also means widening that
     * range check.
     */
    public static final int KPreViewTypeVideoOnlySave = 0;
    public static final int KPreViewTypeVideoSaveShare = 1;
    public static final int KPreViewTypeVideoSaveEditShare = 2;
    public static final int KPreViewTypeImageSaveShare = 3;
    private String mPreviewSourcePath; // 预览资源路径
    /**
     * Stays -1 when the caller gave no type extra, which initData then rejects like any other
     * out-of-range value.
     */
    private int mPreviewType = -1; // 预览类型, 只保存的视频/保存并分享到的视频/保存并编辑到视频/保存并分享到的图片
    private String mPreviewTitle; // 预览标题
    private String mPreviewSaveButtonName; // 保存按钮名称
    private String mPreviewShareButtonName; // 分享按钮名称
    private boolean mIsPreviewAsResult;// 预览是否作为结果返回,如保存 分享 编辑等

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleTextView;
    private FrameLayout mTitleShareFrameLayout;
    private ImageView mPreViewBitmapImageView;
    private FrameLayout mPreviewVideoFrameLayout;
    private VideoView mPreviewVideoView;
    private ImageView mPreviewVideoPlayImageView;
    private TextView mSaveTextView;
    private TextView mShareTextView;
    /**
     * Stays false until a save, share or edit click; while it is false, onBackPressed deletes the
     * previewed file as an unwanted result.
     */
    private boolean mIsSourceShouldSave;

    /**
     * Plain launch: KPreviewAsResult is false, so neither back nor the save button sets a result.
     */
    public static void actionStart(Activity activity, String previewSourcePath, int previewType, String previewTitle, String previewSaveButtonName, String previewShareButtonName)
    {
        Intent intent = new Intent(activity, EditResultPreviewActivity.class);
        intent.putExtra(KPreviewSourcePath, previewSourcePath);
        intent.putExtra(KPreviewType, previewType);
        intent.putExtra(KPreviewTitle, previewTitle);
        intent.putExtra(KPreviewSaveButtonName, previewSaveButtonName);
        intent.putExtra(KPreviewShareButtonName, previewShareButtonName);
        intent.putExtra(KPreviewAsResult, false);
        activity.startActivity(intent);
    }

    /**
     * The caller's requestCode is used only to start the activity. The result code that comes back
     * is KPreviewResultRequestCode, not this value.
     */
    public static void actionStartForResult(Activity activity, String previewSourcePath, int previewType, String previewTitle, String previewSaveButtonName, String previewShareButtonName, int requestCode)
    {
        Intent intent = new Intent(activity, EditResultPreviewActivity.class);
        intent.putExtra(KPreviewSourcePath, previewSourcePath);
        intent.putExtra(KPreviewType, previewType);
        intent.putExtra(KPreviewTitle, previewTitle);
        intent.putExtra(KPreviewSaveButtonName, previewSaveButtonName);
        intent.putExtra(KPreviewShareButtonName, previewShareButtonName);
        intent.putExtra(KPreviewAsResult, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Discards an unsaved result. It deletes the file, then removes image and video media-store
     * rows whose DATA column starts with the path, so "/x/a.mp4" also matches "/x/a.mp4.part".
     * Resolver failures are only logged. initData also routes invalid input here: a null path
     * skips the deletion, but an out-of-range type with a valid path still deletes that file. In
     * result mode an empty KPreViewResult is returned, so the caller can tell back apart from save
     * or edit.
     */
    @Override
    public void onBackPressed()
    {
        if (!mIsSourceShouldSave && mPreviewSourcePath != null)
        {
            File file = new File(mPreviewSourcePath);
            if (file.exists() && file.isFile())
            {
                file.delete();
                try
                {
                    // The trailing "%" in the argument makes LIKE a prefix match on the stored
                    // file path.
                    String selection = MediaStore.Images.Media.DATA + " like ?";
                    getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{mPreviewSourcePath + "%"});
                    getApplicationContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, new String[]{mPreviewSourcePath + "%"});
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        if (mIsPreviewAsResult)
        {
            Intent resultData = new Intent();
            resultData.putExtra(KPreViewResult, "");
            setResult(KPreviewResultRequestCode, resultData);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_edit_result_preview;
    }

    @Override
    protected void bindButterKnife()
    {

    }

    /**
     * The base class's bundle-taking hook only forwards to the no-argument initView, which binds
     * every view field before initData and initListener use them.
     */
    @Override
    protected void initView(Bundle savedInstanceState)
    {
        initView();
    }

    protected void initView()
    {
        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mTitleShareFrameLayout = (FrameLayout) findViewById(R.id.fl_title_share);
        mPreViewBitmapImageView = (ImageView) findViewById(R.id.iv_review_bitmap);
        mPreviewVideoFrameLayout = (FrameLayout) findViewById(R.id.fl_preview_video);
        mPreviewVideoView = (VideoView) findViewById(R.id.vv_preview_video);
        mPreviewVideoPlayImageView = (ImageView) findViewById(R.id.iv_preview_video_play);
        mSaveTextView = (TextView) findViewById(R.id.tv_action_save);
        mShareTextView = (TextView) findViewById(R.id.tv_action_share);
    }

    /**
     * Reads the extras the two start helpers wrote. On a null path or a bad type it calls
     * onBackPressed, which finishes the activity, and then returns early, so no view is configured
     * or loaded.
     */
    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        mPreviewSourcePath = intent.getStringExtra(KPreviewSourcePath);
        mPreviewType = intent.getIntExtra(KPreviewType, -1);
        mPreviewTitle = intent.getStringExtra(KPreviewTitle);
        mPreviewSaveButtonName = intent.getStringExtra(KPreviewSaveButtonName);
        mPreviewShareButtonName = intent.getStringExtra(KPreviewShareButtonName);
        mIsPreviewAsResult = intent.getBooleanExtra(KPreviewAsResult, false);
        if (mPreviewSourcePath == null)
        {
            onBackPressed();
            Toast.makeText(getApplicationContext(), "路径不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Hard-coded to the range of the four KPreViewType constants.
        if (mPreviewType < 0 || mPreviewType > 3)
        {
            onBackPressed();
            Toast.makeText(getApplicationContext(), "类型参数不合法！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Visibility per type. Type 0 hides the image and both share buttons. Type 1 hides the
        // image and the title share button. Type 2 hides only the image, keeping both share
        // buttons, and the bottom one acts as edit. Type 3 hides the video frame and the bottom
        // share button, leaving the title share button as the image's only share entry.
        if (mPreviewType == KPreViewTypeVideoOnlySave)
        {
            mPreViewBitmapImageView.setVisibility(View.INVISIBLE);
            mTitleShareFrameLayout.setVisibility(View.INVISIBLE);
            mShareTextView.setVisibility(View.INVISIBLE);
        } else if (mPreviewType == KPreViewTypeVideoSaveShare)
        {
            mPreViewBitmapImageView.setVisibility(View.INVISIBLE);
            mTitleShareFrameLayout.setVisibility(View.INVISIBLE);
        } else if (mPreviewType == KPreViewTypeVideoSaveEditShare)
        {
            mPreViewBitmapImageView.setVisibility(View.INVISIBLE);
        } else if (mPreviewType == KPreViewTypeImageSaveShare)
        {
            mPreviewVideoFrameLayout.setVisibility(View.INVISIBLE);
            mShareTextView.setVisibility(View.INVISIBLE);
        }
        mTitleTextView.setText(mPreviewTitle);
        mSaveTextView.setText(mPreviewSaveButtonName);
        mShareTextView.setText(mPreviewShareButtonName);
        // Video types only set the path here; playback waits for the play overlay to be tapped.
        if (mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare)
        {
            mPreviewVideoView.setVideoPath(mPreviewSourcePath);
        } else if (mPreviewType == KPreViewTypeImageSaveShare)
        {
            ImageManager.getInstance().loadImage(mPreviewSourcePath, mPreViewBitmapImageView, false);
        }
    }

    @Override
    protected void initListener()
    {
        initEvent();
    }

    /**
     * Wires the clicks. Each keep-action sets mIsSourceShouldSave before anything else, so a later
     * back press can no longer delete the file.
     */
    protected void initEvent()
    {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        // The title share button keeps the file: it records it in the database, has the media
        // scanner index the path, and then hands over to onShareClick.
        mTitleShareFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIsSourceShouldSave = true;
                saveMediaToDB();
                try
                {
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mPreviewSourcePath}, null, null);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                onShareClick();
            }
        });
        mPreviewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {

            }
        });
        // Showing the overlay again when playback ends lets the user replay the video.
        mPreviewVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mPreviewVideoPlayImageView.setVisibility(View.VISIBLE);
            }
        });
        // Hiding the overlay before start keeps it from covering the video while it plays.
        mPreviewVideoPlayImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPreviewVideoPlayImageView.setVisibility(View.INVISIBLE);
                mPreviewVideoView.start();
            }
        });
        // Save keeps and indexes the file, then calls finish directly instead of onBackPressed.
        // That way the KPreViewResultSaveClick result set here is not overwritten by the empty
        // back result.
        mSaveTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIsSourceShouldSave = true;
                saveMediaToDB();
                try
                {
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mPreviewSourcePath}, null, null);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                if (mIsPreviewAsResult)
                {
                    Intent resultData = new Intent();
                    resultData.putExtra(KPreViewResult, KPreViewResultSaveClick);
                    setResult(KPreviewResultRequestCode, resultData);
                }
                finish();
            }
        });
        // In type 2 this button means edit: it keeps the file, returns KPreViewResultEditClick and
        // finishes without sharing, whether or not the activity was started for a result. In the
        // other types it shares the file.
        mShareTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mIsSourceShouldSave = true;
                saveMediaToDB();
                try
                {
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mPreviewSourcePath}, null, null);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (mPreviewType == KPreViewTypeVideoSaveEditShare)
                {
                    Intent resultData = new Intent();
                    resultData.putExtra(KPreViewResult, KPreViewResultEditClick);
                    setResult(KPreviewResultRequestCode, resultData);
                    finish();
                    return;
                }
                onShareClick();
            }
        });
    }

    /**
     * Builds one MediaData record for the current file and hands it to MyMadesDBManager.addMedia.
     * Each keep-click calls this again; what happens to a second record for the same path is up to
     * addMedia.
     */
    private void saveMediaToDB()
    {
        boolean isVideo = false;
        long duration = 0l;
        // Only video types read a duration, in milliseconds, from the file's metadata. If the
        // retriever fails, or the key is missing and parseLong(null) throws, duration stays 0 and
        // the record is still written. Images always store isVideo false and duration 0.
        if (mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare)
        {
            isVideo = true;
            MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
            try{
                mediaMetadataRetriever.setDataSource(mPreviewSourcePath);
                String extractMetadata = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = Long.parseLong(extractMetadata);
            }catch (Exception e){
                e.printStackTrace();
            }finally{
                // Release sits in its own try inside finally, so the retriever is freed even after
                // a failed read and a failure there cannot escape.
                try{
                    mediaMetadataRetriever.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Database errors are only logged; the callers go on to scan, show their toast and finish
        // regardless.
        try
        {
            MyMadesDBManager.MediaData mediaData = new MyMadesDBManager.MediaData();
            mediaData.filePath = mPreviewSourcePath;
            mediaData.isVideo = isVideo;
            mediaData.duration = duration;
            MyMadesDBManager.getInstance(RootApp.getContext()).addMedia(mediaData);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onShareClick()
    {

    }


    private void doSharedToWX()
    {
        String miniType = "*/*";
        if (mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare)
            miniType = "video/*";
        else if (mPreviewType == KPreViewTypeImageSaveShare)
            miniType = "image/*";

        Uri imageUri = null;
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        File file = new File(mPreviewSourcePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            imageUri = Uri.fromFile(file);
        } else
        {
            imageUri = FileProvider.getUriForFile(EditResultPreviewActivity.this, getPackageName() + ".provider", file);
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        share_intent.setType(miniType);//此处可发送多种文件
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.addCategory("android.intent.category.DEFAULT");
        share_intent.setPackage("com.tencent.mm");
        // resolveActivity returns null when no activity in the target package accepts this send,
        // which is shown as a not-installed toast instead of letting startActivity fail.
        if (share_intent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(share_intent);
        } else
        {
            Toast.makeText(getApplicationContext(), "尚未安装微信！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same send flow as doSharedToWX, aimed at a different fixed package with its own
     * not-installed toast.
     */
    private void doSharedToQQ()
    {
        String miniType = "*/*";
        if (mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare)
            miniType = "video/*";
        else if (mPreviewType == KPreViewTypeImageSaveShare)
            miniType = "image/*";

        Uri imageUri = null;
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        File file = new File(mPreviewSourcePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            imageUri = Uri.fromFile(file);
        } else
        {
            imageUri = FileProvider.getUriForFile(EditResultPreviewActivity.this, getPackageName() + ".provider", file);
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        share_intent.setType(miniType);//此处可发送多种文件
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.addCategory("android.intent.category.DEFAULT");
        share_intent.setPackage("com.tencent.mobileqq");
        if (share_intent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(share_intent);
        } else
        {
            Toast.makeText(getApplicationContext(), "尚未安装QQ！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same send flow again for a third fixed package; all three copies must change together if the
     * Uri or MIME logic changes.
     */
    private void doSharedToWeibo()
    {
        String miniType = "*/*";
        if (mPreviewType == KPreViewTypeVideoOnlySave || mPreviewType == KPreViewTypeVideoSaveShare || mPreviewType == KPreViewTypeVideoSaveEditShare)
            miniType = "video/*";
        else if (mPreviewType == KPreViewTypeImageSaveShare)
            miniType = "image/*";

        Uri imageUri = null;
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        File file = new File(mPreviewSourcePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            imageUri = Uri.fromFile(file);
        } else
        {
            imageUri = FileProvider.getUriForFile(EditResultPreviewActivity.this, getPackageName() + ".provider", file);
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        share_intent.setType(miniType);//此处可发送多种文件
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share_intent.addCategory("android.intent.category.DEFAULT");
        share_intent.setPackage("com.sina.weibo");
        if (share_intent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(share_intent);
        } else
        {
            Toast.makeText(getApplicationContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }
}
