/*
 * Supplies fixed example image sets for two menus, one keyed xiufu and one keyed shangse. Each
 * method builds a list of three XiufuBean entries. Each entry holds a before image, a thumbnail
 * and an after image as drawable resource ids, and the entries are numbered 1 to 3 in list order.
 */
package com.draravex.ciyuanlj.utils;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.XiufuBean;

import java.util.ArrayList;
import java.util.List;

public class XiuFuData {
    /**
     * A new list and new beans are made on every call, so a caller may change them without
     * affecting later calls.
     */
    public static List<XiufuBean> getXiuFu() {
        List<XiufuBean> list = new ArrayList<>();

        XiufuBean xiufuBean = new XiufuBean();
        xiufuBean.setYuanImg(R.mipmap.menu_xiufu_before1);
        xiufuBean.setThumbImg(R.mipmap.menu_xiufu1);
        xiufuBean.setAfterImg(R.mipmap.menu_xiufu_after1);

        XiufuBean xiufuBean1 = new XiufuBean();
        xiufuBean1.setYuanImg(R.mipmap.menu_xiufu_before2);
        xiufuBean1.setThumbImg(R.mipmap.menu_xiufu2);
        xiufuBean1.setAfterImg(R.mipmap.menu_xiufu_after2);

        XiufuBean xiufuBean2 = new XiufuBean();
        xiufuBean2.setYuanImg(R.mipmap.menu_xiufu_before3);
        xiufuBean2.setThumbImg(R.mipmap.menu_xiufu3);
        xiufuBean2.setAfterImg(R.mipmap.menu_xiufu_after3);

        list.add(xiufuBean);
        list.add(xiufuBean1);
        list.add(xiufuBean2);

        return list;
    }

    /**
     * Same shape as getXiuFu: index 0 uses the resources numbered 1 and index 2 those numbered 3,
     * each again built fresh per call.
     */
    public static List<XiufuBean> getShangse() {
        List<XiufuBean> list = new ArrayList<>();

        XiufuBean xiufuBean = new XiufuBean();
        xiufuBean.setYuanImg(R.mipmap.menu_shangse_before1);
        xiufuBean.setThumbImg(R.mipmap.menu_shangse1);
        xiufuBean.setAfterImg(R.mipmap.menu_shangse_after1);

        XiufuBean xiufuBean1 = new XiufuBean();
        xiufuBean1.setYuanImg(R.mipmap.menu_shangse_before2);
        xiufuBean1.setThumbImg(R.mipmap.menu_shangse2);
        xiufuBean1.setAfterImg(R.mipmap.menu_shangse_after2);

        XiufuBean xiufuBean2 = new XiufuBean();
        xiufuBean2.setYuanImg(R.mipmap.menu_shangse_before3);
        xiufuBean2.setThumbImg(R.mipmap.menu_shangse3);
        xiufuBean2.setAfterImg(R.mipmap.menu_shangse_after3);

        list.add(xiufuBean);
        list.add(xiufuBean1);
        list.add(xiufuBean2);

        return list;
    }
}
