/*
 * Binds a list of entries into a RecyclerView as full-width cells, where each cell shows a name
 * and a thumbnail loaded through ImageUtil. Tapping a cell reports its position to a caller-set
 * listener. A bind that carries a payload refreshes only the name, while a plain bind sets the
 * name, the image and the click handler.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.FaXingNewBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class FaXingItemAdapter extends RecyclerView.Adapter<FaXingItemAdapter.ViewHolder> {
    private List<FaXingNewBean> list;
    private Context context;
    private int width;

    /**
     * 999 matches no position in a list of up to 999 entries.
     */
    private int select = 999;


    public FaXingItemAdapter(Context context, List<FaXingNewBean> list) {
        this.list = list;
        this.context = context;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    public OnItemClick clickListener;

    public void setOnItemClick(OnItemClick clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fax_menu, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // MATCH_PARENT makes each cell span the RecyclerView's width, overriding the width given
        // in the layout file.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(params);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // With no payload the whole cell is rebound. With any payload only the name is set again
        // from the current list entry, and the image and click handler stay as last bound.
        if (payloads.isEmpty()) {

            onBindViewHolder(holder, position);
        } else {
            holder.tvName.setText(list.get(position).getImg_name());
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The handler reads the position from the tag when the tap happens, so it follows rebinds;
        // a listener must be set before the first tap.
        viewHolder.itemView.setTag(i);
        viewHolder.bgLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });
        FaXingNewBean bean = list.get(i);
        viewHolder.tvName.setText(bean.getImg_name());
        ImageUtil.loadImg(context, bean.getThumbImg(), viewHolder.ivTool);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView iv = holder.ivTool;
        if (iv != null) {
            // Clearing the view through Glide cancels a load still in flight, so a recycled cell
            // cannot later show this entry's thumbnail.
            Glide.with(context).clear(iv);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivTool;
        private RelativeLayout bgLay;


        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
            ivTool = (ImageView) itemView.findViewById(R.id.iv_item_img);
            bgLay = (RelativeLayout) itemView.findViewById(R.id.bg_lay);
        }
    }

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }
}
