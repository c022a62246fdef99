/*
 * Shows ToolBean entries as item_vipall_menu items, each with its name and a drawable. Views are
 * created and sized in onCreateViewHolder, their children cached once in ViewHolder, and refilled
 * and tagged with their position in onBindViewHolder.
 */
package com.draravex.ciyuanlj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.ToolBean;

import java.util.List;

/**
 * 会员权限列表
 */
public class VipAllMenuAdapter extends RecyclerView.Adapter<VipAllMenuAdapter.ViewHolder> {

    /**
     * Public and held by reference; after changing it, callers must call a notify method for the
     * RecyclerView to redraw.
     */
    public List<ToolBean> mTableList;
    public Activity mContext;

    public VipAllMenuAdapter(Activity context, List<ToolBean> modelInfoList) {
        mContext = context;
        mTableList = modelInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vipall_menu,parent,false);

        // lp comes from inflating with parent; setting width to WRAP_CONTENT lets each item size
        // to its own content.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width =  ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.nameTv.setText(mTableList.get(position).getMenu_name());

        // getImage is used directly as a drawable resource id and set synchronously, with no
        // ImageUtil loader as in TuiJianMenuAdapter.
        holder.ivMenu.setImageResource(mTableList.get(position).getImage());


        //设置tag
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        LinearLayout middleLay;
        ImageView ivMenu;


        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.menu_name);
            middleLay = itemView.findViewById(R.id.middle_lay);
            ivMenu = itemView.findViewById(R.id.menu_iv);

        }

    }
}
