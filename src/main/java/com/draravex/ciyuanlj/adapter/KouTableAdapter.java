/*
 * Shows MuBanTableBean type names as a row of tabs in a RecyclerView. The tab at the select
 * position gets the selected drawable and white text; every other tab gets the unselected drawable
 * and a different text color. select starts at 0, so the first tab is highlighted before any call
 * to setSelect. A tap reports the bound position to the OnItemClick listener, and KouMainAdapter
 * uses this same interface as its listener type.
 */
package com.draravex.ciyuanlj.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.MuBanTableBean;

import java.util.List;

public class KouTableAdapter extends RecyclerView.Adapter<KouTableAdapter.ViewHolder>{

    public List<MuBanTableBean> mTableList ;
    public Activity mContext;
    public OnItemClick clickListener;
    private int select=0;
    public void setOnItemClick(OnItemClick listener){
        this.clickListener=listener;
    }
    public KouTableAdapter(Activity mContext, List<MuBanTableBean> mTableList) {
        this.mContext = mContext;
        this.mTableList = mTableList;

    }

    @Override
    public KouTableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_koutable_layout,parent,false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Overrides the width in item_koutable_layout so each tab is only as wide as its content.
        layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full bind. A non-empty one updates only the name text and
        // keeps the colors, background and click listener from the last full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }else {
            holder.nameTv.setText(mTableList.get(position).getType_name());
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.nameTv.setText(mTableList.get(position).getType_name());

        holder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at this bind. clickListener must be set through
                // setOnItemClick before a tap arrives.
                clickListener.onItemClick(position);
            }
        });
        // Both branches set text color and background, which resets a recycled tab that was
        // highlighted at its former position.
        if (select==position){
            holder.nameTv.setTextColor(Color.parseColor("#ffffff"));
            holder.itemLay.setBackgroundResource(R.drawable.tab_item_select);
        }else {
            holder.nameTv.setTextColor(Color.parseColor("#7A6A8F"));
            holder.itemLay.setBackgroundResource(R.drawable.tab_item_nosele);
        }


    }

    /**
     * 暴露接口
     */
    public interface OnItemClick {
        void onItemClick(int pos);
    }
    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView nameTv;
        private RelativeLayout itemLay;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.muban_choose_name);
            itemLay = itemView.findViewById(R.id.muban_items_lay);
        }
    }

    public void setSelect(int i) {
        this.select=i;
        // A full rebind is needed so the previously selected tab loses its highlight and the new
        // one gains it.
        notifyDataSetChanged();
    }


}
