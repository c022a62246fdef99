/*
 * Binds a list of ToolBean items into a ListView-style adapter, one inflated item_symenu_lay row
 * per entry showing its menu name and image. getView reuses recycled rows through the ViewHolder
 * kept in each view's tag, so the findViewById lookups run only when a row is first inflated.
 */
package com.draravex.ciyuanlj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.ToolBean;
import com.draravex.ciyuanlj.utils.imageutil.ImageUtil;

import java.util.List;

public class SyMenuAdapter extends BaseAdapter {

    private Context context; //上下文

    /**
     * Held by reference, not copied, so the caller's later changes appear after
     * notifyDataSetChanged; a null list makes getCount throw NullPointerException.
     */
    private List<ToolBean> list;

    /**
     * Scratch field overwritten on every getView call; it holds only the most recently bound item.
     */
    private ToolBean data;

    public SyMenuAdapter(Context context, List<ToolBean> list) {
        this.list = list;
        this.context =context;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_symenu_lay, null);
            holder.ivMenu = (ImageView) convertView.findViewById(R.id.iv_menu_item);
            holder.tvView = (TextView) convertView.findViewById(R.id.tv_menu_item);
            holder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_view);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        data = list.get(position);
        holder.tvView.setText(data.getMenu_name());

        // Image type 1 goes through loadShouImgGif and any other value through loadSyImg; the
        // image is set on every bind, so a reused row never keeps the previous item's picture.
        if (data.getImage_type() == 1) {
            ImageUtil.loadShouImgGif(context, data.getImage(), holder.ivMenu);
        } else {
            ImageUtil.loadSyImg(context, data.getImage(), holder.ivMenu);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivMenu;
        TextView tvView;
        RelativeLayout rootView;
    }

}
