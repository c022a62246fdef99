/*
 * Binds a list of entries into a RecyclerView as content-width cells, where each cell shows a name
 * and a thumbnail loaded through ImageUtil.loadItemImg. The position chosen by setSelect is drawn
 * with a filled background and dark text, and all others with a transparent background and grey
 * text. Taps report the cell position to a caller-set listener. Glide loads are cleared on
 * recycle.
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
import com.draravex.ciyuanlj.bean.FaXingNewBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class FaXingNewAdapter extends RecyclerView.Adapter<FaXingNewAdapter.ViewHolder> {
    private List<FaXingNewBean> list;
    private Context context;

    /**
     * No cell is highlighted at first, because 999 is beyond every position of a list with up to
     * 999 entries.
     */
    private int select = 999;


    public FaXingNewAdapter(Context context, List<FaXingNewBean> list) {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fanew_menu, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // WRAP_CONTENT lets each cell's width follow its content rather than the layout file.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(params);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // Only payload-free binds do any work; a payload-carrying bind leaves the cell unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The click handler looks up this tag when tapped, so it reports the position from the
        // most recent bind; clickListener has to be set first.
        viewHolder.itemView.setTag(i);
        viewHolder.bgLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });
        FaXingNewBean bean = list.get(i);
        viewHolder.tv_name.setText(bean.getImg_name());
        ImageUtil.loadItemImg(context, bean.getThumbImg(), viewHolder.ivTool);


        // Every bind sets both branches' colours explicitly, which keeps a recycled cell from
        // keeping a highlight from its earlier position. Example: with select 0, cell 0 gets
        // #4D4D4D text and cell 1 gets #767676.
        if (select == i) {
            viewHolder.bgLay.setBackgroundResource(R.drawable.lay_toolitem12_solid);
            viewHolder.tv_name.setTextColor(Color.parseColor("#4D4D4D"));
        } else {
            viewHolder.bgLay.setBackgroundResource(R.color.translate);
            viewHolder.tv_name.setTextColor(Color.parseColor("#767676"));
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
            // Stops any pending Glide request for this ImageView so the reused cell starts without
            // the old thumbnail.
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

    /**
     * Updating the index alone would not redraw anything; notifyDataSetChanged rebinds every
     * visible cell so the highlight moves.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }
}
