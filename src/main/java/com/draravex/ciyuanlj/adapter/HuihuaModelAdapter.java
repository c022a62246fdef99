/*
 * Binds a list of models into a RecyclerView as content-width cells, where each cell shows a
 * thumbnail loaded through ImageUtil.loadImgZj and a line of prompt text. Tapping a cell's middle
 * layout passes its position to a caller-set listener. Glide loads are cleared when a cell is
 * recycled, so a reused cell does not show a stale image.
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
import com.draravex.ciyuanlj.bean.HuihuaModel;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class HuihuaModelAdapter extends RecyclerView.Adapter<HuihuaModelAdapter.ViewHolder> {
    private List<HuihuaModel> list;
    private Context context;

    /**
     * 999 matches no position in a list of fewer than 1000 models.
     */
    private int select = 999;


    public HuihuaModelAdapter(Context context, List<HuihuaModel> list) {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_huihua_model, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Wrap-content width lets each cell size to its thumbnail and text rather than the layout
        // file's width.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(params);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        final HuihuaModel model = list.get(i);
        // The click handler reads this tag when tapped, so it reports the position from the latest
        // bind even though the handler is created anew on each bind.
        holder.itemView.setTag(i);
        ImageUtil.loadImgZj(context, model.getImg_url_suoluetu(), holder.ivImg);
        holder.tvPrompt.setText(model.getShow_text());
        // clickListener must be set before any cell is tapped, because the handler calls it
        // directly.
        holder.middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) holder.itemView.getTag());

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView iv = holder.ivImg;
        if (iv != null) {
            // Clearing through Glide cancels an unfinished thumbnail load tied to this view before
            // the cell is reused.
            Glide.with(context).clear(iv);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPrompt;
        private ImageView ivImg;
        private RelativeLayout middle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPrompt = itemView.findViewById(R.id.tv_ietm_prompt);
            ivImg = itemView.findViewById(R.id.iv_img);
            middle = itemView.findViewById(R.id.middle);
        }
    }

    public void setSelect(int select) {
        this.select = select;
        // Stores the new index and rebinds every cell through notifyDataSetChanged.
        notifyDataSetChanged();
    }
}
