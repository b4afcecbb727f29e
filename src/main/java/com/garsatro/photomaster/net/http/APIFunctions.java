/*
 * Declares the app's Retrofit endpoints for login, account binding, user info, feedback uploads,
 * membership, configuration and payment orders. Each method returns an RxJava Observable of
 * BaseEntity, and the type argument is the model the response is parsed into. Retrofit turns each
 * @Query argument into a URL query parameter, each @Part argument into a multipart section and
 * each @Body argument into a request body. The @Body conversion uses the converter of the Retrofit
 * instance that creates this interface. Several paths are declared more than once with different
 * result types, so the caller must pick the method whose type fits the parameters it sends.
 */
package com.garsatro.photomaster.net.http;

import apache.rio.kluas_base.bean.response.Res_ServerCustomer;
import apache.rio.kluas_base.bean.response.Res_Share;
import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.bean.response.Res_ali;
import apache.rio.kluas_base.bean.response.Res_login;
import apache.rio.kluas_base.bean.response.Res_shopOrder;
import apache.rio.kluas_base.bean.response.Res_vip;
import apache.rio.kluas_base.bean.response.Res_vipConfig;
import apache.rio.kluas_third.wx.bean.WxPayBean;

import com.garsatro.photomaster.bean.AliPayBean;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.net.bean.PayParams;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * @description: 业务网络方法
 */
public interface APIFunctions {
    /**
     * 获取客服信息
     */
    @POST("/api/getConfig")
    Observable<BaseEntity<Res_ServerCustomer>> getServerCustomer(@Query("type") String type);

    /**
     * 获取常见问题
     */
    @POST("/api/getConfig")
    Observable<BaseEntity<String>> getQuest(@Query("type") String type);

    /**
     * 分享配置
     */
    @POST("/api/shareConfig")
    Observable<BaseEntity<Res_Share>> shareConfig();

    /**
     * 注销账号
     */
    @POST("/api/logout")
    Observable<BaseEntity<Object>> logout(@Header("token") String token);

    /***
     * 登录
     */
    @POST("/api/login")
    Observable<BaseEntity<Res_login>> login(@Query("device_type") String device_type, @Query("device_id") String device_id);

    /***
     * 绑定用户
     */
    @POST("/api/bindUser")
    Observable<BaseEntity<Res_UserInfo>> bindUser(@Query("code") String code,
            @Query("account") String account,
            @Query("avatar") String avatar,
            @Query("nickname") String nickname,
            @Query("mobile") String mobile);

    /**
     * The path has no leading slash, so Retrofit resolves it against the path of the base URL
     * rather than the host root; the other endpoints here start with a slash.
     */
    @POST("api/cancel")
    Observable<BaseEntity<Object>> cancel();

    /**
     * 获取当前用户信息
     */
    @POST("/api/baseInfo")
    Observable<BaseEntity<Res_UserInfo>> baseInfo();

    /**
     * 反馈
     */
    @Multipart
    @POST("/api/suggestion")
    Observable<BaseEntity<Object>> suggestion(@Part("message") String message, @Part MultipartBody.Part file);

    /**
     * 反馈2
     */
    @Multipart
    @POST("/api/suggestion")
    Observable<BaseEntity<Object>> suggestion2(@Part("message") String message, @Part MultipartBody.Part file);

    /**
     * 检查会员
     */
    @POST("/api/checkMember")
    Observable<BaseEntity<Res_vip>> checkMember();

    /**
     * 添加成就
     */
    @Multipart
    @POST("/diary/achievement/addAchievement")
    Observable<BaseEntity<Object>> addAchievement(
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part title);

    //修改用户信息
    @POST("/api/editBaseInfo")
    Observable<BaseEntity<Res_UserInfo>> editBaseInfo(@Query("mobile") String mobile,@Query("qq") String qq,
                                             @Query("wx") String wx,@Query("nickname") String nickname,@Query("avatar_url") String avatarUrl);

    /**
     * 获取会员列表
     */
    @POST("/api/getConfig")
    Observable<BaseEntity<List<Res_vipConfig>>> getConfig(@Query("type") String type);

    /**
     * Shares /api/order with payVipAli, and only the declared result type differs, so pay_type
     * must request the payload that WxPayBean is parsed from.
     */
    @POST("/api/order")
    Observable<BaseEntity<WxPayBean>> payVipWx(@Query("pay_type") String pay_type, @Query("config_id") String config_id);

    /**
     * Same endpoint and parameters as payVipWx, but Gson fills only the fields Res_ali declares,
     * so pay_type must select the Alipay payload.
     */
    @POST("/api/order")
    Observable<BaseEntity<Res_ali>> payVipAli(@Query("pay_type") String pay_type, @Query("config_id") String config_id);

    /**
     * order_id is an int that Retrofit writes in its decimal form, e.g. 42 becomes order_id=42;
     * the pay_type passed must match the WxPayBean result.
     */
    @POST("/api/repayOrder")
    Observable<BaseEntity<WxPayBean>> repayOrderWx(@Query("order_id") int order_id, @Query("pay_type") String pay_type);

    @POST("/api/repayOrder")
    Observable<BaseEntity<AliPayBean>> repayOrderAli(@Query("order_id") int order_id, @Query("pay_type") String pay_type);

    /**
     * The three shopOrder methods post the same five parameters and differ only in the model the
     * response is parsed into; goods_id and amount are ints sent as decimal query values.
     */
    @POST("/api/shopOrder")
    Observable<BaseEntity<Res_shopOrder>> GetShopOrder(@Query("attr") String attr, @Query("goods_id") int goods_id,
            @Query("pay_type") String pay_type, @Query("address_id") String address_id, @Query("amount") int amount);

    @POST("/api/shopOrder")
    Observable<BaseEntity<AliPayBean>> GetShopOrderAliPay(@Query("attr") String attr, @Query("goods_id") int goods_id,
            @Query("pay_type") String pay_type, @Query("address_id") String address_id, @Query("amount") int amount);

    @POST("/api/shopOrder")
    Observable<BaseEntity<WxPayBean>> GetShopOrderWxPay(@Query("attr") String attr, @Query("goods_id") int goods_id,
            @Query("pay_type") String pay_type, @Query("address_id") String address_id, @Query("amount") int amount);

    //微信统一下单
   @POST("/api/v1/order")
  Observable<BaseEntity<WxPayBean>> WxPay(@Body PayParams params);
   //支付宝下单
    @POST("/api/v1/order")
    Observable<BaseEntity<AliPayBean>> AliPay(@Body PayParams params);
}
