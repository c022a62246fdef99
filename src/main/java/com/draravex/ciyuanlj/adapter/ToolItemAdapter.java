/*
 * Shows tool entries from TypeBean in a RecyclerView, each row with a name and a small image
 * loaded through ImageUtil.loadImgs from getSmall_url. The row at select gets its own text color
 * and a rounded drawable; the other rows get a second text color over the translate color
 * resource. setSelect updates select and rebinds all rows. Positions reach the OnItemClick
 * listener through the item view's tag, which each full bind rewrites. A payload bind refreshes
 * only the name, and Glide requests on the image are cleared when a row is recycled.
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
import com.draravex.ciyuanlj.bean.TypeBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class ToolItemAdapter extends RecyclerView.Adapter<ToolItemAdapter.ViewHolder>{

    private List<TypeBean> list;
    private Context context;
    public OnItemClick clickListener;
    public void setOnItemClick(OnItemClick listener){
        this.clickListener=listener;
    }
    /**
     * Starts at 999, so no row looks selected until setSelect is called with a position inside the
     * list.
     */
    private int select=999;

    public ToolItemAdapter(Context context, List<TypeBean> list) {
        this.list=list;
        this.context=context;

    }

    @Override
    public ToolItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_menu,parent,false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }else {
            // A payload bind changes only the name; the image, colors and listener stay as the
            // last full bind left them.
            holder.tvName.setText(list.get(position).getName());
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The tag holds the boxed position and is read at tap time, so a tap reports the position
        // of the most recent full bind.
        viewHolder.itemView.setTag(i);

        viewHolder.bgLay.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // clickListener must be set through setOnItemClick before a tap.
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
           }
        });

        TypeBean typeBean = list.get(i);
        viewHolder.tvName.setText(typeBean.getName());
        // Requested on every full bind; onViewRecycled clears the request before the holder is
        // reused.
        ImageUtil.loadImgs(context,typeBean.getSmall_url(),viewHolder.ivTool);

        // Both branches set text color and background, so a recycled row never keeps the highlight
        // of its previous position.
        if (select==i){
            viewHolder.tvName.setTextColor(Color.parseColor("#486AFF"));
            viewHolder.bgLay.setBackgroundResource(R.drawable.lay_toolitem12_solid);
        }else {
            viewHolder.tvName.setTextColor(Color.parseColor("#4D4D4D"));
            // R.color.translate is a color resource, which setBackgroundResource accepts as well
            // as a drawable.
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
        private TextView tvName;
        private ImageView ivTool;
        public ViewHolder(View itemView) {
            super(itemView);
            tvName=itemView.findViewById(R.id.tv_item_name);
            ivTool=itemView.findViewById(R.id.iv_item_img);
            bgLay=itemView.findViewById(R.id.bg_lay);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        // Cancels a pending load so an image for the old position does not appear after the row is
        // reused.
        if (holder.ivTool != null) {
            Glide.with(context).clear(holder.ivTool);
        }

    }

    public void setSelect(int i) {
        this.select=i;
        // Rebinds every row so both the previously selected row and the newly selected one are
        // redrawn.
        notifyDataSetChanged();
    }
}
