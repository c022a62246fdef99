/*
 * Declares the backend endpoints as a Retrofit interface, and Retrofit generates each request from
 * the annotations on a method. Most methods post a form-encoded map of fields and return an RxJava
 * Observable that emits a BaseResponse wrapping a typed payload, which ranges from a plain string
 * to lists of beans. Three methods upload a file as a multipart part and send their other values
 * as query parameters. One method streams a file from an absolute URL as a plain Call. Relative
 * paths resolve against the base URL the Retrofit instance is given. koutu, zhizuoDong and
 * img_huifu all post to the same change_imgs path and differ only in the fields the caller puts in
 * the map. The interface holds no state and needs no call order.
 */
package com.draravex.ciyuanlj.utils.netutil;

import com.draravex.ciyuanlj.bean.BannerAll;
import com.draravex.ciyuanlj.bean.FaAllBean;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.bean.HomeBean;
import com.draravex.ciyuanlj.bean.HuihuaModel;
import com.draravex.ciyuanlj.bean.MainTanBean;
import com.draravex.ciyuanlj.bean.MuBanTableBean;
import com.draravex.ciyuanlj.bean.MubanImgBean;
import com.draravex.ciyuanlj.bean.PayBean;
import com.draravex.ciyuanlj.bean.TypeBean;
import com.draravex.ciyuanlj.bean.UpdateBean;
import com.draravex.ciyuanlj.bean.UserBean;
import com.draravex.ciyuanlj.bean.VipBean;
import com.draravex.ciyuanlj.wxpay.PrepayIdInfo;
import com.draravex.ciyuanlj.wxpay.WeiXinConfig;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Every method except downloadFile returns an Observable. Through Retrofit's RxJava adapter, the
 * request is sent only when the Observable is subscribed to, and it is sent again on each new
 * subscription.
 */
public interface ApiService {

    //获取首页列表
    @FormUrlEncoded
    @POST("api_lvjing/get_home_img")
    Observable<BaseResponse<List<HomeBean>>> getMainData(@FieldMap Map<String, String> map);
    //获取首页弹窗的内容
    @FormUrlEncoded
    @POST("api_events/get_coupons_list")
    Observable<BaseResponse<MainTanBean>> getMainTanData(@FieldMap Map<String, String> map);
    //获取模板所有列表下来选项
    @FormUrlEncoded
    @POST("api_lvjing/get_koutu_type")
    Observable<BaseResponse<List<MuBanTableBean>>> getTabData(@FieldMap Map<String, String> map);
    //获取模板图片
    @FormUrlEncoded
    @POST("api_lvjing/get_koutu_img_by_type")
    Observable<BaseResponse<List<MubanImgBean>>> getImageData(@FieldMap Map<String, String> map);
    //通过模板图片获得证件照
    @Multipart
    @POST("api_lvjing/get_zhengjian")
    Observable<BaseResponse<String>> upLoadZhengj(@Part MultipartBody.Part file,
                                                    @Query("id_user") String user_id,
                                                    @Query("color") String color,
                                                    @Query("size") String size);
    //获取首页工具
    @FormUrlEncoded
    @POST("api_lvjing/get_gongneng_by_type")
    Observable<BaseResponse<List<TypeBean>>> getToolItem(@FieldMap Map<String, String> map);
    //上传图片获取路径
    @Multipart
    @POST("api_uploadfile/UploadFileToOSSByType")
    Observable<BaseResponse<List<String>>> upLoadImage(@Part MultipartBody.Part file,
                                                       @Query("type") String type);
    //上传年龄变换
    @FormUrlEncoded
    @POST("api_lvjing/change_age")
    Observable<BaseResponse<String>> upLoadShig(@FieldMap Map<String, String> map);
    //上传性别
    @FormUrlEncoded
    @POST("api_lvjing/change_gender")
    Observable<BaseResponse<String>> upLoadSex(@FieldMap Map<String, String> map);
    //上传黑白
    @FormUrlEncoded
    @POST("api_lvjing/img_shangse")
    Observable<BaseResponse<String>> upLoadHeiBai(@FieldMap Map<String, String> map);
    //上传漫画
    @FormUrlEncoded
    @POST("api_lvjing/img_manhua")
    Observable<BaseResponse<String>> upLoadManHua(@FieldMap Map<String, String> map);
    //上传扣图
    @FormUrlEncoded
    @POST("api_lvjing/change_imgs")
    Observable<BaseResponse<String>> koutu(@FieldMap Map<String, String> map);
    //检查用户是否会员
    @FormUrlEncoded
    @POST("api_user/check_user_is_member")
    Observable<BaseResponse<VipBean>> isVip(@FieldMap Map<String, String> map);
    //获取预支付信息
    @FormUrlEncoded
    @POST("api_user/buy_member")
    Observable<BaseResponse<PrepayIdInfo>> toPrePay(@FieldMap Map<String, String> map);
    //获取轮播图
    @FormUrlEncoded
    @POST("api_user/getlist_banner")
    Observable<BaseResponse<BannerAll>> getBanner(@FieldMap Map<String, String> map);
    //获取微信配置
    @FormUrlEncoded
    @POST("api_user/get_wx_config")
    Observable<BaseResponse<WeiXinConfig>> getWxConfig(@FieldMap Map<String, String> map);
    //微信渠道用户登录放回信息
    @FormUrlEncoded
    @POST("api_user/user_Login_wx")
    Observable<BaseResponse<UserBean>> wxLogin(@FieldMap Map<String, String> map);
    //注销微信渠道用户
    @FormUrlEncoded
    @POST("api_user/user_log_off")
    Observable<BaseResponse<String>> zhuxiao(@FieldMap Map<String, String> map);
    //开关广告接口
    @FormUrlEncoded
    @POST("api_user/is_open_guanggao")
    Observable<BaseResponse<String>> isLookVideo(@FieldMap Map<String, String> map);
    //时刻检查更新
    @FormUrlEncoded
    @POST("api_user/check_versions")
    Observable<BaseResponse<UpdateBean>> getUpdateUrl(@FieldMap Map<String, String> map);
    //获取支付列表
    @FormUrlEncoded
    @POST("api_user/getlist_guige")
    Observable<BaseResponse<List<PayBean>>> getPayGuiGe(@FieldMap Map<String, String> map);
    //抖音渠道激活
    @FormUrlEncoded
    @POST("api_toutiao_hui/toutiao_jihuo")
    Observable<BaseResponse<String>> toJihuo(@FieldMap Map<String, String> map);
    /**
     * Posts the field map to the api_aidraw group and expects a list of HuihuaModel beans inside
     * the response wrapper.
     */
    @FormUrlEncoded
    @POST("api_aidraw/get_hualang")
    Observable<BaseResponse<List<HuihuaModel>>> getHuaModel(@FieldMap Map<String, String> map);
    /**
     * The file goes in the multipart body, but every text argument is appended to the URL as a
     * query parameter, so a long content string lengthens the URL rather than the body. Retrofit
     * omits a query parameter whose argument is null, and the wrapper carries a single string.
     */
    @Multipart
    @POST("api_aidraw/text_to_img")
    Observable<BaseResponse<String>> syncNewImg(
            @Part MultipartBody.Part file,
            @Query("id_user") String id_user,
            @Query("content") String content,
            @Query("style") String style,
            @Query("resolution") String resolution,
            @Query("qudao") String qudao,
            @Query("versions") String versions
    );
    //添加统计
    @FormUrlEncoded
    @POST("api_lvjing/add_use_log")
    Observable<BaseResponse<String>> tongjiClick(@FieldMap Map<String, String> map);
    //获取口播数据
    @FormUrlEncoded
    @POST("api_lvjing/change_imgs")
    Observable<BaseResponse<String>> zhizuoDong(@FieldMap Map<String, String> map);
    //获取口播结果
    @FormUrlEncoded
    @POST("api_lvjing/get_face_driven_result")
    Observable<BaseResponse<String>> dongResult(@FieldMap Map<String, String> map);
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
    //判断是否免费
    @FormUrlEncoded
    @POST("api_lvjing/get_use_num_free")
    Observable<BaseResponse<FreeBean>> getFreeCount(@FieldMap Map<String, String> map);
    //获取换装数据
    @FormUrlEncoded
    @POST("api_lvjing/ai_face_change")
    Observable<BaseResponse<String>> huanFaXing(@FieldMap Map<String, String> map);
    //获取换装模板数据
    @FormUrlEncoded
    @POST("api_lvjing/get_template_list")
    Observable<BaseResponse<List<FaAllBean>>> getFaXingItem(@FieldMap Map<String, String> map);
    //获取换装结果
    @FormUrlEncoded
    @POST("api_lvjing/change_imgs")
    Observable<BaseResponse<String>> img_huifu(@FieldMap Map<String, String> map);
    /**
     * Posts the feedback fields and receives only a string payload in the wrapper.
     */
    @FormUrlEncoded
    @POST("api_user/user_feedback")
    Observable<BaseResponse<String>> feed(@FieldMap Map<String, String> map);
    /**
     * Returns a plain string payload, whereas toPrePay under the same api_user group gets a
     * PrepayIdInfo in its wrapper.
     */
    @FormUrlEncoded
    @POST("api_user/buy_member_ai")
    Observable<BaseResponse<String>> buy_member_ai(@FieldMap Map<String, String> map);
}
