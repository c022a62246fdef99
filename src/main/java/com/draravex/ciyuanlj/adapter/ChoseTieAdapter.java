/*
 * Shows a list of sticker entries in an adapter-backed list view, where each row displays only the
 * entry's image resource. Each row view is inflated once and then reused through a holder kept in
 * the view's tag.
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

public class ChoseTieAdapter extends BaseAdapter {
    private List<TieZhiAllBean> list;
    private Context context;

    /**
     * The default of 999 matches no position in a list shorter than 1000 rows.
     */
    private int select = 999;

    public ChoseTieAdapter(Context context, List<TieZhiAllBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {

        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its child
        // views are looked up once; a reused view already carries its holder.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_chosetype_lay, null);
            holder.ivHead = (ImageView) view.findViewById(R.id.iv_qingxu_duo);
            holder.bgLay = (LinearLayout) view.findViewById(R.id.type_lay);

            view.setTag(holder);//将Holder存储到convertView中
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TieZhiAllBean bean = list.get(i);
        // getTieImg must return a drawable resource id, because it goes straight to
        // setImageResource.
        holder.ivHead.setImageResource(bean.getTieImg());
        return view;
    }

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private ImageView ivHead;
        private LinearLayout bgLay;

    }
}
