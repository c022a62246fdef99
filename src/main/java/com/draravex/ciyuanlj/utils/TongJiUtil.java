/*
 * Sends usage and account requests to the stats service, and caches what comes back or what it
 * collects in SharePManager. Every public method builds a string map of parameters and sets the
 * stats base address on the shared RetrofitManagers singleton. It then subscribes through a fresh
 * RxManager and returns without waiting for the reply. getIsVip is the only call whose reply is
 * used, and it stores the membership fields. The two activation methods send the same keys: one
 * fills them with collected device identifiers, the other with only the OAID, and both overwrite
 * the cached identifiers.
 */
package com.draravex.ciyuanlj.utils;

import android.app.Activity;
import android.os.Build;

import com.draravex.ciyuanlj.R;
import com.draravex.ciyuanlj.bean.VipBean;
import com.draravex.ciyuanlj.utils.baseutil.LogUtil;
import com.draravex.ciyuanlj.utils.baseutil.SharePManager;
import com.draravex.ciyuanlj.utils.baseutil.StringUtil;
import com.draravex.ciyuanlj.utils.baseutil.UUIDUtils;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计
 */
public class TongJiUtil {
    /**
     * Overwritten with Build.VERSION.RELEASE at the start of each activation call and shared by
     * both, so it holds the value from the latest call.
     */
    private static String ua ="";
    /**
     *
     * 获取会员
     */
    public static void getIsVip(Activity activity) {
        Map<String, String> parms = new HashMap<>();
        parms.put("id_user", SharePManager.getCachedUserid());
        parms.put("versions", activity.getString(R.string.update_version));// 版本

        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        // The base address lives on the shared singleton, so it is set again here before the
        // request service is taken from it.
        retrofitManagers.setHEADER_URL("https://stats.example/api/");
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(parms), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if(vipBean!=null){
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }

        }));
    }
    //统计使用了哪个菜单         私有方法，内部调用
    private static void tongjiClick(Map<String, String> mapParms) {

        // Both callbacks below are empty, so neither a reply nor a status error reaches the caller
        // of clickMenu.
        RxManager rxManager = new RxManager();
        RetrofitManagers retrofitManager = RetrofitManagers.getInstance();
        retrofitManager.setHEADER_URL("https://stats.example/api/");
        rxManager.addObserver(retrofitManager.doRequest(retrofitManager.getRequestService().tongjiClick(mapParms),
                new RxObserverListener<String>() {
                    @Override
                    public void onStatus(ErrorBean errorBean) {

                    }

                    @Override
                    public void onSuccess(String response) {

                    }
                }));
    }
    /**
     * Reports one menu use: menu_name goes under use_name alongside user id, version and channel,
     * and the map is logged before tongjiClick sends it.
     */
    public static void clickMenu(Activity activity,String menu_name){

        Map<String, String> mapParms = new HashMap<>();
        mapParms.put("id_user",SharePManager.getCachedUserid());
        mapParms.put("versions",activity.getString(R.string.update_version));
        mapParms.put("qudao",activity.getString(R.string.youmeng_channel));
        mapParms.put("use_name",menu_name);
        LogUtil.log("统计参数"+mapParms.toString());
        tongjiClick(mapParms);
    }
    //激活
    public static void toJiHuo(Activity activity) {
       // Gathers the device identifiers, caches them, then sends them as the activation report.
       ua = Build.VERSION.RELEASE;
        // The OAID is not collected here; it is read from SharePManager and written back unchanged
        // below.
        String user_OAID = SharePManager.getUSER_OAID();
        // Brand and model are joined with no separator, for example Brand plus Model X gives
        // BrandModel X, which becomes BrandModelX once spaces are stripped for phone_model.
        String user_model =UUIDUtils.getDeviceBrand()+UUIDUtils.getSystemModel();
        String user_mac = UUIDUtils.getMac(activity);
        String user_android = UUIDUtils.getAndroidId(activity);
        //两个卡槽的imei
        String user_imei = UUIDUtils.getIMEI(activity,0);
        // The second slot's value is kept separately as imei1; only the slot 0 value is also
        // stored as the cached device id.
        String user_imei1 = UUIDUtils.getIMEI(activity,1);

        // These values are cached before the request is sent, so they stay stored even if the
        // report fails.
        SharePManager.setUSER_ANDROID(user_android);
        SharePManager.setUSER_MODEL(user_model);
        SharePManager.setUSER_OAID(user_OAID);
        SharePManager.setUSER_MAC(user_mac);
        SharePManager.setCachedDeviceID(user_imei);
        SharePManager.setUSER_IMEI(user_imei);
        SharePManager.setUSER_IMEI1(user_imei1);

        RxManager rxManager = new RxManager();
        Map<String, String> ripotongmap = new HashMap<>();
        // device_id, id_sys and imei all carry the same slot 0 value; each collected value passes
        // through StringUtil.toVoidNull and has its spaces removed, while oaid is sent as read.
        ripotongmap.put("device_id", StringUtil.toVoidNull(user_imei).replace(" ", ""));
        ripotongmap.put("id_sys", StringUtil.toVoidNull(user_imei).replace(" ", ""));
        ripotongmap.put("oaid", user_OAID);
        ripotongmap.put("id_user", SharePManager.getCachedUserid());
        ripotongmap.put("device", "android");
        ripotongmap.put("ua", StringUtil.toVoidNull(ua).replace(" ", ""));
        ripotongmap.put("mac", StringUtil.toVoidNull(user_mac).replace(" ", ""));
        ripotongmap.put("imei", StringUtil.toVoidNull(user_imei).replace(" ", ""));
        ripotongmap.put("imei1", StringUtil.toVoidNull(user_imei1).replace(" ", ""));
        ripotongmap.put("androidid", StringUtil.toVoidNull(user_android).replace(" ", ""));
        ripotongmap.put("phone_model", StringUtil.toVoidNull(user_model).replace(" ", ""));
        ripotongmap.put("qudao", activity.getResources().getString(R.string.youmeng_channel));
        ripotongmap.put("versions", activity.getResources().getString(R.string.update_version));
        LogUtil.log("激活参数"+ripotongmap.toString());
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://stats.example/api/");
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().toJihuo(ripotongmap), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String response) {

            }
            @Override
            public void onStatus(ErrorBean errorBean) {

            }
            // onError adds nothing beyond the base listener's handling, and success and status
            // replies are ignored.
            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }
        }));
    }
    //激活
    public static void oaidJiHuo(Activity activity) {
        // Sends the same activation keys as toJiHuo, but only the cached OAID, user id, OS
        // release, channel and version carry content.
        ua = Build.VERSION.RELEASE;
        String user_OAID = SharePManager.getUSER_OAID();
        String user_model ="";
        String user_mac = "";
        String user_android = "";
        String user_imei = "";
        String user_imei1 = "";

        // Storing empty strings replaces any identifiers cached by an earlier toJiHuo call.
        SharePManager.setUSER_ANDROID(user_android);
        SharePManager.setUSER_MODEL(user_model);
        SharePManager.setUSER_OAID(user_OAID);
        SharePManager.setUSER_MAC(user_mac);
        SharePManager.setCachedDeviceID(user_imei);
        SharePManager.setUSER_IMEI(user_imei);
        SharePManager.setUSER_IMEI1(user_imei1);

        RxManager rxManager = new RxManager();
        Map<String, String> ripotongmap = new HashMap<>();
        // Values here are sent without toVoidNull or space removal, unlike in toJiHuo.
        ripotongmap.put("device_id", user_imei);
        ripotongmap.put("id_sys", user_imei);
        ripotongmap.put("oaid", user_OAID);
        ripotongmap.put("id_user", SharePManager.getCachedUserid());
        ripotongmap.put("device", "android");
        ripotongmap.put("ua", ua);
        ripotongmap.put("mac", user_mac);
        ripotongmap.put("imei", user_imei);
        ripotongmap.put("imei1", user_imei1);
        ripotongmap.put("androidid", user_android);
        ripotongmap.put("phone_model", user_model);
        ripotongmap.put("qudao", activity.getResources().getString(R.string.youmeng_channel));
        ripotongmap.put("versions", activity.getResources().getString(R.string.update_version));
        LogUtil.log("激活参数"+ripotongmap.toString());
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://stats.example/api/");
        // Uses the same toJihuo service call and the same callback handling as toJiHuo.
        rxManager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().toJihuo(ripotongmap), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String response) {

            }
            @Override
            public void onStatus(ErrorBean errorBean) {

            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);

            }
        }));
    }
}
