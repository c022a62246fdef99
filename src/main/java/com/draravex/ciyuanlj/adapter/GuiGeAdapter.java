/*
 * Binds pricing plans into a RecyclerView as content-width cells. Each cell shows a plan name, a
 * unit price, a discounted price and an original price, on a background image that marks the
 * selected plan. Tapping a cell's middle layout sends its position to a caller-set listener.
 * setSelect moves the selected background.
 */
package com.draravex.ciyuanlj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.PayBean;
import com.draravex.ciyuanlj.view.MyTextView;

import java.util.List;

public class GuiGeAdapter extends RecyclerView.Adapter<GuiGeAdapter.ViewHolder> {

    /**
     * 999 leaves every plan unselected while the list has no more than 999 entries.
     */
    private int select = 999;
    public Activity mContext;
    public List<PayBean> mTableList;
    public OnItemClick clickListener;

    public void setOnItemClick(GuiGeAdapter.OnItemClick clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    public GuiGeAdapter(Activity mContext, List<PayBean> mTableList) {

        this.mContext = mContext;
        this.mTableList = mTableList;


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guige_menu, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Width is forced to wrap content, overriding the layout file.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        v.setLayoutParams(params);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int pos) {
        viewHolder.dayTv.setText(mTableList.get(pos).getGuige_name());

        // An is_forever of 1 selects the per-day label and shows the extra note. Any other value
        // selects the per-month label and hides the note while keeping its space. Example: a desc
        // of "3" with is_forever 1 gives "￥3/天".
        if (mTableList.get(pos).getIs_forever() == 1) {
            viewHolder.danjiaTv.setText("￥" + mTableList.get(pos).getDesc() + "/天");
            viewHolder.tvMore.setVisibility(View.VISIBLE);
        } else {
            viewHolder.danjiaTv.setText("￥" + mTableList.get(pos).getDesc() + "/月");
            viewHolder.tvMore.setVisibility(View.INVISIBLE);
        }

        viewHolder.pieceTv.setText(mTableList.get(pos).getZhekou_money());
        // The position stored here is what the click handler reports, read at tap time;
        // clickListener must be set before any tap.
        viewHolder.itemView.setTag(pos);

        viewHolder.middleLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick((Integer) viewHolder.itemView.getTag());
            }
        });

        // The original price is shown after the fixed "原价￥" prefix.
        viewHolder.yuanjiaTv.setText("原价￥"+mTableList.get(pos).getOriginal_money());
        viewHolder.yuanjiaTv.setColor("#818181");


        // Both backgrounds are set on every bind so a reused cell drops an old selection. Example:
        // after setSelect(1), only cell 1 uses ic_vipguig_sel.
        if (select == pos) {
            viewHolder.middleLay.setBackgroundResource(R.mipmap.ic_vipguig_sel);
        } else {
            viewHolder.middleLay.setBackgroundResource(R.mipmap.ic_vipguig_def);
        }

    }

    @Override
    public int getItemCount() {
        return mTableList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView dayTv;
        LinearLayout middleLay;
        private TextView pieceTv;
        private TextView danjiaTv;
        TextView fuhaoTv;
        TextView tvMore;  // 如果是无限期，显示
        MyTextView yuanjiaTv;

        public ViewHolder(View itemView) {
            super(itemView);
            dayTv = (TextView) itemView.findViewById(R.id.shiji_days);
            middleLay = (LinearLayout) itemView.findViewById(R.id.middle_lay);
            pieceTv = (TextView) itemView.findViewById(R.id.shiji_jiage);//实际价格
            danjiaTv = (TextView) itemView.findViewById(R.id.shiji_danjia);//单价
            fuhaoTv = (TextView) itemView.findViewById(R.id.shuoming_fuhao);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more_ren);
            yuanjiaTv = (MyTextView) itemView.findViewById(R.id.yuanjia_tv);
        }
    }

    public void setSelect(int select) {
        this.select = select;
        // notifyDataSetChanged rebinds all cells so the old and new selections both redraw.
        notifyDataSetChanged();
    }

}
