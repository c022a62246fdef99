/*
 * Supplies rows to an AdapterView from TieZhiAllBean items, each row showing the image resource
 * returned by getTanImg. getView reuses convertView with a holder stored in its tag, so inflation
 * and view lookups happen only when no recycled row is offered. setSelect stores a position and
 * asks the AdapterView to redraw all rows.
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

public class KuangTypeAdapter extends BaseAdapter {

    private List<TieZhiAllBean> list;
    private Context context;

    private int select=999;

    public KuangTypeAdapter(Context context, List<TieZhiAllBean> list) {
        this.list=list;
        this.context=context;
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
        // The id is simply the position, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // convertView is null when the AdapterView has no recycled row to hand back. The holder
        // created here is kept in the view's tag and read back on later calls.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_kuangtype_lay, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_qingxu_duo);
            holder.bgLay=convertView.findViewById(R.id.type_lay);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        TieZhiAllBean tieZhiBean = list.get(position);

        // getTanImg is passed to setImageResource, so it must return a drawable resource id.
        holder.ivHead.setImageResource(tieZhiBean.getTanImg());

        return convertView;
    }

    static class ViewHolder {
        private LinearLayout bgLay;
        private ImageView ivHead;
    }


    public void setSelect(int position) {
        this.select=position;
        notifyDataSetChanged();

    }
}
