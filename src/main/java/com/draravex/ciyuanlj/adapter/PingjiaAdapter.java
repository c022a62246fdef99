/*
 * Fills an AdapterView with PingJiaBean entries, each row showing a head image, a name, a text
 * body and a background chosen per item. getView follows the holder pattern. A new row is inflated
 * and its child views are found once, the holder goes into the row's tag, and recycled rows are
 * rebound from that tag. All four fields are set on every call, so a reused row keeps nothing from
 * its earlier item.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.PingJiaBean;

import java.util.List;

public class PingjiaAdapter extends BaseAdapter {

    private List<PingJiaBean> list;
    private Context context;

    public PingjiaAdapter(Context context, List<PingJiaBean> list) {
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
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are looked up once.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_pingjia_lay, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.pingjia_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.pingjia_content);
            holder.bgLay=convertView.findViewById(R.id.type_lay);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        PingJiaBean pinJiabean = list.get(position);
        holder.tvContent.setText(pinJiabean.getContent());
        holder.tvName.setText(pinJiabean.getName());
        // getImg_head and getLay_bg both go to resource setters, so both must hold Android
        // resource ids.
        holder.ivHead.setImageResource(pinJiabean.getImg_head());
        holder.bgLay.setBackgroundResource(pinJiabean.getLay_bg());

        return convertView;
    }

    static class ViewHolder {
        private LinearLayout bgLay;
        private ImageView ivHead;
        TextView tvName;
        TextView tvContent;
    }
}
