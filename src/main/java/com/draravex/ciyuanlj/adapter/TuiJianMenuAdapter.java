/*
 * RecyclerView adapter that shows ToolBean menu entries as item_viptui_menu items, each with its
 * name and an image loaded through ImageUtil. onCreateViewHolder inflates and sizes each item
 * view, the ViewHolder looks up its children once, and onBindViewHolder fills them and tags the
 * item with its position on every bind.
 */
package com.draravex.ciyuanlj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.ToolBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class TuiJianMenuAdapter extends RecyclerView.Adapter<TuiJianMenuAdapter.ViewHolder> {

    public List<ToolBean> mTableList;
    public Activity mContext;


    public TuiJianMenuAdapter(Activity context, List<ToolBean> modelInfoList) {
        mContext = context;
        mTableList = modelInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_viptui_menu,parent,false);

        // Inflating against parent without attaching gives the view parent-type layout params, so
        // lp is non-null here; forcing WRAP_CONTENT makes each item as wide as its content
        // whatever width the XML sets.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //设置tag
        holder.itemView.setTag(position);

        // The position tag set just above is rewritten on each bind, so it always matches the
        // entry this holder currently shows.
        holder.nameTv.setText(mTableList.get(position).getMenu_name());

        // Image type 1 selects loadShouImgGif and any other value loadSyImg, both given the
        // Activity as context.
        if (mTableList.get(position).getImage_type() == 1) {
            ImageUtil.loadShouImgGif(mContext, mTableList.get(position).getImage(), holder.ivMenu);
        } else {
            ImageUtil.loadSyImg(mContext, mTableList.get(position).getImage(), holder.ivMenu);
        }
    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        RelativeLayout middleLay;
        ImageView ivMenu;


        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_menu_name);
            middleLay = itemView.findViewById(R.id.middle_lay);
            ivMenu = itemView.findViewById(R.id.iv_menu_item);

        }

    }
}
