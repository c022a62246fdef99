package com.draravex.ciyuanlj.utils.baseutil;

import com.draravex.ciyuanlj.bean.UserBean;

public class LoginCache {

    public static void setLoginInfo(UserBean bean) {
        setLoginInfoNoImage(bean);
        SharePManager.setCachedUserHead(bean.getWechat_photo());
    }

    /** Keeps the head image already cached from the WeChat profile. */
    public static void setLoginInfoNoImage(UserBean bean) {
        SharePManager.setCachedUserid(bean.getId_user());
        SharePManager.setCachedUsername(bean.getNick_name());
        SharePManager.setCachedUserphone(bean.getPhone());
    }
}
