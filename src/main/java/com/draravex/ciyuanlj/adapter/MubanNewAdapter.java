/*
 * Shows MubanImgBean sample images in full-width RecyclerView rows and reports taps by position to
 * an OnItemClick listener. Each bind stores its position in the item view's tag, and the click
 * handler reads that tag at tap time, so it reports the position of the latest bind. Images load
 * through ImageUtil from getShili_img_url, and their Glide requests are cleared when a row is
 * recycled.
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
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class MubanNewAdapter extends RecyclerView.Adapter<MubanNewAdapter.ViewHolder>{

    private List<MubanImgBean> list;
    private Context context;
    public OnItemClick clickListener;
    public void setOnItemClick(OnItemClick listener){
        this.clickListener=listener;
    }
    /**
     * Overwritten with the current item at every bind, so it holds only the last bound item.
     */
    private MubanImgBean data;

    public MubanNewAdapter(Context context, List<MubanImgBean> list) {
        this.list=list;
        this.context=context;

    }

    @Override
    public MubanNewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mubanmenu_lay,parent,false);


        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Width is forced to MATCH_PARENT, so each row spans the RecyclerView whatever width the
        // item layout declares.
        layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;

        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        data = list.get(i);
        // Autoboxes i to an Integer, which the listener casts back. Any other tag type stored on
        // itemView would make that cast fail.
        viewHolder.itemView.setTag(i);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // clickListener must be set through setOnItemClick before a tap, or this call has
                // no target.
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
           }
        });

        ImageUtil.loadImg(context,data.getShili_img_url(),viewHolder.ivMenu);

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
        RelativeLayout rootView;
        ImageView  ivMenu;
        public ViewHolder(View itemView) {
            super(itemView);
            ivMenu=itemView.findViewById(R.id.iv_menu_item);
            rootView=itemView.findViewById(R.id.root_view);
        }
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        // Cancels any pending load so an image meant for the old position does not appear in the
        // reused row.
        if (holder.ivMenu != null) {
            Glide.with(context).clear(holder.ivMenu);
        }

    }
}
