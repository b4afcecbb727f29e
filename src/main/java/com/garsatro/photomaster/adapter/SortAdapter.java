/*
 * Binds VoiceSortBean items into a RecyclerView list through AbsRecycleAdapter, using one row
 * layout whatever the view type. Each row shows the bean's sort name, a fixed subtitle drawn
 * struck through, and the bean's image resource. convert sets every view through the holder by id;
 * the @BindView fields are filled separately by SortAdapter_ViewBinding.
 */
package com.garsatro.photomaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.VoiceSortBean;
import com.garsatro.photomaster.widget.recyclerview.adpter.AbsRecycleAdapter;

import java.util.List;

public class SortAdapter extends AbsRecycleAdapter<VoiceSortBean> {

    @BindView(R.id.il_iv_image)
    ImageView ilIvImage;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.it_bg_bar)
    RelativeLayout itBgBar;
    @BindView(R.id.iv_label)
    TextView ivLabel;
    private Context context;

    private  List<VoiceSortBean> voiceSortBeans;

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_item_home_lp;
    }

    @Override
    public void convert(VH holder, VoiceSortBean bean, int position) {
        // Title comes from the bean, while the subtitle text is the same fixed string for every
        // row.
        holder.setText(R.id.tv_title, bean.getSortName());
        holder.setText(R.id.tv_price, "副标题");
        TextView tv = holder.getView(R.id.tv_price);
        // Set on every bind because item views are recycled. The strike-through flag is added to
        // the existing paint flags.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setImageResid(R.id.il_iv_image, bean.getImgId());



    }

    /**
     * Ordered rows get white title and subtitle text; other rows get a black title and a grey
     * subtitle.
     */
    private void initViews(VH holder, boolean isOrdered) {
        if (isOrdered) {
            holder.setTextColor(R.id.tv_title, Color.parseColor("#FFFFFF"));
            holder.setTextColor(R.id.tv_price, Color.parseColor("#FFFFFF"));
        } else {
            holder.setTextColor(R.id.tv_title, Color.parseColor("#000000"));
            holder.setTextColor(R.id.tv_price, Color.parseColor("#8A878C"));
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        super.setOnItemClickListener(itemClickListener);
    }
}
