/*
 * Shows 22 template thumbnails in a three-column grid and returns the tapped one to the caller.
 * actionStartForResult launches the screen with KRequestCode. Tapping a cell puts the drawable
 * resource id from getResourceID into the KChooseResult extra and finishes, while the title back
 * button finishes with an intent that has no extra. Both paths pass KRequestCode as the result
 * code, so the caller receives 0x23 rather than a standard result constant. onBindViewHolder sizes
 * each cell from the grid's current width, and SpacesItemDecoration adds KItemSpace gaps between
 * cells.
 */
package com.brimevex.water;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.BaseActivity;

import com.bumptech.glide.Glide;
import com.garsatro.photomaster.R;
import com.brimevex.water.view.RoundedCornersTransformation;

public class TemplateChooseActivity extends BaseActivity {


    /**
     * Used both as the request code and as the result code in every setResult call here.
     */
    public static final int KRequestCode = 0x23;
    /**
     * Extra key holding an int drawable resource id.
     */
    public static final String KChooseResult = "choose_result";
    /**
     * Gap in pixels between cells, shared by the decoration and the cell-size calculation.
     */
    private static final int KItemSpace = 15;

    private static final int KColumnCount = 3;

    private FrameLayout mTitleBackFrameLayout;

    private RecyclerView mContentRecyclerView;
    private TemplateAdapter mContentAdapter;
    private GridLayoutManager mContentGridLayoutManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_select;
    }

    public static void actionStartForResult(Activity activity) {
        Intent intent = new Intent(activity, TemplateChooseActivity.class);
        activity.startActivityForResult(intent, KRequestCode);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindButterKnife() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {

        initView();
    }

    protected void initView() {
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);

        mContentRecyclerView = findViewById(R.id.rcv_template_for_choose);
        mContentGridLayoutManager = new GridLayoutManager(this, KColumnCount);
        mContentRecyclerView.setLayoutManager(mContentGridLayoutManager);
        mContentRecyclerView.addItemDecoration(new SpacesItemDecoration(KItemSpace));
        mContentAdapter = new TemplateAdapter();

        mContentRecyclerView.setAdapter(mContentAdapter);

    }

    @Override
    protected void initListener() {
        initEvent();
    }

    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This result carries no KChooseResult extra, so a caller reading the extra finds
                // no template.
                setResult(KRequestCode, intent);
                finish();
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Raw adapter type, so onBindViewHolder receives the base ViewHolder and must cast it.
     */
    private class TemplateAdapter extends RecyclerView.Adapter {

        public TemplateAdapter() {
        }

        @NonNull
        @Override
        public TemplateItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(R.layout.item_media_file, null, false);
            item.setBackgroundResource(R.drawable.shape_preview_bg);
            return new TemplateItemViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int postion) {
            // The position is stored on the holder because its click listener, created once in the
            // constructor, reads it at tap time; every bind must refresh it.
            TemplateItemViewHolder viewHolder = (TemplateItemViewHolder) holder;
            viewHolder.postion = postion;
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();

            final int spanSize = 3;
            // Cells are squares that fill the row. The four gaps of 15 give 60, so a
            // 1080-pixel-wide grid yields (1080 - 60) / 3 = 340 per cell.
            final int marginSize = (KColumnCount + 1) * KItemSpace;
            final int width = (mContentRecyclerView.getWidth() - marginSize) / spanSize;

            // First bind attaches new params; later binds edit the existing params in place.
            if (params == null) {
                int height = width;
                params = new ViewGroup.LayoutParams(width, height);
                viewHolder.itemView.setLayoutParams(params);
            } else {
                params.width = width;
                params.height = width;
            }


            FrameLayout.LayoutParams imageViewParams = (FrameLayout.LayoutParams) viewHolder.mTemplateThumbnailImageView.getLayoutParams();
            // Insets the thumbnail by a quarter of the cell on every side: a 340 cell gives 85,
            // leaving a 170-pixel centre.
            final int itemMargin = width / 4;
            imageViewParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

            // Loads this position's drawable with the rounded-corners transformation; the action
            // icon is hidden because template cells have no action.
            Glide.with(mContext).load(getResourceID(postion)).transform(new RoundedCornersTransformation(13, 0)).into(viewHolder.mTemplateThumbnailImageView);

            viewHolder.mActionImageView.setVisibility(View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            // Fixed count that matches the 22 cases in getResourceID.
            return 22;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is never reused for a different
            // position and each cell gets its own inflated view.
            return position;
        }

        class TemplateItemViewHolder extends RecyclerView.ViewHolder {

            ImageView mTemplateThumbnailImageView;
            ImageView mActionImageView;
            TextView mDurationTextView;
            int postion;

            public TemplateItemViewHolder(@NonNull View itemView) {
                super(itemView);
                mTemplateThumbnailImageView = itemView.findViewById(R.id.video_thumbnail);
                mActionImageView = itemView.findViewById(R.id.iv_action);
                mDurationTextView = itemView.findViewById(R.id.duration_text);
                // CENTER draws the image at its own size, centred, without scaling it.
                mTemplateThumbnailImageView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(KChooseResult, getResourceID(postion));
                        setResult(KRequestCode, intent);
                        finish();
                    }
                });
            }
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            int itemPosition = parent.getChildAdapterPosition(view);
            // Offsets follow grid position. Only columns 1 and 2 get a left gap, and only rows
            // after the first get a top gap, so the outer edges get none. For position 4, row 1
            // and column 1 give left and top offsets of 15.
            int row = itemPosition / KColumnCount;
            int column = itemPosition % KColumnCount;

            if (column == 0) {
                outRect.left = 0;
            } else {
                outRect.left = space;
            }

            if (row == 0) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }

            outRect.right = 0;
            outRect.bottom = 0;
        }
    }

    /**
     * Maps positions 0..21 to template_1..template_22; any other position returns 0, which is not
     * a valid resource id.
     */
    private int getResourceID(int postion) {
        switch (postion) {
            case 0:
                return R.drawable.template_1;
            case 1:
                return R.drawable.template_2;
            case 2:
                return R.drawable.template_3;
            case 3:
                return R.drawable.template_4;
            case 4:
                return R.drawable.template_5;
            case 5:
                return R.drawable.template_6;
            case 6:
                return R.drawable.template_7;
            case 7:
                return R.drawable.template_8;
            case 8:
                return R.drawable.template_9;
            case 9:
                return R.drawable.template_10;
            case 10:
                return R.drawable.template_11;
            case 11:
                return R.drawable.template_12;
            case 12:
                return R.drawable.template_13;
            case 13:
                return R.drawable.template_14;
            case 14:
                return R.drawable.template_15;
            case 15:
                return R.drawable.template_16;
            case 16:
                return R.drawable.template_17;
            case 17:
                return R.drawable.template_18;
            case 18:
                return R.drawable.template_19;
            case 19:
                return R.drawable.template_20;
            case 20:
                return R.drawable.template_21;
            case 21:
                return R.drawable.template_22;
        }
        return 0;
    }
}
