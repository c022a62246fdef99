/*
 * Pairs a category name with its list of MubanImgBean items, as in the sample above. The name
 * getter maps null or "" to "".
 */
package com.draravex.ciyuanlj.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBean {

    /**
     * type_name : 变装
     * img_list : [{"uuid":"50000022","type":1,"suoluetu_url":"f61c5d8a-cd04-5cbf-aef4-7edc7530d905.jpg"}]
     */

    private String type_name;
    private List<MubanImgBean> img_list;


    public String getType_name() {
        if (TextUtils.isEmpty(type_name)) {
            return "";
        }
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    /**
     * A null list yields a fresh empty ArrayList that is not kept, so adding to the result has no
     * effect on this object; use setImg_list instead.
     */
    public List<MubanImgBean> getImg_list() {
        if (img_list == null) {
            return new ArrayList<>();
        }
        return img_list;
    }

    public void setImg_list(List<MubanImgBean> img_list) {
        this.img_list = img_list;
    }


}
