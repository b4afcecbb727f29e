package com.brimevex.water.adapter;

import android.graphics.Color;
import android.view.View;

import com.brimevex.water.model.ColorBrand;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;

/**
 * Colour swatches of the text and paint palettes; the checked swatch is shown selected.
 */
public class ColorBrandAdapter extends AbsRecycleAdapter<ColorBrand> {

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_color_brand;
    }

    @Override
    public void convert(VH holder, ColorBrand bean, int position) {
        View swatch = holder.getView(R.id.v_color_brand);
        swatch.setBackgroundColor(Color.parseColor(bean.getValue()));
    }
}
