/*
 * Shows XiufuBean thumbnails in content-wide RecyclerView rows. The row at select gets a rounded
 * drawable, and the rest get the translate color background. Each full bind stores the position in
 * the item view's tag, and the click handler reads that tag to call OnItemClick, so a tap reports
 * the latest bound position. Thumbnails load through ImageUtil.loadItemImg and their Glide
 * requests are cleared on recycling. setSelect rebinds all rows to move the highlight.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.XiufuBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class XiuFuAdapter extends RecyclerView.Adapter<XiuFuAdapter.ViewHolder>{

    private List<XiufuBean> list;
    private Context context;
    public OnItemClick clickListener;
    public void setOnItemClick(OnItemClick listener){
        this.clickListener=listener;
    }
    /**
     * Starts at 999, so no row is highlighted until setSelect is called, unless the list has more
     * than 999 items.
     */
    private int select=999;

    public XiuFuAdapter(Context context, List<XiufuBean> list) {
        this.list=list;
        this.context=context;

    }

    @Override
    public XiuFuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xiufu_menu,parent,false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // A non-empty payload list leaves the row unchanged; only a full bind refreshes the image,
        // listener and background.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Autoboxes i into the tag; the listener below casts it back to Integer when a tap
        // arrives.
        viewHolder.itemView.setTag(i);

        viewHolder.bgLay.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // clickListener must be set through setOnItemClick before any row is tapped.
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
           }
        });

        XiufuBean xiufuBean = list.get(i);
        ImageUtil.loadItemImg(context,xiufuBean.getThumbImg(),viewHolder.ivTool);

        // Both branches set a background, so a recycled row never keeps the highlight from its
        // former position.
        if (select==i){
            viewHolder.bgLay.setBackgroundResource(R.drawable.lay_toolitem12_solid);
        }else {
            viewHolder.bgLay.setBackgroundResource(R.color.translate);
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
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout bgLay;
        private ImageView ivTool;
        public ViewHolder(View itemView) {
            super(itemView);
            ivTool=itemView.findViewById(R.id.iv_item_img);
            bgLay=itemView.findViewById(R.id.bg_lay);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder.ivTool != null) {
            // Clears the Glide request so a thumbnail still loading for the old position cannot
            // appear in the reused row.
            Glide.with(context).clear(holder.ivTool);
        }

    }

    public void setSelect(int i) {
        this.select=i;
        // notifyDataSetChanged rebinds every row, which moves the highlight to the new select
        // position.
        notifyDataSetChanged();
    }
}
