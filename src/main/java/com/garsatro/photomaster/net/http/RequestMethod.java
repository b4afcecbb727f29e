/*
 * Wraps the APIFunctions calls in static helpers so that callers never touch Retrofit. Each helper
 * creates the interface from a factory singleton, subscribes on RxJava's IO scheduler and observes
 * on the Android main thread, so the network work runs off the UI thread and the callbacks run on
 * it. Results go to a BaseObserver, usually the caller's. All helpers but the feedback upload use
 * RetrofitFactory_Buss. Some helpers fix a parameter themselves, such as the device type, the
 * config type or the pay type.
 */
package com.garsatro.photomaster.net.http;

import apache.rio.kluas_base.bean.request.Req_login;
import apache.rio.kluas_base.bean.response.Res_ServerCustomer;
import apache.rio.kluas_base.bean.response.Res_Share;
import apache.rio.kluas_base.bean.response.Res_UserInfo;
import apache.rio.kluas_base.bean.response.Res_ali;
import apache.rio.kluas_base.bean.response.Res_login;
import apache.rio.kluas_base.bean.response.Res_vip;
import apache.rio.kluas_base.bean.response.Res_vipConfig;
import apache.rio.kluas_base.utils.SPUtils;
import apache.rio.kluas_third.wx.bean.WxPayBean;

import com.garsatro.photomaster.bean.AliPayBean;
import com.garsatro.photomaster.bean.BaseEntity;
import com.garsatro.photomaster.net.retrofit.BaseObserver;
import com.garsatro.photomaster.net.retrofit.RetrofitFactory_Buss;
import com.garsatro.photomaster.net.retrofit.RetrofitFactory_image;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Query;

/**
 * @description: 网络请求方法类
 */
public class RequestMethod {


    //用户
    public static void doLogout() {
        // The token is taken now: the caller clears the stored login before this request goes out.
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).logout(SPUtils.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<BaseEntity<Object>>() {
            // The result is ignored, and a failed request only reaches BaseObserver.onError, which
            // logs it.
            @Override
            public void onNext(BaseEntity<Object> objectBaseEntity) {
            }
        });
    }

    /**
     * Only the device id varies per call, and the observer gets the login result on the main
     * thread.
     */
    public static void Login(String deviceId, BaseObserver<BaseEntity<Res_login>> baseObserver) {
        //安卓端设备类型为1
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).login("1", deviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    /**
     * Unpacks the login request into the five bindUser values. They must stay in the interface's
     * positional order (code, account, avatar, nickname, mobile), because all five are Strings and
     * a swap would still compile.
     */
    public static void BindUser(Req_login req,BaseObserver<BaseEntity<Res_UserInfo>> baseObserver){
        String phoneCode = req.getCode();
        String unionid = req.getAccount();
        String smallAvatarUrl = req.getAvatar();
        String nickname = req.getNickname();
        String phone = req.getMobile();
        req.getDevice_id();
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .bindUser(phoneCode,unionid,smallAvatarUrl,nickname,phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Sends the same five fields to the same /api/bindUser endpoint as BindUser, so both build
     * identical requests for the same Req_login.
     */
    public static void BindThirdUser(Req_login req,BaseObserver<BaseEntity<Res_UserInfo>> baseObserver){
        String phoneCode = req.getCode();
        String unionid = req.getAccount();
        String smallAvatarUrl = req.getAvatar();
        String nickname = req.getNickname();
        String phone = req.getMobile();
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class)
                .bindUser(phoneCode,unionid,smallAvatarUrl,nickname,phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    //分享配置
    public static void shareConfig(BaseObserver<BaseEntity<Res_Share>> baseObserver) {
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).shareConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    //注销
    public static void cancel(BaseObserver<BaseEntity> baseObserver) {
        // The observer is declared with a raw BaseEntity, which Java accepts for the
        // BaseEntity<Object> stream, so onNext gets the payload untyped.
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).cancel().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    //检查会员
    public static void checkMember(BaseObserver<BaseEntity<Res_vip>> baseObserver) {
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).checkMember().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    //获取当前用户信息
    public static void baseInfo(BaseObserver<BaseEntity<Res_UserInfo>> baseObserver) {
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).baseInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    //提交反馈
    public static void suggestion(String content, MultipartBody.Part file, BaseObserver<BaseEntity<Object>> baseObserver) {
        // Uses the image client, unlike every other helper here; content becomes the message part
        // and file the uploaded part.
        RetrofitFactory_image.getInstence().create(APIFunctions.class).suggestion(content, file).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }


    //获取配置
    public static void getConfig(String type, BaseObserver<BaseEntity<List<Res_vipConfig>>> baseObserver){
        // type is passed through unchanged, and the response is read as a list of Res_vipConfig.
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getConfig(type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);

    }

    //获取客服信息
    public static void getServersConfig(BaseObserver<BaseEntity<Res_ServerCustomer>> baseObserver){
        // "contact" selects the customer-service entry of /api/getConfig. The same endpoint with
        // "ques" below is read as a plain String.
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getServerCustomer("contact").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);

    }

    //获取常见问题
    public static void getQuestConfig(BaseObserver<BaseEntity<String>> baseObserver){
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).getQuest("ques").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);

    }
    //微信下单
    public static void payVipWx(@Query("pay_type")String pay_type,@Query("config_id")String config_id,BaseObserver<BaseEntity<WxPayBean>> baseObserver){
        // Retrofit does not read the @Query annotations on these parameters, because it only
        // inspects interface methods; the values reach the request through payVipWx's own @Query
        // parameters.
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).payVipWx(pay_type, config_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    //支付宝下单
    public static void payVipAli(@Query("pay_type")String pay_type,@Query("config_id")String config_id,BaseObserver<BaseEntity<Res_ali>> baseObserver){
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).payVipAli(pay_type, config_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    //二次支付
    public static void repayAli(@Query("order_id") int order_id,BaseObserver<BaseEntity<AliPayBean>> baseObserver){

        // The pay type is fixed to "ali" to match the AliPayBean model this variant parses;
        // repayWx does the same with "wx".
        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).repayOrderAli(order_id, "ali").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }

    public static void repayWx(@Query("order_id") int order_id,BaseObserver<BaseEntity<WxPayBean>> baseObserver){

        RetrofitFactory_Buss.getInstence().create(APIFunctions.class).repayOrderWx(order_id, "wx").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseObserver);
    }
}
