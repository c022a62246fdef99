/*
 * Shows a photo-size hint dialog with a rotating banner and the pixel and millimetre dimensions of
 * the chosen photo size. showWarn fills the banner gallery with five drawable ids and picks the
 * size texts from the type argument. The confirm button reports OnClick.onConfirm and then closes
 * the dialog.
 */
package com.draravex.ciyuanlj.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.utils.baseutil.AppUtil;
import com.draravex.ciyuanlj.view.MyAdGallery;

import java.util.ArrayList;
import java.util.List;

public class DialogZhengJWarn {

    private Dialog dialog;
    private Activity activity;

    public void setOnClick(OnClick clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be set through setOnClick before confirm is tapped, because the handler calls it
     * without a null check.
     */
    public OnClick clickListener;
    MyAdGallery myAdGallery;

    public DialogZhengJWarn(Activity activity) {
        this.activity = activity;
    }


    /**
     * 显示证件照尺寸提示框
     */
    public void showWarn(int type) {
        // The dialog is only built when AppUtil.isDismiss returns true for the activity.
        if (AppUtil.isDismiss(activity)) {
            dialog = new Dialog(activity, R.style.Dialog);
            View view = View.inflate(activity, R.layout.dialog_zjwarn_lay, null);

            myAdGallery = (MyAdGallery) view.findViewById(R.id.banner_view);
            // The banner images are added in this order, and the gallery receives them in the same
            // order.
            List<Integer> addDatas = new ArrayList<>();
            addDatas.add(R.mipmap.ic_zhengjian_banner1);
            addDatas.add(R.mipmap.ic_zhengjian_banner2);
            addDatas.add(R.mipmap.ic_zhengjian_banner3);
            addDatas.add(R.mipmap.ic_zhengjian_banner4);
            addDatas.add(R.mipmap.ic_zhengjian_banner5);
            myAdGallery.start(activity, addDatas,  null, 2000, null, 0, 0);

            TextView zhnegjian_chicun_desctv = (TextView) view.findViewById(R.id.zhnegjian_chicun_desctv);
            TextView zhnegjian_chicun_tv = (TextView) view.findViewById(R.id.zhnegjian_chicun_tv);
            TextView mm_chicun_tv = (TextView) view.findViewById(R.id.mm_chicun_tv);

            // Only type 1 selects the one-inch texts. Every other value, including 0 or a negative
            // number, falls into the two-inch branch.
            if(type==1){
                zhnegjian_chicun_desctv.setText("一寸照");
                zhnegjian_chicun_tv.setText("295*413px");
                mm_chicun_tv.setText("25*35mm");
            }else{
                zhnegjian_chicun_desctv.setText("二寸照");
                zhnegjian_chicun_tv.setText("413×579px");
                mm_chicun_tv.setText("35*49mm");
            }

            TextView confirm_tv_btn = (TextView) view.findViewById(R.id.confirm_tv_btn);

            confirm_tv_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before the dialog closes.
                    clickListener.onConfirm();

                    dismiss();
                }
            });

            // Cancelable, so a back press closes the dialog without calling onConfirm.
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
        }
    }

    public interface OnClick {
        void onConfirm();

    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
