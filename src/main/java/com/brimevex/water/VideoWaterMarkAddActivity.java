/*
 * Extracts the frames of a source video on a background thread, saves each frame as a file and
 * shows the frames as a horizontal strip of thumbnails. Tapping a thumbnail loads that frame into
 * a crop view, where the user adds watermark rectangles holding a resource template, text, a
 * picked image or a freehand path. Each mark is a VideoMarkAddData in mVideoProcessData with
 * inclusive (first, last) frame-index ranges. Adding a mark opens a range at the selected frame
 * that runs to Integer.MAX_VALUE, and removing it cuts or drops that range. The overlay drawing,
 * the thumbnail reload and the compose callback all use that range test. The title action stops
 * extraction and runs VideoGPUComposer, whose per-frame callback renders each mark once at video
 * scale, caches it and stamps it onto frames whose counted index falls in a range.
 */
package com.brimevex.water;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.BaseActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.meltenix.imagepicker.utils.PathUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootApp;
import com.garsatro.photomaster.net.retrofit.BaseObserver;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.brimevex.water.crop.CropImageView;
import com.brimevex.water.crop.CropOverlayView;
import com.brimevex.water.lib.BitmapUtil;
import com.brimevex.water.lib.ImageManager;
import com.brimevex.water.lib.Video2FrameExtractor;
import com.brimevex.water.lib.VideoGPUComposer;
import com.brimevex.water.lib.YUV2BitmapConverter;
import com.garsatro.photomaster.ui.PreviewVideoActivity;
import com.syberel.advert_helper.adv.dialog.MProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoWaterMarkAddActivity extends BaseActivity{

    /**
     * Intent extra key shared by actionStart, which writes the source path, and initData, which
     * reads it back.
     */
    public final static String KSourceVideoPath = "source_video_Path";

    /**
     * Opens this screen for one video; no result is expected, and extraction begins once initData
     * hands the path to init.
     */
    public static void actionStart(Activity activity, String sourceVideoPath) {
        Intent starter = new Intent(activity, VideoWaterMarkAddActivity.class);
        starter.putExtra(KSourceVideoPath,sourceVideoPath);
        activity.startActivity(starter);
    }

    private FrameLayout mTitleBackFrameLayout;
    private TextView mDoAddTextView;
    private TextView mCurrentPreviewDurationTextView;
    private TextView mTotalPreviewDurationTextView;
    private CropImageView mPreviewImageView;
    private RecyclerView mPreviewThumbRecyclerView;
    private PreviewThumbAdapter mPreviewThumbAdapter;
    private LinearLayoutManager mPreviewThumbLinearLayoutManager;
    private LinearLayout mMarkTemplateLinearLayout;
    private LinearLayout mAddTextLinearLayout;
    private LinearLayout mAddImageLinearLayout;
    private LinearLayout mPaintLinearLayout;

    // 数据
    private ArrayList<VideoFrameData> mVideoFrameList = new ArrayList<>();
    private String mSourceVideoPath;
    /**
     * Passed to Video2FrameExtractor.extractMedia and checked at the top of each extractor
     * callback; set true on back, at compose start and in onDestroy, and reset to false when
     * extractMedia begins.
     */
    private AtomicBoolean mExtractFrameExitAtomicFlag = new AtomicBoolean(false);
    /**
     * Interrupt flag handed to VideoGPUComposer.start; in this class it is set only in onDestroy.
     */
    private AtomicBoolean mComposeInterruptAtomicFlag = new AtomicBoolean(false);
    /**
     * Written by onVideoInfoExtract on the extraction thread and read by onFrameExtract for each
     * YUV-to-bitmap conversion, so the three values must arrive before the first frame.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoRotateAngle = 0;
    /**
     * Created on the first compose and reused afterwards; dismissed by onInterrupt, onFinish or a
     * failed start.
     */
    private MProgressDialog mVideoComposeProgressDialog;
    // 解帧
    private int mCurrentExtractVideoFrameIndex = -1;
    /**
     * Counts frames seen by the compose callback; it is reset to -1 before each compose so the
     * first processed frame is 0, matching the numbering of extracted frames used in mark ranges.
     */
    private int mCurrentProcessVideoFrameIndex = -1;
    /**
     * Set on the UI thread once the first frame is shown; the extraction thread reads it to decide
     * whether to attach the preview bitmap to a runnable.
     */
    boolean mIsFirstVideoFrameGot = false;
    /**
     * Holds the first decoded frame, which is kept out of the reuse cycle, and later the frame
     * decoded after a thumbnail tap; compose refuses to draw marks while it is null.
     */
    private Bitmap mVideoPreviewBitmap = null;
    /**
     * From the second extracted frame on, the converter's output is stored here and passed back in
     * on the next call, so the converter may write into it again.
     */
    private Bitmap mBitmapForVideoFrameExtractReuse = null;
    private YUV2BitmapConverter mYUV2BitmapConverter;
    // 编辑选择
    private int mCurrentSelectFrameIndex = -1;
    /**
     * Created lazily by whichever path touches marks first: a crop add, a menu action, the first
     * frame runnable or compose.
     */
    private VideoProcessData mVideoProcessData;
    /**
     * One listener instance for the large preview decode; releasing it before each new load and in
     * onDestroy means only the latest requested frame reaches the preview.
     */
    private ImageManager.OnImageStateChangeListener mPreviewImageDecodeListener;
    // 资源数据
    private final String KTempCacheFolder = PathUtils.PATH_RECORD_VIDEO;
    /**
     * Pixel gap applied to the left, top and right of each thumbnail by SpacesItemDecoration.
     */
    private final int KContentItemSpace = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_mark_add;
    }

    /**
     * Delegates to the no-argument initView, which binds views and configures the crop view and
     * thumbnail list.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Binds views and sets up the crop overlay and the thumbnail strip; listeners are attached
     * later in initEvent.
     */
    protected void initView() {
        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mDoAddTextView = (TextView) findViewById(R.id.tv_title_action);
        mPreviewImageView = (CropImageView) findViewById(R.id.iv_mark_add_preview);
        mCurrentPreviewDurationTextView = (TextView) findViewById(R.id.tv_mark_add_time_current);
        mTotalPreviewDurationTextView = (TextView) findViewById(R.id.tv_mark_add_time_total);
        mPreviewThumbRecyclerView = (RecyclerView) findViewById(R.id.rcv_mark_add_preview_thumb);
        mMarkTemplateLinearLayout = (LinearLayout) findViewById(R.id.ll_mark_template);
        mAddTextLinearLayout = (LinearLayout) findViewById(R.id.ll_text_add);
        mAddImageLinearLayout = (LinearLayout) findViewById(R.id.ll_image_add);
        mPaintLinearLayout = (LinearLayout) findViewById(R.id.ll_paint);

        // Decoded icons for the crop overlay handles; the same edge bitmap is passed for all three
        // non-corner handle slots.
        Bitmap cornerBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_xuanzekuang_guanbi);
        Bitmap edgeBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_xuanzekuang_daxiao);
        mPreviewImageView.setCropOverlayCornerBitmap(cornerBmp, edgeBmp, edgeBmp, edgeBmp);
        // Starts with no rectangles and marks rectangle adding as external, so rectangles appear
        // here only through addCropRect calls in the menu handlers.
        mPreviewImageView.clearCropRectList();
        mPreviewImageView.setIsCropRectAddFromExternal(true);

        // Spacing decoration plus fixed size and no overscroll for the strip; items are squares
        // sized in onBindViewHolder.
        mPreviewThumbRecyclerView.addItemDecoration(new SpacesItemDecoration(KContentItemSpace));
        mPreviewThumbRecyclerView.setHasFixedSize(true);
        mPreviewThumbRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPreviewThumbRecyclerView.setVerticalScrollBarEnabled(true);
        if (mPreviewThumbAdapter == null) {
            mPreviewThumbAdapter = new PreviewThumbAdapter();
        }
        // Horizontal manager whose onLayoutChildren prints and drops any exception instead of
        // letting it propagate, and whose onSaveInstanceState returns null so no scroll position
        // is saved.
        mPreviewThumbLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        };
        // Prefetch and the view cache are turned off, so items coming back on screen are bound
        // again through onBindViewHolder, which releases and reloads that holder's thumbnail
        // decode.
        mPreviewThumbLinearLayoutManager.setInitialPrefetchItemCount(0);
        mPreviewThumbLinearLayoutManager.setItemPrefetchEnabled(false);
        mPreviewThumbRecyclerView.setLayoutManager(mPreviewThumbLinearLayoutManager);
        mPreviewThumbRecyclerView.setAdapter(mPreviewThumbAdapter);
        mPreviewThumbRecyclerView.setItemViewCacheSize(0);
    }

    @Override
    protected void initData() {
        // The path is read from the extra set by actionStart and passed unchanged to init; a
        // missing extra yields null.
        String tempPath = getIntent().getStringExtra(KSourceVideoPath);
        init(tempPath);
    }

    @Override
    protected void initListener() {
        initEvent();
    }

    /**
     * Left empty on purpose of the base contract; no view binding library is used here.
     */
    @Override
    protected void bindButterKnife() {

    }

    /**
     * Attaches every click, crop, move, draw and decode listener; runs after initView, so the
     * views used here already exist.
     */
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops frame extraction before leaving; the compose flag is not touched here and
                // is set in onDestroy.
                mExtractFrameExitAtomicFlag.getAndSet(true);
                finish();
            }
        });
        // Compose action: checks that at least one mark exists, stops extraction, shows a progress
        // dialog and runs VideoGPUComposer over the whole source video.
        mDoAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no marks recorded a short toast is shown and nothing is composed.
                if(mVideoProcessData == null || mVideoProcessData.videoMarkAddDataArrayList == null || mVideoProcessData.videoMarkAddDataArrayList.size() <= 0) {
                    ToastUtils.showShort("尚未添加任何水印！");
                    return;
                }
                File tempSourceFile = new File(mSourceVideoPath);
                // The output name is the folder, the source path's hashCode and the original file
                // name; for "/a/b/clip.mp4" hashing to 12345 it is PATH_RECORD_VIDEO +
                // "/12345_clip.mp4". This path is not prefixed with getFilesDir, unlike the frame
                // cache folder.
                String tempTargetFilePath = PathUtils.PATH_RECORD_VIDEO + "/" + mSourceVideoPath.hashCode() + "_" + tempSourceFile.getName();
                // Extraction is stopped first, so no more frames are converted, counted or saved
                // while the composer reads the same file.
                mExtractFrameExitAtomicFlag.getAndSet(true);
                // The dialog is created once; a second compose dismisses it before calling show
                // again.
                if(mVideoComposeProgressDialog == null) {
                    mVideoComposeProgressDialog = new MProgressDialog(VideoWaterMarkAddActivity.this);
                } else {
                    mVideoComposeProgressDialog.dismiss();
                }
                mVideoComposeProgressDialog.show();
                // Reset so the first frame the composer hands to onFrameBitmapProcess gets index
                // 0.
                mCurrentProcessVideoFrameIndex = -1;
                VideoGPUComposer composer = new VideoGPUComposer();
                // Normal quality and the shared interrupt flag go to the composer; onFinish posts
                // its UI work with runOnUiThread, while the other callbacks update fields and
                // views directly.
                boolean tempIsComposeStarted = composer.start(RootApp.getContext(),mSourceVideoPath, tempTargetFilePath, VideoGPUComposer.EComposeQualityType.EQualityNormal, mComposeInterruptAtomicFlag, new VideoGPUComposer.OnComposerStateListener() {
                    @Override
                    public void onVideoInfoExtract(String sourceVideoPath, float duration, int videoWidth, int videoHeight, int videoRotateAngle) {
                    }

                    // Called per frame with a canvas over the frame bitmap; it advances the frame
                    // counter, clears the canvas when marks exist, then draws each mark whose
                    // range contains the counter, rendering it once and reusing the cached result.
                    @Override
                    public boolean onFrameBitmapProcess(String sourceVideoPath, String outputFolder, Canvas frameBitmapCanvas, boolean videoNeedRotate, Object userTag) {
                        // The counter is advanced before any early return, so frames for which
                        // false is returned still use up an index and later frames stay aligned
                        // with the extracted indices.
                        mCurrentProcessVideoFrameIndex ++;
                        // Without a preview bitmap a toast is shown and false is returned; the
                        // composer decides what false means.
                        if(mVideoPreviewBitmap == null) {
                            ToastUtils.showShort("水印区域生成中，请稍后。。。");
                            return false;
                        }
                        if(mVideoProcessData == null) {
                            mVideoProcessData = new VideoProcessData();
                        }
                        // The clear paint uses PorterDuff CLEAR, so drawPaint sets every pixel of
                        // the frame canvas to transparent before marks are drawn; the paint is
                        // built once and kept on mVideoProcessData.
                        if(mVideoProcessData.videoMarkAddDataArrayList.size() > 0) {
                            if(mVideoProcessData.clearLastCanvasSameRectDrawPaint == null) {
                                Paint tempClearDrawPaint = new Paint();
                                tempClearDrawPaint.setColor(Color.TRANSPARENT);
                                tempClearDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                mVideoProcessData.clearLastCanvasSameRectDrawPaint = tempClearDrawPaint;
                            }
                            frameBitmapCanvas.drawPaint(mVideoProcessData.clearLastCanvasSameRectDrawPaint);
                        }
                        // Marks are visited in insertion order, so later marks are drawn over
                        // earlier ones where they overlap.
                        for (int i = 0; i < mVideoProcessData.videoMarkAddDataArrayList.size(); i++) {
                            VideoMarkAddData tempVideoMarkAddData = mVideoProcessData.videoMarkAddDataArrayList.get(i);
                            // The screen rectangle is mapped into image coordinates by the crop
                            // view once and then cached, so later moves of that rectangle do not
                            // change where the mark lands in the video.
                            if(tempVideoMarkAddData.canvasCropRect == null) {
                                tempVideoMarkAddData.canvasCropRect = mPreviewImageView.getActualCropRect(tempVideoMarkAddData.screenCropRect);
                            }
                            // A mark is drawn once for every range in its list that contains the
                            // current index; with a single open range (5, MAX) it appears from
                            // frame 5 to the end.
                            if(tempVideoMarkAddData.cropFrameIndexRegionList != null) {
                                for (Pair<Integer,Integer> tempFrameRegion : tempVideoMarkAddData.cropFrameIndexRegionList) {
                                    if (tempFrameRegion != null && tempFrameRegion.first <= mCurrentProcessVideoFrameIndex && tempFrameRegion.second >= mCurrentProcessVideoFrameIndex) {
                                        // Once rendered, the cached bitmap and rotatedCropRect are
                                        // used for all later frames, so text or path edits made
                                        // after the first render are not reflected in the output.
                                        if (tempVideoMarkAddData.markTargetBitmap != null) {
                                            frameBitmapCanvas.drawBitmap(tempVideoMarkAddData.markTargetBitmap, tempVideoMarkAddData.rotatedCropRect.left, tempVideoMarkAddData.rotatedCropRect.top, null);
                                        } else {
                                            // The mark is first rendered at the on-screen
                                            // rectangle's size into a transparent ARGB_8888
                                            // bitmap; only one content field is used, tested in
                                            // order template, text, picked image, path.
                                            Bitmap tempActualDrawBitmap = Bitmap.createBitmap(tempVideoMarkAddData.screenCropRect.width(), tempVideoMarkAddData.screenCropRect.height(), Bitmap.Config.ARGB_8888);
                                            Canvas tempActualDrawTargetCanvas = new Canvas(tempActualDrawBitmap);
                                            // 水印模板
                                            if (tempVideoMarkAddData.markTemplate != null) {
                                                // Template branch: fits the template inside the
                                                // rectangle keeping aspect ratio and centers it.
                                                int sourceBitmapWidth = tempVideoMarkAddData.markTemplate.templateBitmap.getWidth();
                                                int sourceBitmapHeight = tempVideoMarkAddData.markTemplate.templateBitmap.getHeight();
                                                int mountBitmapWidth = tempVideoMarkAddData.screenCropRect.width();
                                                int mountBitmapHeight = tempVideoMarkAddData.screenCropRect.height();
                                                float templateScale;
                                                // Fit rule: a wide box tries height first, a tall or
                                                // square box tries width first, then falls back if
                                                // the other side overflows. For a 300x200 box and a
                                                // 600x100 template, scale 200/100=2 gives width
                                                // 1200>300, so scale becomes 300/600=0.5 and the
                                                // drawn size is 300x50.
                                                if (mountBitmapWidth > mountBitmapHeight) {
                                                    templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                                    if (sourceBitmapWidth * templateScale > mountBitmapWidth) {
                                                        templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                                    }
                                                } else {
                                                    templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                                    if (sourceBitmapHeight * templateScale > mountBitmapHeight) {
                                                        templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                                    }
                                                }
                                                // Continuing that example, the drawn rectangle is
                                                // (0,75)-(300,125), centered by splitting the spare
                                                // 150 pixels of height evenly; the casts truncate
                                                // fractional pixels.
                                                int targetBitmapWidth = (int) (sourceBitmapWidth * templateScale);
                                                int targetBitmapHeight = (int) (sourceBitmapHeight * templateScale);
                                                Rect tempTemplateDrawRect = new Rect();
                                                tempTemplateDrawRect.left = (mountBitmapWidth - targetBitmapWidth) / 2;
                                                tempTemplateDrawRect.top = (mountBitmapHeight - targetBitmapHeight) / 2;
                                                tempTemplateDrawRect.right = tempTemplateDrawRect.left + targetBitmapWidth;
                                                tempTemplateDrawRect.bottom = tempTemplateDrawRect.top + targetBitmapHeight;
                                                tempActualDrawTargetCanvas.drawBitmap(tempVideoMarkAddData.markTemplate.templateBitmap, null, tempTemplateDrawRect, null);
                                            } else if (tempVideoMarkAddData.inputTextMark != null) {
                                                if (tempVideoMarkAddData.inputTextMark.inputMarkText != null && tempVideoMarkAddData.inputTextMark.inputMarkText.length() > 0) {
                                                    // The layout wraps text to the rectangle width with
                                                    // normal alignment and no extra spacing; it is built
                                                    // once and cached on the MarkText for later renders.
                                                    if (tempVideoMarkAddData.inputTextMark.textActualDrawStaticLayout == null) {
                                                        tempVideoMarkAddData.inputTextMark.textActualDrawStaticLayout = new StaticLayout(tempVideoMarkAddData.inputTextMark.inputMarkText, tempVideoMarkAddData.inputTextMark.inputMarkTextDrawPaint, tempVideoMarkAddData.screenCropRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                                    }
                                                    tempVideoMarkAddData.inputTextMark.textActualDrawStaticLayout.draw(tempActualDrawTargetCanvas);
                                                }
                                            } else if (tempVideoMarkAddData.markBitmap != null) {
                                                // Picked-image branch: the same fit-and-center rule
                                                // as the template branch, applied to the decoded
                                                // image; if the decode has not succeeded yet, no
                                                // content branch draws.
                                                int sourceBitmapWidth = tempVideoMarkAddData.markBitmap.getWidth();
                                                int sourceBitmapHeight = tempVideoMarkAddData.markBitmap.getHeight();
                                                int mountBitmapWidth = tempVideoMarkAddData.screenCropRect.width();
                                                int mountBitmapHeight = tempVideoMarkAddData.screenCropRect.height();
                                                float templateScale;
                                                if (mountBitmapWidth > mountBitmapHeight) {
                                                    templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                                    if (sourceBitmapWidth * templateScale > mountBitmapWidth) {
                                                        templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                                    }
                                                } else {
                                                    templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                                    if (sourceBitmapHeight * templateScale > mountBitmapHeight) {
                                                        templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                                    }
                                                }
                                                int targetBitmapWidth = (int) (sourceBitmapWidth * templateScale);
                                                int targetBitmapHeight = (int) (sourceBitmapHeight * templateScale);
                                                Rect tempTemplateDrawRect = new Rect();
                                                tempTemplateDrawRect.left = (mountBitmapWidth - targetBitmapWidth) / 2;
                                                tempTemplateDrawRect.top = (mountBitmapHeight - targetBitmapHeight) / 2;
                                                tempTemplateDrawRect.right = tempTemplateDrawRect.left + targetBitmapWidth;
                                                tempTemplateDrawRect.bottom = tempTemplateDrawRect.top + targetBitmapHeight;
                                                tempActualDrawTargetCanvas.drawBitmap(tempVideoMarkAddData.markBitmap, null, tempTemplateDrawRect, null);
                                            } else if (tempVideoMarkAddData.markPaint != null) {
                                                if (tempVideoMarkAddData.markPaint.markPaintDrawPaint != null && tempVideoMarkAddData.markPaint.markPath != null) {
                                                    tempActualDrawTargetCanvas.translate(-tempVideoMarkAddData.screenCropRect.left, -tempVideoMarkAddData.screenCropRect.top);
                                                    tempActualDrawTargetCanvas.drawPath(tempVideoMarkAddData.markPaint.markPath, tempVideoMarkAddData.markPaint.markPaintDrawPaint);
                                                }
                                            }
                                            // draw to target
                                            Bitmap mountDrawTargetBitmap = tempActualDrawBitmap;
                                            // - 缩放保证拉伸不糊
                                            float scaleDpi = (float) tempVideoMarkAddData.canvasCropRect.width() / tempVideoMarkAddData.screenCropRect.width();
                                            // The scale factor is the ratio of canvas width to
                                            // screen width; with a canvas rect 540 wide and a
                                            // screen rect 270 wide, a 270x90 render becomes
                                            // 540x180. Ratios within 1% of 1 skip rescaling.
                                            if (Math.abs(1.0f - scaleDpi) >= 1E-2) {
                                                int targetBitmapWidth = (int) (mountDrawTargetBitmap.getWidth() * scaleDpi);
                                                int targetBitmapHeight = (int) (mountDrawTargetBitmap.getHeight() * scaleDpi);
                                                mountDrawTargetBitmap = Bitmap.createScaledBitmap(mountDrawTargetBitmap, targetBitmapWidth, targetBitmapHeight, true);
                                            }
                                            // The scaled, unrotated render is stored first because
                                            // the rotate step below reads it from this field.
                                            tempVideoMarkAddData.markTargetBitmap = mountDrawTargetBitmap;
                                            // - 旋转
                                            if (videoNeedRotate) {
                                                // For rotated video the render turns by -90 degrees,
                                                // and its rectangle is mapped by rotate(-90) then a
                                                // translate by the canvas height, which sends (x, y)
                                                // to (y, H - x).
                                                mountDrawTargetBitmap = BitmapUtil.get90RotateBitmap(tempVideoMarkAddData.markTargetBitmap, -90);
                                                tempVideoMarkAddData.rotatedCropRect = new Rect(tempVideoMarkAddData.canvasCropRect);
                                                // Worked mapping with canvasCropRect (10,20,110,70)
                                                // and a canvas height of 1920: x in 10..110 and y in
                                                // 20..70 become left 20, top 1810, right 70, bottom
                                                // 1910, a 50x100 box with the sides swapped.
                                                Matrix tempMarkAppendMatrix = new Matrix();
                                                tempMarkAppendMatrix.setRotate(-90);
                                                tempMarkAppendMatrix.postTranslate(0, frameBitmapCanvas.getHeight());
                                                RectF tempRotatedRectF = new RectF(tempVideoMarkAddData.canvasCropRect);
                                                tempMarkAppendMatrix.mapRect(tempRotatedRectF);
                                                tempVideoMarkAddData.rotatedCropRect.left = (int)tempRotatedRectF.left;
                                                tempVideoMarkAddData.rotatedCropRect.top = (int)tempRotatedRectF.top;
                                                tempVideoMarkAddData.rotatedCropRect.right = (int)tempRotatedRectF.right;
                                                tempVideoMarkAddData.rotatedCropRect.bottom = (int)tempRotatedRectF.bottom;
                                            } else {
                                                // Without rotation the placement is a copy of the
                                                // canvas rectangle.
                                                tempVideoMarkAddData.rotatedCropRect = new Rect(tempVideoMarkAddData.canvasCropRect);
                                            }
                                            // The final, possibly rotated render replaces the
                                            // cache, so the cached branch above draws exactly what
                                            // this first frame drew, at the same top-left.
                                            tempVideoMarkAddData.markTargetBitmap = mountDrawTargetBitmap;
                                            frameBitmapCanvas.drawBitmap(mountDrawTargetBitmap, tempVideoMarkAddData.rotatedCropRect.left, tempVideoMarkAddData.rotatedCropRect.top, null);
                                        }
                                    }
                                }
                            }
                        }
                        // True is returned once all marks have been handled, including the case
                        // where no range matched this frame.
                        return true;
                    }

                    // Compose interrupted: the dialog is dismissed and a failure toast is shown;
                    // no output is opened.
                    @Override
                    public void onInterrupt(String sourceVideoPath, String outputFile) {
                        mVideoComposeProgressDialog.dismiss();
                        ToastUtils.showShort("加水印失败！");
                    }

                    // Compose finished: on the UI thread the dialog closes, the output file opens
                    // in the video preview screen and this screen finishes.
                    @Override
                    public void onFinish(String sourceVideoPath, String outputFile, long durationUs) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVideoComposeProgressDialog.dismiss();
                                PreviewVideoActivity.openActivity(VideoWaterMarkAddActivity.this,outputFile);
                                finish();
                            }
                        });
                    }
                });
                // A compose that cannot start calls no listener method, so its failure is shown here.
                if (!tempIsComposeStarted) {
                    mVideoComposeProgressDialog.dismiss();
                    ToastUtils.showShort("加水印失败！");
                }
            }
        });
        // Keeps the mark list in step with the overlay: every added rectangle gets a new empty
        // mark, and every removed rectangle closes its range at the current frame.
        mPreviewImageView.setOnCropRectAddRemoveListener(new CropOverlayView.OnCropRectAddRemoveListener() {
            // Creates a content-less mark for the new rectangle, open from the selected frame to
            // the end; content is attached by the handler that called addCropRect.
            @Override
            public void onCropRectAdd(Rect cropRect) {
                // 识别帧
                if(cropRect == null) return;
                // The selected index of -1 (nothing tapped yet) and 0 both map to frame 0, so
                // marks added before any tap start at the first frame.
                int tempDrawFrameIndex = 0;
                if(mCurrentSelectFrameIndex > 0) {
                    tempDrawFrameIndex = mCurrentSelectFrameIndex;
                }
                if(mVideoProcessData == null) {
                    mVideoProcessData = new VideoProcessData();
                }
                VideoMarkAddData tempVideoMarkAddData = new VideoMarkAddData();
                if(mVideoProcessData.videoMarkAddDataArrayList == null) {
                    mVideoProcessData.videoMarkAddDataArrayList = new ArrayList<>();
                }
                mVideoProcessData.videoMarkAddDataArrayList.add(tempVideoMarkAddData);
                tempVideoMarkAddData.screenCropRect = cropRect;
                tempVideoMarkAddData.cropFrameIndexRegionList = new ArrayList<>();
                // Integer.MAX_VALUE as the upper bound keeps the range open past the last frame,
                // however many frames the video has.
                Pair<Integer,Integer> tempFrameRegion = new Pair<>(tempDrawFrameIndex,Integer.MAX_VALUE);
                tempVideoMarkAddData.cropFrameIndexRegionList.add(tempFrameRegion);
            }

            // Shown when the overlay refuses another rectangle; the passed count is not used in
            // the message.
            @Override
            public void onCropRectAddFailForReachMax(int maxCounts) {
                ToastUtils.showShort("最大支持同时添加4个水印");
            }

            // Finds the mark by reference identity with the removed Rect, newest first, and edits
            // the first range containing the current frame. A range starting at that frame is
            // dropped; otherwise it ends the frame before, so (0, MAX) removed at frame 5 becomes
            // (0, 4).
            @Override
            public void onCropRectRemove(Rect cropRect) {
                if(cropRect == null) return;
                int tempCurrentDraFrameIndex = 0;
                if(mCurrentSelectFrameIndex > 0) {
                    tempCurrentDraFrameIndex = mCurrentSelectFrameIndex;
                }
                for (int j = mVideoProcessData.videoMarkAddDataArrayList.size() - 1 ; j >= 0 ; j--) {
                    VideoMarkAddData tempVideoMarkAddData = mVideoProcessData.videoMarkAddDataArrayList.get(j);
                    if (tempVideoMarkAddData.screenCropRect == cropRect) {
                        for (int k = 0; k < tempVideoMarkAddData.cropFrameIndexRegionList.size(); k++) {
                            Pair<Integer, Integer> tempFrameRegion = tempVideoMarkAddData.cropFrameIndexRegionList.get(k);
                            if (tempFrameRegion != null && tempFrameRegion.first <= tempCurrentDraFrameIndex && tempFrameRegion.second >= tempCurrentDraFrameIndex) {
                                if(tempFrameRegion.first == tempCurrentDraFrameIndex) {
                                    tempVideoMarkAddData.cropFrameIndexRegionList.remove(k);
                                } else {
                                    tempFrameRegion = new Pair<>(tempFrameRegion.first,tempCurrentDraFrameIndex - 1);
                                    tempVideoMarkAddData.cropFrameIndexRegionList.set(k,tempFrameRegion);
                                }
                                break;
                            }
                        }
                        // A mark left with no ranges is removed from the list entirely, so compose
                        // and thumbnail reloads no longer see it.
                        if(tempVideoMarkAddData.cropFrameIndexRegionList.size() <= 0) {
                            mVideoProcessData.videoMarkAddDataArrayList.remove(j);
                        }
                        break;
                    }
                }
            }
        });
        mPreviewImageView.setOnCropRectMoveListener(new CropOverlayView.OnCropRectMoveListener() {
            // Touch down on a rectangle: for a path mark active at the current frame, a touch
            // inside the rectangle starts a new subpath there; the other mark types ignore
            // touches.
            @Override
            public void onDown(Rect cropRect, int trackX, int trackY) {
                int tempCurrentDraFrameIndex = 0;
                if(mCurrentSelectFrameIndex > 0) {
                    tempCurrentDraFrameIndex = mCurrentSelectFrameIndex;
                }
                for (int j = mVideoProcessData.videoMarkAddDataArrayList.size() - 1 ; j >= 0 ; j--) {
                    VideoMarkAddData tempVideoMarkAddData = mVideoProcessData.videoMarkAddDataArrayList.get(j);
                    if (tempVideoMarkAddData.screenCropRect == cropRect) {
                        for (int k = 0; k < tempVideoMarkAddData.cropFrameIndexRegionList.size(); k++) {
                            Pair<Integer, Integer> tempFrameRegion = tempVideoMarkAddData.cropFrameIndexRegionList.get(k);
                            if (tempFrameRegion != null && tempFrameRegion.first <= tempCurrentDraFrameIndex && tempFrameRegion.second >= tempCurrentDraFrameIndex) {
                                if(tempVideoMarkAddData.markTemplate != null) {

                                } else if(tempVideoMarkAddData.inputTextMark != null) {

                                } else if(tempVideoMarkAddData.markBitmap != null) {

                                } else if(tempVideoMarkAddData.markPaint != null) {
                                    if(cropRect.contains(trackX,trackY)) {
                                        if(tempVideoMarkAddData.markPaint.markPath == null) {
                                            tempVideoMarkAddData.markPaint.markPath = new Path();
                                        }
                                        tempVideoMarkAddData.markPaint.markPath.moveTo(trackX,trackY);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }

            // Touch move: for an active path mark, a point inside the rectangle extends the stroke
            // with lineTo and redraws the overlay. Points outside are dropped, so re-entering
            // joins the last kept point with a straight segment.
            @Override
            public void onMove(Rect cropRect, int trackX, int trackY) {
                int tempCurrentDraFrameIndex = 0;
                if(mCurrentSelectFrameIndex > 0) {
                    tempCurrentDraFrameIndex = mCurrentSelectFrameIndex;
                }
                for (int j = mVideoProcessData.videoMarkAddDataArrayList.size() - 1 ; j >= 0 ; j--) {
                    VideoMarkAddData tempVideoMarkAddData = mVideoProcessData.videoMarkAddDataArrayList.get(j);
                    if (tempVideoMarkAddData.screenCropRect == cropRect) {
                        for (int k = 0; k < tempVideoMarkAddData.cropFrameIndexRegionList.size(); k++) {
                            Pair<Integer, Integer> tempFrameRegion = tempVideoMarkAddData.cropFrameIndexRegionList.get(k);
                            if (tempFrameRegion != null && tempFrameRegion.first <= tempCurrentDraFrameIndex && tempFrameRegion.second >= tempCurrentDraFrameIndex) {
                                if(tempVideoMarkAddData.markTemplate != null) {

                                } else if(tempVideoMarkAddData.inputTextMark != null) {

                                } else if(tempVideoMarkAddData.markBitmap != null) {

                                } else if(tempVideoMarkAddData.markPaint != null) {
                                    if(cropRect.contains(trackX,trackY)) {
                                        if(tempVideoMarkAddData.markPaint.markPath == null) {
                                            tempVideoMarkAddData.markPaint.markPath = new Path();
                                            tempVideoMarkAddData.markPaint.markPath.moveTo(trackX,trackY);
                                        } else {
                                            tempVideoMarkAddData.markPaint.markPath.lineTo(trackX,trackY);
                                        }
                                        mPreviewImageView.refreshOverlayView();
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        });
        mPreviewImageView.setOnCropRectDrawListener(new CropOverlayView.OnCropRectDrawListener() {
            // Draws a mark's content inside its rectangle on the overlay canvas in screen
            // coordinates; it uses the same range lookup and fit rule as compose, but offsets by
            // the rectangle's left and top instead of rendering to a separate bitmap.
            @Override
            public void onDraw(Rect cropRect, Canvas canvas) {
                int tempCurrentDraFrameIndex = 0;
                if(mCurrentSelectFrameIndex > 0) {
                    tempCurrentDraFrameIndex = mCurrentSelectFrameIndex;
                }
                for (int j = mVideoProcessData.videoMarkAddDataArrayList.size() - 1 ; j >= 0 ; j--) {
                    VideoMarkAddData tempVideoMarkAddData = mVideoProcessData.videoMarkAddDataArrayList.get(j);
                    if (tempVideoMarkAddData.screenCropRect == cropRect) {
                        for (int k = 0; k < tempVideoMarkAddData.cropFrameIndexRegionList.size(); k++) {
                            Pair<Integer, Integer> tempFrameRegion = tempVideoMarkAddData.cropFrameIndexRegionList.get(k);
                            if (tempFrameRegion != null && tempFrameRegion.first <= tempCurrentDraFrameIndex && tempFrameRegion.second >= tempCurrentDraFrameIndex) {
                                if(tempVideoMarkAddData.markTemplate != null) {
                                    int sourceBitmapWidth = tempVideoMarkAddData.markTemplate.templateBitmap.getWidth();
                                    int sourceBitmapHeight = tempVideoMarkAddData.markTemplate.templateBitmap.getHeight();
                                    int mountBitmapWidth = cropRect.width();
                                    int mountBitmapHeight = cropRect.height();
                                    float templateScale;
                                    if(mountBitmapWidth > mountBitmapHeight) {
                                        templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                        if(sourceBitmapWidth * templateScale > mountBitmapWidth) {
                                            templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                        }
                                    } else {
                                        templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                        if(sourceBitmapHeight * templateScale > mountBitmapHeight) {
                                            templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                        }
                                    }
                                    int targetBitmapWidth = (int) (sourceBitmapWidth * templateScale);
                                    int targetBitmapHeight = (int) (sourceBitmapHeight * templateScale);
                                    Rect tempTemplateDrawRect = new Rect();
                                    tempTemplateDrawRect.left = tempVideoMarkAddData.screenCropRect.left + (mountBitmapWidth - targetBitmapWidth) / 2;
                                    tempTemplateDrawRect.top = tempVideoMarkAddData.screenCropRect.top + (mountBitmapHeight - targetBitmapHeight) / 2;
                                    tempTemplateDrawRect.right = tempTemplateDrawRect.left + targetBitmapWidth;
                                    tempTemplateDrawRect.bottom = tempTemplateDrawRect.top + targetBitmapHeight;
                                    canvas.drawBitmap(tempVideoMarkAddData.markTemplate.templateBitmap,null,tempTemplateDrawRect,null);
                                } else if(tempVideoMarkAddData.inputTextMark != null) {
                                    if(tempVideoMarkAddData.inputTextMark.inputMarkText != null && tempVideoMarkAddData.inputTextMark.inputMarkText.length() > 0) {
                                        // This layout is built again on every overlay draw rather
                                        // than cached, and the canvas is moved to the rectangle's
                                        // top-left before drawing.
                                        StaticLayout textStaticLayout = new StaticLayout(tempVideoMarkAddData.inputTextMark.inputMarkText, tempVideoMarkAddData.inputTextMark.inputMarkTextDrawPaint, tempVideoMarkAddData.screenCropRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                                        canvas.translate(tempVideoMarkAddData.screenCropRect.left, tempVideoMarkAddData.screenCropRect.top);
                                        textStaticLayout.draw(canvas);
                                    }
                                } else if(tempVideoMarkAddData.markBitmap != null) {
                                    int sourceBitmapWidth = tempVideoMarkAddData.markBitmap.getWidth();
                                    int sourceBitmapHeight = tempVideoMarkAddData.markBitmap.getHeight();
                                    int mountBitmapWidth = cropRect.width();
                                    int mountBitmapHeight = cropRect.height();
                                    float templateScale;
                                    if(mountBitmapWidth > mountBitmapHeight) {
                                        templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                        if(sourceBitmapWidth * templateScale > mountBitmapWidth) {
                                            templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                        }
                                    } else {
                                        templateScale = (float) mountBitmapWidth / sourceBitmapWidth;
                                        if(sourceBitmapHeight * templateScale > mountBitmapHeight) {
                                            templateScale = (float) mountBitmapHeight / sourceBitmapHeight;
                                        }
                                    }
                                    int targetBitmapWidth = (int) (sourceBitmapWidth * templateScale);
                                    int targetBitmapHeight = (int) (sourceBitmapHeight * templateScale);
                                    Rect tempTemplateDrawRect = new Rect();
                                    tempTemplateDrawRect.left = tempVideoMarkAddData.screenCropRect.left + (mountBitmapWidth - targetBitmapWidth) / 2;
                                    tempTemplateDrawRect.top = tempVideoMarkAddData.screenCropRect.top + (mountBitmapHeight - targetBitmapHeight) / 2;
                                    tempTemplateDrawRect.right = tempTemplateDrawRect.left + targetBitmapWidth;
                                    tempTemplateDrawRect.bottom = tempTemplateDrawRect.top + targetBitmapHeight;
                                    canvas.drawBitmap(tempVideoMarkAddData.markBitmap,null,tempTemplateDrawRect,null);
                                } else if(tempVideoMarkAddData.markPaint != null) {
                                    if(tempVideoMarkAddData.markPaint.markPaintDrawPaint != null && tempVideoMarkAddData.markPaint.markPath != null) {
                                        canvas.drawPath(tempVideoMarkAddData.markPaint.markPath,tempVideoMarkAddData.markPaint.markPaintDrawPaint);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        });

        mPreviewImageDecodeListener = new ImageManager.OnImageStateChangeListener() {
            // Shows a decoded full-size frame and also stores it as mVideoPreviewBitmap, which
            // compose checks before drawing marks.
            @Override
            public void onDecodeSuccess(String sourceImagePath, Bitmap bitmap, Bitmap reuseInBitmap, Object userTag) {
                mVideoPreviewBitmap = bitmap;
                mPreviewImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onDecodeFail(String sourceImagePath, String errorMessage, Object userTag) {
            }
        };

        // Template menu: turns off external move intercept (the paint confirm turns it on) and
        // opens the template chooser; its resource id returns through onActivityResult as
        // "choose_result".
        mMarkTemplateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreviewImageView.setIsCropRectMoveInterceptFromExternal(false);
                TemplateChooseActivity.actionStartForResult(VideoWaterMarkAddActivity.this);
            }
        });
        // Text menu: opens the text input screen for a result, read in onActivityResult from
        // "input_result", "input_text", "text_color" and "text_transparency".
        mAddTextLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreviewImageView.setIsCropRectMoveInterceptFromExternal(false);
                MarkTexInputActivity.actionStartForResult(VideoWaterMarkAddActivity.this);
            }
        });
        // Image menu: picks one image from the gallery or camera and adds a rectangle whose mark
        // gets that image once it decodes.
        mAddImageLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreviewImageView.setIsCropRectMoveInterceptFromExternal(false);
                RxImagePicker.with().single(true).showCamera(true).start(mContext).subscribe(new BaseObserver<List<Image>>() {
                    @Override
                    public void onNext(List<Image> images) {
                        // An empty or null selection adds nothing; only the first image is used.
                        if (images == null || images.size() <= 0 ) {
                            return;
                        }
                        Image tempMarkImage = images.get(0);
                        final String tempMarkBitmapPath = tempMarkImage.path;
                        // A null rectangle means the overlay refused it, so no mark is recorded.
                        Rect tempCropRect = mPreviewImageView.addCropRect();
                        if(tempCropRect == null) return;
                        mPreviewImageView.refreshOverlayView();
                        int tempDrawFrameIndex = 0;
                        if(mCurrentSelectFrameIndex > 0) {
                            tempDrawFrameIndex = mCurrentSelectFrameIndex;
                        }
                        if(mVideoProcessData == null) {
                            mVideoProcessData = new VideoProcessData();
                        }
                        final VideoMarkAddData videoMarkAddData = new VideoMarkAddData();
                        if(mVideoProcessData.videoMarkAddDataArrayList == null) {
                            mVideoProcessData.videoMarkAddDataArrayList = new ArrayList<>();
                        }
                        mVideoProcessData.videoMarkAddDataArrayList.add(videoMarkAddData);
                        videoMarkAddData.screenCropRect = tempCropRect;
                        videoMarkAddData.cropFrameIndexRegionList = new ArrayList<>();
                        Pair<Integer,Integer> tempFrameRegion = new Pair<>(tempDrawFrameIndex,Integer.MAX_VALUE);
                        videoMarkAddData.cropFrameIndexRegionList.add(tempFrameRegion);
                        // markBitmap is set only when the decode listener reports success; until
                        // then the mark has no content and the overlay draws nothing in its
                        // rectangle.
                        ImageManager.getInstance().loadImage(tempMarkBitmapPath, false, null, new ImageManager.OnImageStateChangeListener() {
                            @Override
                            public void onDecodeSuccess(String sourceImagePath, Bitmap bitmap, Bitmap reuseInBitmap, Object userTag) {
                                videoMarkAddData.markBitmap = bitmap;
                                mPreviewImageView.refreshOverlayView();
                            }

                            @Override
                            public void onDecodeFail(String sourceImagePath, String errorMessage, Object userTag) {

                            }
                        });
                    }
                });
            }
        });
        mPaintLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paint menu: shows the options dialog, and on confirm adds a rectangle with an
                // empty freehand stroke styled from the chosen color, alpha and size.
                final PaintOptionPopupDialog tempPaintOptionPopupDialog = new PaintOptionPopupDialog();
                tempPaintOptionPopupDialog.show(getSupportFragmentManager(),null);
                tempPaintOptionPopupDialog.setOnPopUpStateListener(new PaintOptionPopupDialog.OnPopUpStateListener() {
                    @Override
                    public void onConfirm() {
                        // Intercept is turned on so touches inside the rectangle reach onDown and
                        // onMove, which record the stroke path.
                        Rect tempCropRect = mPreviewImageView.addCropRect();
                        if(tempCropRect == null) return;
                        mPreviewImageView.refreshOverlayView();
                        mPreviewImageView.setIsCropRectMoveInterceptFromExternal(true);
                        int tempDrawFrameIndex = 0;
                        if(mCurrentSelectFrameIndex > 0) {
                            tempDrawFrameIndex = mCurrentSelectFrameIndex;
                        }
                        if(mVideoProcessData == null) {
                            mVideoProcessData = new VideoProcessData();
                        }
                        VideoMarkAddData videoMarkAddData = new VideoMarkAddData();
                        if(mVideoProcessData.videoMarkAddDataArrayList == null) {
                            mVideoProcessData.videoMarkAddDataArrayList = new ArrayList<>();
                        }
                        mVideoProcessData.videoMarkAddDataArrayList.add(videoMarkAddData);
                        videoMarkAddData.screenCropRect = tempCropRect;
                        videoMarkAddData.cropFrameIndexRegionList = new ArrayList<>();
                        Pair<Integer,Integer> tempFrameRegion = new Pair<>(tempDrawFrameIndex,Integer.MAX_VALUE);
                        videoMarkAddData.cropFrameIndexRegionList.add(tempFrameRegion);
                        videoMarkAddData.markPaint = new MarkPaint();
                        videoMarkAddData.markPaint.markPaintDrawPaint = new Paint();
                        // Round caps and joins with stroke style make the recorded polyline look
                        // like a continuous brush line.
                        videoMarkAddData.markPaint.markPaintDrawPaint.setAntiAlias(true);
                        videoMarkAddData.markPaint.markPaintDrawPaint.setStrokeCap(Paint.Cap.ROUND);
                        videoMarkAddData.markPaint.markPaintDrawPaint.setStrokeJoin(Paint.Join.ROUND);
                        videoMarkAddData.markPaint.markPaintDrawPaint.setStyle(Paint.Style.STROKE);
                        String colorValue = tempPaintOptionPopupDialog.getColor();
                        int transparencyValue = tempPaintOptionPopupDialog.getAlpha();
                        int sizeValue = tempPaintOptionPopupDialog.getSize();
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse; alpha is taken as 0 to 255 and size as the stroke width in
                        // pixels.
                        videoMarkAddData.markPaint.markPaintDrawPaint.setColor(Color.parseColor(colorValue));
                        videoMarkAddData.markPaint.markPaintDrawPaint.setAlpha(transparencyValue);
                        videoMarkAddData.markPaint.markPaintDrawPaint.setStrokeWidth(sizeValue);
                        tempPaintOptionPopupDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops both worker loops by flag, frees the YUV converter if one was made and releases the
     * large preview decode listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mExtractFrameExitAtomicFlag.getAndSet(true);
        mComposeInterruptAtomicFlag.getAndSet(true);
        if(mYUV2BitmapConverter != null) {
            mYUV2BitmapConverter.release();
        }
        ImageManager.getInstance().releaseImage(null,mPreviewImageDecodeListener);
    }

    /**
     * Handles the results of the preview, text input and template chooser screens; a null intent
     * does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data == null) {
            return;
        }
        // A "preview_result" extra is handled and returned from before the text and template
        // checks run.
        String tempPreviewResult = data.getStringExtra("preview_result");
        if (tempPreviewResult != null) {
            // An empty preview result deletes the files in the frame cache folder (creating the
            // folder if absent), which are the files the thumbnails load from.
            if (tempPreviewResult.length() <= 0) {
                File rootFolder = getFilesDir();
                if (rootFolder == null || !rootFolder.exists()) {
                    return;
                }
                String tempFolderPath = rootFolder.getPath() + KTempCacheFolder;
                File tempRecordFolder = new File(tempFolderPath);
                if (!tempRecordFolder.exists() || !tempRecordFolder.isDirectory()) {
                    if (!tempRecordFolder.mkdirs()) {
                        return;
                    }
                }
                File[] subFileArray = tempRecordFolder.listFiles();
                if (subFileArray != null) {
                    for (File tempSubFile : subFileArray) {
                        tempSubFile.delete();
                    }
                }
            }
            // The save-click result closes this screen as well.
            if (tempPreviewResult.equals("preview_result_save_click")) {
                finish();
            }
            return;
        } else {
            String tempInputResult = data.getStringExtra("input_result");
            if (tempInputResult != null){
                // Text result: adds a rectangle and a text mark at the selected frame; nothing is
                // added if the overlay refuses the rectangle.
                Rect tempCropRect = mPreviewImageView.addCropRect();
                if(tempCropRect != null) {
                    mPreviewImageView.refreshOverlayView();
                    int tempDrawFrameIndex = 0;
                    if(mCurrentSelectFrameIndex > 0) {
                        tempDrawFrameIndex = mCurrentSelectFrameIndex;
                    }
                    if(mVideoProcessData == null) {
                        mVideoProcessData = new VideoProcessData();
                    }
                    VideoMarkAddData videoMarkAddData = new VideoMarkAddData();
                    if(mVideoProcessData.videoMarkAddDataArrayList == null) {
                        mVideoProcessData.videoMarkAddDataArrayList = new ArrayList<>();
                    }
                    mVideoProcessData.videoMarkAddDataArrayList.add(videoMarkAddData);
                    videoMarkAddData.screenCropRect = tempCropRect;
                    videoMarkAddData.cropFrameIndexRegionList = new ArrayList<>();
                    Pair<Integer,Integer> tempFrameRegion = new Pair<>(tempDrawFrameIndex,Integer.MAX_VALUE);
                    videoMarkAddData.cropFrameIndexRegionList.add(tempFrameRegion);
                    MarkText inputTextMark = new MarkText();
                    inputTextMark.inputMarkText = data.getStringExtra("input_text");
                    inputTextMark.inputMarkTextColor = data.getStringExtra("text_color");
                    // Alpha defaults to 255, fully opaque, when the extra is missing.
                    inputTextMark.inputMarkTextAlpha = data.getIntExtra("text_transparency",255);
                    inputTextMark.inputMarkTextDrawPaint = new TextPaint();
                    inputTextMark.inputMarkTextDrawPaint.setColor(Color.parseColor(inputTextMark.inputMarkTextColor));
                    inputTextMark.inputMarkTextDrawPaint.setAlpha(inputTextMark.inputMarkTextAlpha);
                    // Text size is fixed at 45 pixels; the rectangle width decides where lines
                    // wrap.
                    inputTextMark.inputMarkTextDrawPaint.setTextSize(45.0f);
                    videoMarkAddData.inputTextMark = inputTextMark;
                }
            }
        }
        // getIntExtra returns 0 when no template was chosen, and 0 is treated as none; this check
        // runs after the text branch too.
        int tempMarkTemplateResourceId = data.getIntExtra("choose_result",0);
        if(tempMarkTemplateResourceId != 0) {
            Rect tempCropRect = mPreviewImageView.addCropRect();
            if(tempCropRect == null) return;
            mPreviewImageView.refreshOverlayView();
            int tempDrawFrameIndex = 0;
            if(mCurrentSelectFrameIndex > 0) {
                tempDrawFrameIndex = mCurrentSelectFrameIndex;
            }
            if(mVideoProcessData == null) {
                mVideoProcessData = new VideoProcessData();
            }
            VideoMarkAddData videoMarkAddData = new VideoMarkAddData();
            if(mVideoProcessData.videoMarkAddDataArrayList == null) {
                mVideoProcessData.videoMarkAddDataArrayList = new ArrayList<>();
            }
            mVideoProcessData.videoMarkAddDataArrayList.add(videoMarkAddData);
            videoMarkAddData.screenCropRect = tempCropRect;
            videoMarkAddData.cropFrameIndexRegionList = new ArrayList<>();
            Pair<Integer,Integer> tempFrameRegion = new Pair<>(tempDrawFrameIndex,Integer.MAX_VALUE);
            videoMarkAddData.cropFrameIndexRegionList.add(tempFrameRegion);
            MarkTemplate tempMarkTemplate = new MarkTemplate();
            // The template is decoded from the app's resources at full size and scaled down at
            // draw time.
            tempMarkTemplate.templateBitmap = BitmapFactory.decodeResource(getResources(), tempMarkTemplateResourceId);
            videoMarkAddData.markTemplate = tempMarkTemplate;
        }
    }

    /**
     * initialize property and start extract
     * @param sourceVideoPath the source video path
     */
    private void init(final String sourceVideoPath) {
        // Stores the path for the extractor and compose, then starts one extraction thread; called
        // once from initData.
        mSourceVideoPath = sourceVideoPath;
        (new ExtractVideoThread()).start();
    }

    // ============================================================================

    private class VideoFrameData {
        /**
         * index is the extraction count starting at 0, presentationTimeUs is the frame time in
         * microseconds, frameFilePath is where its bitmap was saved.
         */
        public int index;
        public long presentationTimeUs;
        public String frameFilePath;
    }

    /**
     * Container for all marks plus the cached CLEAR paint used by compose; one instance is created
     * lazily and reused.
     */
    private class VideoProcessData {
        public ArrayList<VideoMarkAddData> videoMarkAddDataArrayList;
        // 循环利用的画笔，每次执行之前先清理画布。
        public Paint clearLastCanvasSameRectDrawPaint;
    }

    /**
     * One watermark. screenCropRect is the same Rect object the overlay holds, which the listeners
     * match by identity; canvasCropRect and rotatedCropRect are filled on the first compose;
     * ranges are inclusive frame indexes; markTargetBitmap is the cached render; and one content
     * field is expected to be set.
     */
    private class VideoMarkAddData {
        public Rect screenCropRect;
        public Rect canvasCropRect;
        public Rect rotatedCropRect;
        public List<Pair<Integer,Integer>> cropFrameIndexRegionList;
        public Bitmap markTargetBitmap;
        public MarkTemplate markTemplate;
        public MarkText inputTextMark;
        public MarkPaint markPaint;
        public Bitmap markBitmap;
    }

    /**
     * Resource template: the bitmap decoded from the chosen resource id; location is not read in
     * this class.
     */
    private class MarkTemplate {
        public Bitmap templateBitmap;
        public int location;
    }

    /**
     * Text mark: color and alpha are applied to the TextPaint when it is created; the StaticLayout
     * is filled in and cached by compose.
     */
    private class MarkText {
        public String inputMarkText;
        public int inputMarkTextAlpha;
        public String inputMarkTextColor;
        public TextPaint inputMarkTextDrawPaint;
        public StaticLayout textActualDrawStaticLayout;
    }

    /**
     * Freehand mark: the paint is styled on dialog confirm, and the path is created on first touch
     * in screen coordinates.
     */
    private class MarkPaint {
        public Paint markPaintDrawPaint ;
        public Path markPath;
    }

    /**
     * Background thread that runs one extraction pass of the source video.
     */
    private class ExtractVideoThread extends Thread {
        @Override
        public void run() {
            extractMedia();
        }

        /**
         * Resets counters, empties the frame cache folder, then streams frames from the extractor,
         * converting, saving and posting each one to the UI thread.
         */
        private void extractMedia() {
            mCurrentExtractVideoFrameIndex = -1;
            mIsFirstVideoFrameGot = false;
            // Clears the stop flag set by any earlier exit, so a new pass can run.
            mExtractFrameExitAtomicFlag.getAndSet(false);
            File rootFolder = getFilesDir();
            if (rootFolder != null && rootFolder.exists()) {
                String tempFolderPath = rootFolder.getPath() + KTempCacheFolder;
                File tempRecordFolder = new File( tempFolderPath);
                if (!tempRecordFolder.exists() || !tempRecordFolder.isDirectory()) {
                    if (!tempRecordFolder.mkdirs()) {
                        return;
                    }
                }
                // Old frame files from earlier runs are deleted so file names indexed from 0
                // cannot collide with stale data.
                File[] subFileArray = tempRecordFolder.listFiles();
                if(subFileArray != null) {
                    for (File tempSubFile : subFileArray) {
                        tempSubFile.delete();
                    }
                }

                try {
                    // Dimensions are reset before extraction so onFrameExtract sees values from
                    // this video only.
                    mVideoWidth = 0;
                    mVideoHeight = 0;
                    mVideoRotateAngle = 0;
                    // Exceptions thrown by the extractor are printed and end the pass; frames
                    // already posted stay in the list.
                    Video2FrameExtractor.extractMedia(mSourceVideoPath, mExtractFrameExitAtomicFlag, new Video2FrameExtractor.OnExtractorStateListener() {
                        // Stores video size and rotation for conversion, then shows the total
                        // time; the duration is treated as whole seconds here, so 3725 becomes
                        // 01:02:05.
                        @Override
                        public void onVideoInfoExtract(String sourceVideoPath, final long duration, final int videoWidth, final int videoHeight, int videoRotateAngle) {
                            if(mExtractFrameExitAtomicFlag.get()) return;
                            mVideoWidth = videoWidth;
                            mVideoHeight = videoHeight;
                            mVideoRotateAngle = videoRotateAngle;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long hour = duration / 3600;
                                    long minute = (duration % 3600) / 60;
                                    long second = (duration % 3600) % 60;
                                    String durationStr = String.format("%02d:%02d:%02d",hour,minute,second);
                                    mTotalPreviewDurationTextView.setText(durationStr);
                                }
                            });
                        }

                        // Per decoded frame: counts it, converts the YUV image to an ARGB bitmap,
                        // saves it under the cache folder and posts a FrameExtractRunnable.
                        @Override
                        public void onFrameExtract(android.media.Image image, long presentationTimeUs) {
                            if(mExtractFrameExitAtomicFlag.get()) {
                                return;
                            }
                            mCurrentExtractVideoFrameIndex ++;
                            // The converter is created on this thread at the first frame and
                            // released in onDestroy.
                            if(mYUV2BitmapConverter == null) {
                                mYUV2BitmapConverter = new YUV2BitmapConverter();
                                mYUV2BitmapConverter.initConverter(VideoWaterMarkAddActivity.this);
                            }
                            Bitmap tempDecodeBitmap = mYUV2BitmapConverter.convertYUV420SPImage2BitmapARGB8888(image,mBitmapForVideoFrameExtractReuse,mVideoWidth,mVideoHeight,mVideoRotateAngle,true);
                            // 保存首次预览图
                            if(mVideoPreviewBitmap == null) {
                                // The first bitmap is kept for the preview and compose, so it is
                                // not passed back for reuse; later outputs are reused for the next
                                // conversion.
                                mVideoPreviewBitmap = tempDecodeBitmap;
                            } else {
                                mBitmapForVideoFrameExtractReuse = tempDecodeBitmap;
                            }
                            // File name is the path's hashCode, "_" and the frame index, for
                            // example tempFolderPath + "/12345_0" for the first frame.
                            String tempSavePath =  tempFolderPath + "/" + mSourceVideoPath.hashCode() + "_" +  mCurrentExtractVideoFrameIndex;
                            BitmapUtil.saveBitmap(tempDecodeBitmap, tempSavePath);
                            VideoFrameData videoFrameData = new VideoFrameData();
                            videoFrameData.index = mCurrentExtractVideoFrameIndex;
                            videoFrameData.presentationTimeUs = presentationTimeUs;
                            videoFrameData.frameFilePath = tempSavePath;
                            FrameExtractRunnable frameExtractRunnable = new FrameExtractRunnable();
                            frameExtractRunnable.videoFrameData = videoFrameData;
                            // Until the UI thread marks the first frame shown, each posted
                            // runnable carries the preview bitmap, so several early runnables may
                            // carry it.
                            if(!mIsFirstVideoFrameGot) {
                                frameExtractRunnable.firstFrameBitmap = mVideoPreviewBitmap;
                            }
                            runOnUiThread(frameExtractRunnable);
                        }

                        // End of extraction: when the stop flag is set it returns early, and
                        // otherwise it also takes no action.
                        @Override
                        public void onFinish() {
                            if(mExtractFrameExitAtomicFlag.get()) {
                                return;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ============================================================================

    private class FrameExtractRunnable implements Runnable {
        /**
         * Frame handed from the extraction thread, and the preview bitmap when the first frame has
         * not been shown yet.
         */
        public VideoFrameData videoFrameData;
        public Bitmap firstFrameBitmap;

        @Override
        public void run() {
            // Runs on the UI thread: shows the first frame once, registers existing crop
            // rectangles as marks when the list is empty, then appends the frame and notifies the
            // adapter.
            if(videoFrameData == null) return;
            if(!mIsFirstVideoFrameGot && firstFrameBitmap != null) {
                mIsFirstVideoFrameGot = true;
                mPreviewImageView.setImageBitmap(firstFrameBitmap);
            }
            // 首帧到达时，把已有的裁剪框登记为水印数据
            if(mVideoFrameList.size() <= 0) {
                // At the first frame, any rectangles already in the overlay become content-less
                // marks open from the selected frame, and the mark list is created even when there
                // are none.
                if(mVideoProcessData == null) {
                    mVideoProcessData = new VideoProcessData();
                }
                List<Rect> tempCropRectList = mPreviewImageView.getCropRectList();
                if(tempCropRectList != null && tempCropRectList.size() > 0) {
                    if(mVideoProcessData.videoMarkAddDataArrayList == null) {
                        mVideoProcessData.videoMarkAddDataArrayList = new ArrayList<>();
                    }
                    for (Rect tempCropRect : tempCropRectList) {
                        VideoMarkAddData tempVideoMarkAddData = new VideoMarkAddData();
                        mVideoProcessData.videoMarkAddDataArrayList.add(tempVideoMarkAddData);
                        tempVideoMarkAddData.screenCropRect = tempCropRect;
                        if(tempVideoMarkAddData.cropFrameIndexRegionList == null) {
                            tempVideoMarkAddData.cropFrameIndexRegionList = new ArrayList<>();
                        }
                        int tempDrawFrameIndex = 0;
                        if(mCurrentSelectFrameIndex > 0) {
                            tempDrawFrameIndex = mCurrentSelectFrameIndex;
                        }
                        Pair<Integer,Integer> tempFrameRegion = new Pair<>(tempDrawFrameIndex,Integer.MAX_VALUE);
                        tempVideoMarkAddData.cropFrameIndexRegionList.add(tempFrameRegion);
                    }
                } else {
                    if(mVideoProcessData.videoMarkAddDataArrayList == null) {
                        mVideoProcessData.videoMarkAddDataArrayList = new ArrayList<>();
                    }
                }
            }
            // The first append triggers a full refresh, later ones an insert at the end, so the
            // adapter position of a frame equals its index.
            mVideoFrameList.add(videoFrameData);
            if(mVideoFrameList.size() <= 1) {
                mPreviewThumbAdapter.notifyDataSetChanged();
            } else {
                mPreviewThumbAdapter.notifyItemInserted(mVideoFrameList.size() - 1);
            }
        }
    }

    // ============================================================================

    private class PreviewThumbAdapter extends RecyclerView.Adapter{
        /**
         * Adapter over mVideoFrameList; each item is a square thumbnail of a saved frame file with
         * a highlight view for the selected frame.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_erase_prev_thumb, parent, false);
            PreviewThumbItemViewHolder vh = new PreviewThumbItemViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Items are squares as wide as the strip is tall; getHeight is 0 before the strip has
            // been laid out.
            PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder)holder;
            ViewGroup.LayoutParams lp = previewThumbItemViewHolder.itemView.getLayoutParams();
            int itemWH = mPreviewThumbRecyclerView.getHeight();
            if(lp == null) {
                lp = new ViewGroup.LayoutParams(itemWH,itemWH);
                previewThumbItemViewHolder.itemView.setLayoutParams(lp);
            } else {
                lp.width = itemWH;
                lp.height = itemWH;
            }
            VideoFrameData videoFrameData = mVideoFrameList.get(position);
            previewThumbItemViewHolder.itemIndex = videoFrameData.index;
            previewThumbItemViewHolder.data = videoFrameData;
            // The highlight is shown only on the item whose frame index equals the selected index.
            if(mCurrentSelectFrameIndex == videoFrameData.index){
                previewThumbItemViewHolder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                previewThumbItemViewHolder.backgroundView.setVisibility(View.INVISIBLE);
            }
            // Releasing this holder's listener before loading ties the holder to the latest bound
            // frame, so a recycled holder does not receive an older thumbnail.
            ImageManager.getInstance().releaseImage(null,previewThumbItemViewHolder.imageDecodeListener);

            ImageManager.getInstance().loadImage(videoFrameData.frameFilePath, true,null,previewThumbItemViewHolder.imageDecodeListener);
        }

        @Override
        public int getItemCount() {
            // The list is never reassigned, so the null check returns the current frame count.
            return mVideoFrameList == null ? 0 : mVideoFrameList.size();
        }

        // 内部类
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Holder state: itemIndex and data come from the last bind, and the decode listener is
             * created once per holder and reused for each bind.
             */
            private int itemIndex;
            private VideoFrameData data;
            private View backgroundView;
            private ImageView contentImageView;
            private ImageManager.OnImageStateChangeListener imageDecodeListener;

            public PreviewThumbItemViewHolder(View itemView) {
                super(itemView);
                backgroundView = itemView.findViewById(R.id.v_background);
                contentImageView = (ImageView)itemView.findViewById(R.id.iv_content);
                imageDecodeListener = new ImageManager.OnImageStateChangeListener() {
                    @Override
                    public void onDecodeSuccess(String sourceImagePath, Bitmap bitmap, Bitmap reuseInBitmap, Object userTag) {
                        contentImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDecodeFail(String sourceImagePath, String errorMessage, Object userTag) {
                    }
                };
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a different frame moves the highlight, shows the frame time,
                        // rebuilds the overlay rectangles for that frame and reloads the large
                        // preview from the saved file.
                        if(data != null && mCurrentSelectFrameIndex != itemIndex) {
                            if(mCurrentSelectFrameIndex >= 0) {
                                // The previous selection's child is found as selected index minus
                                // first visible position, which relies on frame index equalling
                                // adapter position; an off-screen item is skipped.
                                int tempFirstCompleteDisplayIndex = mPreviewThumbLinearLayoutManager.findFirstVisibleItemPosition();
                                if(mCurrentSelectFrameIndex - tempFirstCompleteDisplayIndex >= 0) {
                                    View preVisibleView = mPreviewThumbRecyclerView.getChildAt(mCurrentSelectFrameIndex - tempFirstCompleteDisplayIndex);
                                    if(preVisibleView != null && mPreviewThumbRecyclerView.getChildViewHolder(preVisibleView) != null) {
                                        PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder)mPreviewThumbRecyclerView.getChildViewHolder(preVisibleView);
                                        previewThumbItemViewHolder.backgroundView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                            mCurrentSelectFrameIndex = itemIndex;
                            backgroundView.setVisibility(View.VISIBLE);
                            // Presentation time in microseconds is cut to whole seconds;
                            // 3725000000 us gives 3725 s, shown as 01:02:05.
                            long hour = data.presentationTimeUs / 1000000 / 3600;
                            long minute = (data.presentationTimeUs / 1000000 % 3600) / 60;
                            long second = (data.presentationTimeUs / 1000000 % 3600) % 60;
                            String durationStr = String.format("%02d:%02d:%02d",hour,minute,second);
                            mCurrentPreviewDurationTextView.setText(durationStr);

                            // The overlay is cleared, then filled with the rectangles of marks
                            // having a range that contains the new frame, collected newest first;
                            // with no match it stays empty.
                            mPreviewImageView.clearCropRectList();
                            ArrayList<Rect> tempCropRectList =  null;
                            for (int j = mVideoProcessData.videoMarkAddDataArrayList.size() - 1 ; j >= 0 ; j--) {
                                VideoMarkAddData tempVideoMarkAddData = mVideoProcessData.videoMarkAddDataArrayList.get(j);
                                if(tempVideoMarkAddData.cropFrameIndexRegionList == null || tempVideoMarkAddData.cropFrameIndexRegionList.size() <= 0) {
                                    continue;
                                }
                                for (Pair<Integer, Integer> tempFrameRegion : tempVideoMarkAddData.cropFrameIndexRegionList) {
                                    if (tempFrameRegion == null || tempFrameRegion.first > mCurrentSelectFrameIndex || tempFrameRegion.second < mCurrentSelectFrameIndex) {
                                        continue;
                                    }
                                    if(tempCropRectList == null) {
                                        tempCropRectList = new ArrayList<>();
                                    }
                                    tempCropRectList.add(tempVideoMarkAddData.screenCropRect);
                                    break;
                                }
                            }
                            if(tempCropRectList != null) {
                                mPreviewImageView.setCropRectList(tempCropRectList);
                            }

                            // The new frame decodes through the shared listener, which also
                            // replaces mVideoPreviewBitmap with it.
                            ImageManager.getInstance().releaseImage(null,mPreviewImageDecodeListener);
                            ImageManager.getInstance().loadImage(data.frameFilePath,false,null,mPreviewImageDecodeListener);
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds the given space to the left, top and right of each item; the bottom offset stays 0.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
        }
    }
}
