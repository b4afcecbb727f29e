/*
 * A compound view that inflates a layout holding an image and two text views into this
 * LinearLayout. It then configures them from the RioImgSubText XML attributes: image resource and
 * size, plus the text and sub-text with their sizes and top and bottom margins. The public setters
 * later change the image, texts or text sizes directly.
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

public class RioImgSubText extends LinearLayout {

    private Context mContext;

    private ImageView mImgView = null;
    private TextView mTextView = null;
    private TextView mSubTextView = null;

    /**
     * This is the only constructor, so the view comes from XML. Inflation has to happen before
     * init, which finds the children by id.
     */
    public RioImgSubText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_rio_img_sub_text, this, true);
        mContext = context;
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Unset attributes fall back to the launcher icon, a 30 by 30 image (values passed through
        // SizeUtil.dip2px), 12 as every margin passed through dip2px, and text sizes of 12.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RioImgSubText);
        String text = array.getString(R.styleable.RioImgSubText_rio_text);
        String subText = array.getString(R.styleable.RioImgSubText_rio_sub_text);
        int imgId = array.getResourceId(R.styleable.RioImgSubText_rio_img, R.mipmap.ic_launcher_icon);
        int imgHeight = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_img_height, SizeUtil.dip2px(context, 30));
        int imgWidth = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_img_width, SizeUtil.dip2px(context, 30));
        // The default 12 is returned as-is and applied with COMPLEX_UNIT_PX below, so an unset
        // size gives 12 px rather than 12 sp. A value set in XML, such as 14sp, is converted to
        // pixels first.
        int textSize = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_text_size, 12);
        int textTopMargin = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_text_top_margin, SizeUtil.dip2px(context, 12));
        int textBottomMargin = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_text_bottom_margin, SizeUtil.dip2px(context, 12));
        int subTextTopMargin = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_sub_text_top_margin, SizeUtil.dip2px(context, 12));
        int subTextBottomMargin = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_sub_text_bottom_margin, SizeUtil.dip2px(context, 12));
        int subTextSize = array.getDimensionPixelSize(R.styleable.RioImgSubText_rio_sub_text_size, 12);
        // The array is recycled only after every attribute has been read; nothing reads from it
        // after this line.
        array.recycle();
        mImgView = findViewById(R.id.img);
        mTextView = findViewById(R.id.text);
        mSubTextView = findViewById(R.id.sub_text);
        //img
        mImgView.setImageResource(imgId);
        // The cast requires the image's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams imgParam = (LayoutParams) mImgView.getLayoutParams();
        imgParam.height = imgHeight;
        imgParam.width = imgWidth;
        // The image's margins are forced to zero, whatever the layout specified.
        imgParam.bottomMargin = 0;
        imgParam.topMargin = 0;
        mImgView.setLayoutParams(imgParam);
        //text
        LinearLayout.LayoutParams textParam = (LayoutParams) mTextView.getLayoutParams();
        textParam.topMargin = textTopMargin;
        textParam.bottomMargin = textBottomMargin;
        //subText
        LinearLayout.LayoutParams subTextParam = (LayoutParams) mSubTextView.getLayoutParams();
        subTextParam.topMargin = subTextTopMargin;
        subTextParam.bottomMargin = subTextBottomMargin;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setText(text);
        mSubTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
        mSubTextView.setText(subText);

    }

    public void setImageResource(int id) {
        mImgView.setImageResource(id);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Unlike the attribute path, this takes sp units: setTextSize(12f) gives 12 sp, which is 24 px
     * at a scaled density of 2.0.
     */
    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }

    public void setSubText(String text) {
        mSubTextView.setText(text);
    }

    /**
     * Also in sp, like setTextSize.
     */
    public void setSubTextSize(float size) {
        mSubTextView.setTextSize(size);
    }


}
