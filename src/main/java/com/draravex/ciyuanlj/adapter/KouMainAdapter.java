/*
 * Binds a list of MubanImgBean items into RecyclerView rows, each showing an image or a color
 * swatch inside a layout whose background marks the selected position. onBindViewHolder reads the
 * shared type and select fields to decide what each row shows, so setType and setSelect change a
 * row's look at its next bind. setSelect forces that bind for every row. Clicks are reported as
 * the bound position through a listener typed by KouTableAdapter's OnItemClick. Glide requests on
 * a row's ImageView are cleared when the row is recycled.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.draravex.ciyuanlj.view.RoundRectDradable;

import java.util.List;

public class KouMainAdapter extends RecyclerView.Adapter<KouMainAdapter.ViewHolder>{

    private List<MubanImgBean> list;
    private Context context;
    public KouTableAdapter.OnItemClick clickListener;
    public void setOnItemClick(KouTableAdapter.OnItemClick listener){
        this.clickListener=listener;
    }
    /**
     * Starts at 9999, so no row shows the selected background until setSelect is called, unless
     * the list holds more than 9999 items.
     */
    private int select=9999;
    private int type;
    /**
     * Holds only the item from the most recent bind, because each bind overwrites it before using
     * it.
     */
    private MubanImgBean data;

    public KouMainAdapter(Context mContext, List<MubanImgBean> list) {
        this.list=list;
        this.context=mContext;

    }

    @Override
    public KouMainAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_koumenu_lay,parent,false);
        // Inflating with a parent and attachToRoot false gives the view layout params from that
        // parent, so this is non-null. The item layout's width is then replaced with WRAP_CONTENT.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List payloads) {
        // A non-empty payload list leaves the row exactly as it was; only a full refresh rebinds
        // it.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder,position);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        data =list.get(position);
        // Reports the position captured when this row was bound. clickListener must be set through
        // setOnItemClick before the first tap.
        holder.itemLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        // Type 0, or any value other than 1, loads the thumbnail URL for every row. With type 1,
        // only position 0 loads it; for example, position 3 instead gets a rounded color drawable
        // built from getColor_value.
        if (type==0){
            ImageUtil.loadImg(context,data.getSuoluetu_url(),holder.ivBack);
        }else if (type==1){

            if (position==0){
                ImageUtil.loadImg(context,data.getSuoluetu_url(),holder.ivBack);
            }else {
                setColorBg(holder.ivBack, data.getColor_value());
            }

        }else {
            ImageUtil.loadImg(context,data.getSuoluetu_url(),holder.ivBack);
        }

        // Every bind sets one of the two backgrounds, so a recycled row never keeps the highlight
        // from its former position.
        if (select==position){
            holder.itemLay.setBackgroundResource(R.drawable.lay_gradient_strock_bg);
        }else {
            holder.itemLay.setBackgroundResource(R.drawable.lay_gray8_solid);
        }

    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
     * getColor_value must hold a form such as "#RRGGBB". The same radius of 22 goes on all four
     * corners, and the drawable becomes the ImageView background, behind any image it holds.
     */
    private void setColorBg(ImageView view ,String colorStr){
        RoundRectDradable roundRectDradable = new RoundRectDradable();
        roundRectDradable.setColor(Color.parseColor(colorStr));//color
        roundRectDradable.setBottomLeftRadius(22);
        roundRectDradable.setBottomRightRadius(22);
        roundRectDradable.setTopLeftRadius(22);
        roundRectDradable.setTopRightRadius(22);
        view.setBackground(roundRectDradable);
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
        ImageView ivBack;
        private RelativeLayout itemLay;
        public ViewHolder(View itemView) {
            super(itemView);
            itemLay = itemView.findViewById(R.id.root_view);
            ivBack=itemView.findViewById(R.id.iv_menu_item);
        }
    }

    public void setSelect(int i) {
        this.select=i;
        // notifyDataSetChanged rebinds every row, so the old selected row loses its highlight and
        // the new one gains it.
        notifyDataSetChanged();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // No notify call here, so rows already on screen keep their old mode until they are bound
        // again.
        this.type = type;
    }


    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        // Clearing the Glide request stops a late load for the old position from landing in the
        // row after it is reused.
        if (holder.ivBack != null) {
            Glide.with(context).clear(holder.ivBack);
        }

    }
}
