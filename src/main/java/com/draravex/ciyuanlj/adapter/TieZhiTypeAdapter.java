/*
 * Turns each TieZhiAllBean into one item_type_lay view whose only filled child is an image taken
 * from the bean. Recycled views carry their ViewHolder in the tag, so child lookups happen only on
 * first inflation.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.TieZhiAllBean;

import java.util.List;

/**
 * 贴纸 分类
 */

public class TieZhiTypeAdapter extends BaseAdapter {

    private Context context; //上下文
    private List<TieZhiAllBean> list;

    private int select = 999; //默认没有

    public TieZhiTypeAdapter(Context context, List<TieZhiAllBean> list) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TieZhiTypeAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new TieZhiTypeAdapter.ViewHolder();
            convertView = View.inflate(context, R.layout.item_type_lay, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_qingxu_duo);

            holder.bgLay = (LinearLayout) convertView.findViewById(R.id.type_lay);

            convertView.setTag(holder);

        } else {
            holder = (TieZhiTypeAdapter.ViewHolder) convertView.getTag();
        }


        TieZhiAllBean data = list.get(position);

        // setImageResource takes an int, so getTanImg must return a drawable resource id; it is
        // reapplied on every bind so a reused view shows the current item's image.
        holder.ivHead.setImageResource(data.getTanImg());


        return convertView;
    }

    static class ViewHolder {
        private ImageView ivHead;
        private LinearLayout bgLay;
    }

    /**
     * Stores the chosen position and calls notifyDataSetChanged so the attached list rebuilds its
     * visible rows.
     */
    public void setSelect(int pos) {
        select = pos;
        notifyDataSetChanged();
    }

}
