/*
 * Collects a text string plus a color and an opacity for a text mark and returns them to the
 * caller. actionStartForResult launches the activity with KRequestCode, and initData builds the
 * color strip from the colors array with item 0 selected to match the default white. Color taps
 * update mTextColor and the input's text color. The seek bar maps 0–100 percent onto a 0–255 alpha
 * held in mTextTransparency and previews it on the input. Confirm returns text, color and alpha
 * under the K* keys; the title back button returns the same result code with no extras.
 */
package com.brimevex.water;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_base.base.BaseActivity;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootApp;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;
import com.garsatro.photomaster.widget.recyclerview.itemdecoration.SpaceItemDecoration;
import com.brimevex.water.adapter.ColorBrandAdapter;
import com.brimevex.water.model.ColorBrand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarkTexInputActivity extends BaseActivity implements AbsRecycleAdapter.OnItemClickListener
{

    public static final String KInputResult = "input_result";
    public static final String KInputText = "input_text";
    public static final String KInputColor = "text_color";
    public static final String KInputTransparency = "text_transparency";
    public static final int KRequestCode = 81;
    private FrameLayout mTitleBackFrameLayout;
    private EditText mInputEditText; // 输入框
    private TextView mInputHintTextView; // 输入提示
    private FrameLayout mClearFrameLayout; // 清除按钮
    private FrameLayout mKeyboardFrameLayout; // 切换键盘按钮
    private FrameLayout mTextColorFrameLayout; // 切换字体颜色按钮
    private FrameLayout mConfirmFrameLayout; // 确认按钮

    private LinearLayout mTransparencyLinearLayout;// 透明度容器item
    private SeekBar mTransparencySeekBar;// 透明度seekbar
    private TextView mTransparencyTextView;// 透明度数字指示

    /**
     * Must stay equal to colors[0], because initData marks item 0 as checked without applying any
     * color to the input.
     */
    private String mTextColor = "#FFFFFF";// 设置的文字颜色
    /**
     * An alpha out of 255, so 216 previews as about 0.85 opacity. No code moves the seek bar or
     * its label to match this starting value.
     */
    private int mTextTransparency = 216;// 设置的文字颜色透明度

    /**
     * The list order becomes each ColorBrand's index and adapter position, and onItemClick reads
     * the color back by position.
     */
    private String[] colors = {"#FFFFFF",
            "#000000",
            "#063BFF",
            "#B3804F",
            "#0AF8FF",
            "#00F703",
            "#FF4AFF",
            "#FF9B00",
            "#9D2799",
            "#FF2D01",
            "#FFFB00",
            "#A01802",
            "#FF8781",
            "#79787E",
            "#9635C7",
            "#FA6400",
            "#44D7B6",
            "#FA6400",
            "#F7B500",
            "#6236FF",
            "#6DD400"};
    private ColorBrandAdapter adapter;
    private RecyclerView recyclerView;
    private List<ColorBrand> mColorBrands;


    /**
     * The caller's onActivityResult sees KRequestCode both as the request code and as the result
     * code of confirm and title back.
     */
    public static void actionStartForResult(Activity activity)
    {
        Intent intent = new Intent(activity, MarkTexInputActivity.class);
        activity.startActivityForResult(intent, KRequestCode);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_text_mark_input;
    }

    @Override
    protected void bindButterKnife()
    {

    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        initView();
    }

    protected void initView()
    {
        mTitleBackFrameLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        mInputEditText = (EditText) findViewById(R.id.et_input);
        mInputHintTextView = (TextView) findViewById(R.id.tv_hint);
        mClearFrameLayout = (FrameLayout) findViewById(R.id.fl_clear);
        mKeyboardFrameLayout = (FrameLayout) findViewById(R.id.fl_keyboard);
        mTextColorFrameLayout = (FrameLayout) findViewById(R.id.fl_paint);
        mConfirmFrameLayout = (FrameLayout) findViewById(R.id.fl_confirm);

        mTransparencyLinearLayout = (LinearLayout) findViewById(R.id.ll_transparency);
        recyclerView = (RecyclerView) findViewById(R.id.record_lyt_recyclerView);
        mTransparencyTextView = (TextView) findViewById(R.id.tv_percent_transparency);
        mTransparencySeekBar = (SeekBar) findViewById(R.id.sb_transparency);
        mTransparencyLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Wraps each color string in a ColorBrand whose index equals its list position, so adapter
     * positions map straight back onto colors.
     */
    @Override
    protected void initData()
    {
        mColorBrands = new ArrayList<>();
        List<String> strings = Arrays.asList(colors);
        if (strings != null && strings.size() > 0)
        {
            int index = 0;
            for (String string : strings)
            {
                mColorBrands.add(new ColorBrand(index, string));
                index++;
            }
        }
        adapter = new ColorBrandAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(RootApp.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        adapter.setChoiceMode(1);
        recyclerView.setAdapter(adapter);
        adapter.setData(mColorBrands);
        adapter.setItemChecked(0, true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 15));
        adapter.setOnItemClickListener(this);
        // View alpha is 0..1, the stored value is 0..255
        mInputEditText.setAlpha(mTextTransparency / 255f);
    }

    @Override
    protected void initListener()
    {
        initEvent();
    }

    protected void initEvent()
    {
        // Title back returns an intent with no extras under KRequestCode. Callers can detect a
        // cancel by the missing KInputResult, which only confirm adds.
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent data = new Intent();
                setResult(KRequestCode, data);
                finish();
            }
        });
        mInputEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Only empties the input; color and opacity are kept.
        mClearFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mInputEditText.setText("");
            }
        });
        // Hides the opacity panel and gives the input focus before showing the soft keyboard,
        // since showSoftInput targets the focused view.
        mKeyboardFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mTransparencyLinearLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    mInputEditText.requestFocus();
                    imm.showSoftInput(mInputEditText, 0);
                }
            }
        });
        mTextColorFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mTransparencyLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        // Confirm returns the text as typed, which may be empty, along with the "#RRGGBB" color
        // string and the 0–255 alpha.
        mConfirmFrameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent data = new Intent();
                data.putExtra(KInputResult, "");
                data.putExtra(KInputText, mInputEditText.getText().toString());
                data.putExtra(KInputColor, mTextColor);
                data.putExtra(KInputTransparency, mTextTransparency);
                setResult(KRequestCode, data);
                finish();
            }
        });
        mTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Integer math truncates. For example, progress 50 gives 50 * 255 / 100 = 12750 /
                // 100 = 127, and 100 gives 255. The label shows the percent, while the stored and
                // returned value is on the 0–255 scale.
                mTextTransparency = progress * 255 / 100;
                mTransparencyTextView.setText("透明度 " + progress + "%");
                mInputEditText.setAlpha(mTextTransparency / 255f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * System back sets no result, so the caller gets RESULT_CANCELED with no data. The title back
     * button, by contrast, returns KRequestCode.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Takes the color by adapter position, moves the check mark there and recolors the input. The
     * view alpha set from the seek bar still applies, so the preview combines both choices.
     */
    @Override
    public void onItemClick(int position, View view)
    {
        mTextColor = mColorBrands.get(position).getValue();
        adapter.setItemChecked(position, true);
        adapter.notifyDataSetChanged();
        mInputEditText.setTextColor(Color.parseColor(mTextColor));
    }
}
