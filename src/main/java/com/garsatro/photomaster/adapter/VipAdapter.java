/*
 * Shows VIP plans in a RecyclerView, inflating one row per VipBean and filling in its title,
 * original price, sale price, a label image and a buy button. Taps on a row's buy text are
 * forwarded with that row's position to an OnItemClickedListener. The listener is read when a row
 * is bound, so one set after binding reaches only rows bound afterwards.
 */
package com.garsatro.photomaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.VipBean;

import java.util.ArrayList;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.ViewHolder> {
    private static final String TAG = VipAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<VipBean> mDatas;
    private OnItemClickedListener mListener;

    public VipAdapter(Context context, ArrayList<VipBean> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View root = mInflater.inflate(R.layout.adapter_item_vip,parent,false);
        ViewHolder holder = new ViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VipBean bean = mDatas.get(position);
        String price = bean.getOriPrice();
        holder.setName(bean.getTitle());
        // Drops the last three characters of the original price, so "68.00" shows as "¥68". The
        // string must have at least three characters, or substring throws.
        holder.setPrice("¥"+price.substring(0,price.length() -3));
        holder.setSale("¥"+bean.getPrice());
        // The label is hidden on the first row and shown on all the others.
        holder.setFlagVisible(position == 0 ? View.GONE : View.VISIBLE );
        // Captures the current listener and this position at bind time.
        holder.setBuyListener(mListener,position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so rebinding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvPrice, tvBuy,tvSale;
        ImageView ivFlag;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvBuy = itemView.findViewById(R.id.tv_buy);
            tvSale = itemView.findViewById(R.id.tv_sale);
            ivFlag = itemView.findViewById(R.id.iv_label);
        }

        public void setName(String name) {
            tvName.setText(name);
        }

        public void setSale(String price){
            tvSale.setText(price);
        }

        public void setPrice(String price) {
            tvPrice.setText(price);
        }

        public void setFlagVisible(int visibility){
            ivFlag.setVisibility(visibility);
        }

        public void setBuyListener(OnItemClickedListener listener,int position) {
            // Each bind replaces the previous click handler, so a recycled row reports its newest
            // position.
            tvBuy.setOnClickListener(e -> {
                if (listener != null) {
                    listener.OnItemCLicked(position);
                }
            });
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    public interface OnItemClickedListener {
        void OnItemCLicked(int position);
    }
}
