/*
 * Bottom-docked paint settings sheet: a horizontal single-choice palette picks the colour, and two
 * seek bars set alpha and brush size. Each choice is kept in a field that the host reads through
 * getColor, getAlpha and getSize. onCreateView calls initViews, initListeners and initData in that
 * order, because the latter two use the views that initViews looks up. The clear button dismisses
 * the sheet and then reports onCancel, while the confirm button only reports onConfirm.
 * onCreateDialog sets the window to full width, wrapped height, bottom gravity and no dim, and
 * onActivityCreated and onResume apply the same setup again.
 */
package com.brimevex.water;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootApp;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;
import com.garsatro.photomaster.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.brimevex.water.adapter.ColorBrandAdapter;
import com.brimevex.water.model.ColorBrand;
import com.brimevex.water.view.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaintOptionPopupDialog extends BaseDialogFragment implements AbsRecycleAdapter.OnItemClickListener {

    /**
     * Upper bound of mPaintSize: the size seek bar's 0..100 percent is scaled onto 0..40.
     */
    private static final int KMaxPaintSize = 40;

    private FrameLayout mClearFrameLayout;
    private FrameLayout mConfirmFrameLayout;

    private TextView mTransparencyTextView;
    private SeekBar mTransparencySeekBar;

    private TextView mPaintSizeTextView;
    private SeekBar mPaintSizeSeekBar;

    private RecyclerView recyclerView;
    private ColorBrandAdapter adapter;

    /**
     * Current selections, read by the host through the getters. The colour starts at the first
     * palette entry, which initData marks checked. Alpha starts at 255 * 0.85 = 216.75, cast down
     * to 216, and size starts at 12.
     */
    private String mTextColor = "#FFFFFF";
    private int mTextTransparency = (int) (255 * 0.85);
    private int mPaintSize = 12;

    /**
     * One ColorBrand per entry of colors, with the array index as its id, so a clicked adapter
     * position indexes both this list and the array.
     */
    private List<ColorBrand> mColorBrands;

    /**
     * Palette hex strings in display order; index 0 is the default colour.
     */
    private String[] colors = new String[]{"#FFFFFF", "#000000", "#063BFF",
            "#B3804F", "#0AF8FF", "#00F703",
            "#FF4AFF", "#FF9B00", "#9D2799",
            "#FF2D01", "#FFFB00", "#A01802",
            "#FF8781", "#79787E", "#9635C7",
            "#FA6400", "#44D7B6", "#FA6400",
            "#F7B500", "#6236FF", "#6DD400"};

    /**
     * Optional; every callback on it is null-checked before use.
     */
    private OnPopUpStateListener mOnPopUpStateListener;

    public void setOnPopUpStateListener(OnPopUpStateListener listener) {
        mOnPopUpStateListener = listener;
    }

    public String getColor() {
        return mTextColor;
    }

    public int getAlpha() {
        return mTextTransparency;
    }

    public int getSize() {
        return mPaintSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        final Window window = dialog.getWindow();
        // Zero dim amount leaves the screen behind the sheet undarkened.
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        View decorView = window.getDecorView();
        // The layout-fullscreen flag lets content extend under the status bar, the
        // light-status-bar flag requests dark status icons, and zero decor padding lets the sheet
        // span edge to edge.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        decorView.setPadding(0, 0, 0, 0);

        window.setDimAmount(0.0f);

        // Full width, wrapped height, docked at the bottom of the screen
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        window.setAttributes(lp);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Picks the enter and exit animation style on the dialog window's attributes before the
        // content is inflated.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BottomDialogAnimation; //设置窗口弹出动画

        final View rootView = inflater.inflate(R.layout.view_paint_option, null, false);
        initViews(rootView);
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Repeats onCreateDialog's window setup after the superclass call has run; getDialog() is
        // checked because it can return null.
        Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decorView.setPadding(0, 0, 0, 0);
            window.setDimAmount(0.0f);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;

            window.setAttributes(lp);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same window setup again, each time the fragment resumes.
        Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decorView.setPadding(0, 0, 0, 0);
            window.setDimAmount(0.0f);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;

            window.setAttributes(lp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews(@NonNull View rootView) {
        mClearFrameLayout = rootView.findViewById(R.id.fl_clear);
        mConfirmFrameLayout = rootView.findViewById(R.id.fl_confirm);

        recyclerView = rootView.findViewById(R.id.record_lyt_recyclerView);

        mTransparencyTextView = rootView.findViewById(R.id.tv_percent_transparency);
        mTransparencySeekBar = rootView.findViewById(R.id.sb_transparency);

        mPaintSizeTextView = rootView.findViewById(R.id.tv_percent_paint_size);
        mPaintSizeSeekBar = rootView.findViewById(R.id.sb_paint_size);
    }

    @Override
    protected void initData() {
        // Rebuilt on every call, so the palette list starts fresh each time the view is created.
        mColorBrands = new ArrayList<>();

        List<String> strings = Arrays.asList(colors);
        if (strings != null && strings.size() > 0) {

            for (int i = 0, responseSize = strings.size(); i < responseSize; i++) {
                // For example, index 2 gives ColorBrand(2, "#063BFF").
                mColorBrands.add(new ColorBrand(i, strings.get(i)));
            }

        }

        adapter = new ColorBrandAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(RootApp.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // single choice
        adapter.setChoiceMode(1);

        recyclerView.setAdapter(adapter);
        adapter.setData(mColorBrands);
        // Checking item 0 after setData highlights the swatch that matches mTextColor's default.
        adapter.setItemChecked(0, true);

        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 15));

        adapter.setOnItemClickListener(this);

    }

    @Override
    protected void initListeners() {
        mClearFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet and then notifies the listener; the last chosen values
                // stay in the fields.
                dismiss();
                if (mOnPopUpStateListener != null) {
                    mOnPopUpStateListener.onCancel();
                }
            }
        });

        mConfirmFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only notifies the listener and does not dismiss the sheet here.
                if (mOnPopUpStateListener != null) {
                    mOnPopUpStateListener.onConfirm();
                }
            }
        });

        mTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps 0..100 percent to 0..255 alpha with integer division: 50 gives 127 and 100
                // gives 255. The label shows the raw percent, not the alpha.
                mTextTransparency = progress * 255 / 100;
                mTransparencyTextView.setText("透明度 " + progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mPaintSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps percent to 0..KMaxPaintSize with integer division: 50 gives 20, 30 gives
                // the default 12, and 1 or 2 give 0.
                mPaintSize = progress * KMaxPaintSize / 100;
                mPaintSizeTextView.setText("刷笔尺寸 " + progress + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onItemClick(int position, View view) {
        // The position indexes mColorBrands directly because the adapter was given that same list.
        // The item is marked checked and every row is refreshed so that all checked states are
        // redrawn. The toast shows the position number.
        mTextColor = mColorBrands.get(position).getValue();
        adapter.setItemChecked(position, true);
        adapter.notifyDataSetChanged();
        ToastUtils.showShort(position + "");
    }

    /**
     * Neither callback passes values, so the receiver pulls them through getColor, getAlpha and
     * getSize.
     */
    public interface OnPopUpStateListener {
        void onCancel();

        void onConfirm();
    }
}
