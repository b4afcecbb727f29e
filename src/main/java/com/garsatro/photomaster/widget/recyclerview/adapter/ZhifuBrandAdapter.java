package com.garsatro.photomaster.widget.recyclerview.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;
import com.garsatro.photomaster.widget.recyclerview.model.entity.Brand;

/**
 * The VIP packages: title, price and crossed-out original price; the checked package is shown
 * selected. new ZhifuBrandAdapter(0) is the form for a single package (one item across the row).
 */
public class ZhifuBrandAdapter extends AbsRecycleAdapter<Brand> {

    private final boolean single;

    public ZhifuBrandAdapter() {
        single = false;
    }

    public ZhifuBrandAdapter(int type) {
        single = true;
    }

    @Override
    public int getLayoutId(int viewType) {
        return single ? R.layout.item_zhifu_brand_single : R.layout.item_zhifu_brand;
    }

    @Override
    public void convert(VH holder, Brand bean, int position) {
        holder.setText(R.id.zhifu_brand_title, bean.getTitle());
        holder.setText(R.id.zhifu_brand_price, "¥" + bean.getSale());
        holder.setText(R.id.zhifu_brand_origin, "¥" + bean.getOrigin());
        TextView origin = holder.getView(R.id.zhifu_brand_origin);
        origin.setPaintFlags(origin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
