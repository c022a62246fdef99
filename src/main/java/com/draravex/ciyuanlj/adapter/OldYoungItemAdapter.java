/*
 * Lists TypeBean names as content-wide chips in a RecyclerView. The selected chip gets white text
 * on one drawable; the rest get another text color on a second drawable. select starts at 999, so
 * no chip is highlighted at first unless the list has more than 999 items. setSelect changes
 * select and rebinds every row. Each full bind writes the position into the item view's tag, and
 * the click handler reads that tag at tap time to call the OnItemClick listener.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.TypeBean;

import java.util.List;

public class OldYoungItemAdapter extends RecyclerView.Adapter<OldYoungItemAdapter.ViewHolder>{

    private List<TypeBean> list;
    private Context context;
    public OnItemClick clickListener;
    public void setOnItemClick(OnItemClick listener){
        this.clickListener=listener;
    }
    private int select=999;

    public OldYoungItemAdapter(Context context, List<TypeBean> list) {
        this.list=list;
        this.context=context;

    }

    @Override
    public OldYoungItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oldyoung_menu,parent,false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // An empty payload list means a full refresh, which redoes the tag, listener, text and
        // selection colors.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }else {
            // The partial refresh sets the text from getName, as the full bind does.
            holder.tvName.setText(list.get(position).getName());
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Rewritten on every full bind, and the listener below reads it at tap time. A tap
        // therefore reports where the row was last bound, not where its holder was first created.
        viewHolder.itemView.setTag(i);

        viewHolder.bgLay.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                // clickListener must already be set through setOnItemClick; the Integer cast
                // relies on the tag written above.
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
           }
        });

        TypeBean typeBean = list.get(i);
        viewHolder.tvName.setText(typeBean.getName());

        // Both branches set text color and background, so a recycled chip never keeps the look of
        // its previous position.
        if (select==i){
            viewHolder.tvName.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.bgLay.setBackgroundResource(R.drawable.lay_faselect8_solid);
        }else {
            viewHolder.tvName.setTextColor(Color.parseColor("#796D89"));
            viewHolder.bgLay.setBackgroundResource(R.drawable.lay_faunselect8_solid);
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
        public ViewHolder(View itemView) {
            super(itemView);
            tvName=itemView.findViewById(R.id.tv_item_name);
            bgLay=itemView.findViewById(R.id.bg_lay);
        }
    }

    public void setSelect(int i) {
        this.select=i;
        // notifyDataSetChanged rebinds every row, moving the highlight from the old position to
        // the new one.
        notifyDataSetChanged();
    }
}
