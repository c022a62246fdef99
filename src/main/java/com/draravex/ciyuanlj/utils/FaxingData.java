package com.draravex.ciyuanlj.utils;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.FaXingNewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Hairstyle and expression lists. In the six category lists each item's hairstyle image (a
 * placeholder shape on a transparent ground, one shape per category and one colour per item) is
 * both its thumbImg and its faImg; fa_type is the category (1-3 female long/mid/short, 4-6 male
 * slick-back/parted/buzz cut), sex is 0 for the female lists and 1 for the male ones, and
 * fa_position is the item's index in its list.
 */
public class FaxingData {

    public static List<FaXingNewBean> getChang() {
        return getCategory(1, 0, "长发", R.mipmap.fax_chang1, R.mipmap.fax_chang2,
                R.mipmap.fax_chang3);
    }

    public static List<FaXingNewBean> getZhongChang() {
        return getCategory(2, 0, "中长发", R.mipmap.fax_zhong1, R.mipmap.fax_zhong2,
                R.mipmap.fax_zhong3);
    }

    public static List<FaXingNewBean> getDuanFa() {
        return getCategory(3, 0, "短发", R.mipmap.fax_duan1, R.mipmap.fax_duan2,
                R.mipmap.fax_duan3);
    }

    public static List<FaXingNewBean> getBeitou() {
        return getCategory(4, 1, "背头", R.mipmap.fax_beitou1, R.mipmap.fax_beitou2,
                R.mipmap.fax_beitou3);
    }

    public static List<FaXingNewBean> getFentou() {
        return getCategory(5, 1, "分头", R.mipmap.fax_fentou1, R.mipmap.fax_fentou2,
                R.mipmap.fax_fentou3);
    }

    public static List<FaXingNewBean> getDuancun() {
        return getCategory(6, 1, "毛短寸", R.mipmap.fax_cuntou1, R.mipmap.fax_cuntou2,
                R.mipmap.fax_cuntou3);
    }

    /**
     * fa_type is the style code sent to the server as hair_type (1-5); faImg is the style's "after"
     * preview over the layout's before image. Index 5 is the "more" tile that opens FaXingActivity.
     */
    public static List<FaXingNewBean> getAutoFaxing() {
        // names and imgs pair by index. fa_type follows array order, so reordering them changes
        // the codes sent to the server.
        String[] names = {"流畅长发", "短发", "卷发", "刘海", "寸头"};
        int[] imgs = {R.mipmap.auto_faxing_liuchang, R.mipmap.auto_faxing_duanfa, R.mipmap.auto_faxing_juanfa,
                R.mipmap.auto_faxing_liuhai, R.mipmap.auto_faxing_cuntou};
        List<FaXingNewBean> list = getNumbered(names, imgs);
        // The more tile has fa_type 0, which matches no style code; its position 5 follows the
        // five styles.
        list.add(newBean(0, 0, 5, "更多", R.mipmap.auto_faxing_more));
        return list;
    }

    /**
     * fa_type is the expression code sent to the server (1-3); faImg is the "after" preview.
     */
    public static List<FaXingNewBean> getAutoBiaoqing() {
        String[] names = {"闭嘴笑", "大笑", "惊讶"};
        int[] imgs = {R.mipmap.auto_biaoqing_bizuixiao, R.mipmap.auto_biaoqing_daxiao, R.mipmap.auto_biaoqing_jingya};
        return getNumbered(names, imgs);
    }

    /** One item per name, fa_type numbered from 1 in list order. */
    private static List<FaXingNewBean> getNumbered(String[] names, int[] imgs) {
        // imgs must be at least as long as names.
        List<FaXingNewBean> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            list.add(newBean(i + 1, 0, i, names[i], imgs[i]));
        }
        return list;
    }

    private static List<FaXingNewBean> getCategory(int faType, int sex, String name, int... imgs) {
        List<FaXingNewBean> list = new ArrayList<>();
        for (int i = 0; i < imgs.length; i++) {
            // Names are numbered from 1 while fa_position counts from 0. For example, the second
            // long-hair item is 长发2 at position 1.
            list.add(newBean(faType, sex, i, name + (i + 1), imgs[i]));
        }
        return list;
    }

    private static FaXingNewBean newBean(int faType, int sex, int position, String name, int img) {
        FaXingNewBean bean = new FaXingNewBean();
        bean.setFa_type(faType);
        bean.setSex(sex);
        bean.setFa_position(position);
        bean.setImg_name(name);
        bean.setThumbImg(img);
        // The same resource serves as both the thumbnail and the full image.
        bean.setFaImg(img);
        return bean;
    }
}
