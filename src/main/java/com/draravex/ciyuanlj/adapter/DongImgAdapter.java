/*
 * Binds a list of entries into a RecyclerView, where each cell shows a name and an animated image
 * loaded through ImageUtil. A caller-set listener receives the position of a tapped cell.
 * setSelect marks one position, which is bound with a filled background and dark text, while every
 * other cell gets a transparent background and light text. When a cell is recycled, its image load
 * is cleared.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.draravex.ciyuanlj.bean.DongBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class DongImgAdapter extends RecyclerView.Adapter<DongImgAdapter.ViewHolder> {
    private List<DongBean> list;
    private Context context;
    private int width;

    /**
     * 999 highlights no cell while the list has at most 999 entries, because positions run only
     * from 0 to size minus one.
     */
    private int select = 999;


    public DongImgAdapter(Context context, List<DongBean> list) {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dongimg_menu, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Forces each cell to wrap its content in width, whatever width the layout file declares.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(params);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list asks for a full bind. A non-empty one leaves the cell exactly as
        // it was bound before.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The position is stored on the item view so the handler reads the cell's latest bound
        // position at tap time. clickListener must be set before any cell is tapped.
        viewHolder.itemView.setTag(i);
        viewHolder.bgLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });
        DongBean bean = list.get(i);
        viewHolder.tv_name.setText(bean.getName());
        ImageUtil.loadImgGif(context, bean.getDong_img(), viewHolder.ivTool);


        // For example, after setSelect(2), cell 2 gets the filled background and #4D4D4D text, and
        // every other cell gets #B3B3B3 text.
        if (select == i) {
            viewHolder.bgLay.setBackgroundResource(R.drawable.lay_toolitem6_solid);
            viewHolder.tv_name.setTextColor(Color.parseColor("#4D4D4D"));
        } else {
            viewHolder.bgLay.setBackgroundResource(R.color.translate);
            viewHolder.tv_name.setTextColor(Color.parseColor("#B3B3B3"));
        }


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
            // Cancels any pending Glide load for this view so a reused cell does not receive the
            // previous entry's image.
            Glide.with(context).clear(iv);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivTool;
        private RelativeLayout bgLay;
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            ivTool = (ImageView) itemView.findViewById(R.id.iv_item_img);
            bgLay = (RelativeLayout) itemView.findViewById(R.id.bg_lay);
            tv_name = itemView.findViewById(R.id.name_img_tv);
        }
    }

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }
}
