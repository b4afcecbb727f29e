/*
 * Follows the same pattern as RioImgSubText with one text view. It inflates a layout holding an
 * image and a text view, applies the RioImgText attributes for the image, its size, the text, the
 * text size and the text margins, and provides setters for the image, text and text size.
 */
package com.garsatro.photomaster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apache.rio.kluas_base.utils.SizeUtil;

import com.garsatro.photomaster.R;

public class RioImgText extends LinearLayout {

    private Context mContext;

    private ImageView mImgView = null;
    private TextView mTextView = null;

    /**
     * The children are looked up here before init, and init looks them up again itself.
     */
    public RioImgText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_rio_img_text, this, true);
        mContext = context;
        mImgView = findViewById(R.id.img);
        mTextView= findViewById(R.id.text);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Unset attributes default to the launcher icon, a 30 by 30 image and margins of 12, each
        // converted through SizeUtil.dip2px.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RioImgText);
        String text = array.getString(R.styleable.RioImgText_rio_text);
        int imgId = array.getResourceId(R.styleable.RioImgText_rio_img, R.mipmap.ic_launcher_icon);
        int imgHeight = array.getDimensionPixelSize(R.styleable.RioImgText_rio_img_height, SizeUtil.dip2px(context, 30));
        int imgWidth = array.getDimensionPixelSize(R.styleable.RioImgText_rio_img_width, SizeUtil.dip2px(context, 30));
        // The fallback 12 is a raw pixel count because it is returned unconverted and applied with
        // COMPLEX_UNIT_PX. Setting the attribute to 6dp at density 2.0 also gives 12 px.
        int textSize = array.getDimensionPixelSize(R.styleable.RioImgText_rio_text_size, 12);
        int textTopMargin = array.getDimensionPixelSize(R.styleable.RioImgText_rio_text_top_margin, SizeUtil.dip2px(context, 12));
        int textBottomMargin = array.getDimensionPixelSize(R.styleable.RioImgText_rio_text_bottom_margin, SizeUtil.dip2px(context, 12));
        array.recycle();
        mImgView = findViewById(R.id.img);
        mTextView = findViewById(R.id.text);
        //img
        mImgView.setImageResource(imgId);
        // The cast requires the image's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams imgParam = (LayoutParams) mImgView.getLayoutParams();
        imgParam.height = imgHeight;
        imgParam.width = imgWidth;
        imgParam.bottomMargin = 0;
        imgParam.topMargin = 0;
        mImgView.setLayoutParams(imgParam);
        //text
        LinearLayout.LayoutParams textParam = (LayoutParams) mTextView.getLayoutParams();
        textParam.topMargin = textTopMargin;
        textParam.bottomMargin = textBottomMargin;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setText(text);
    }

    public void setImageResource(int id) {
        mImgView.setImageResource(id);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Takes sp units, unlike the pixel size applied from the attribute in init.
     */
    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }


}
