/*
 * Provides interceptors for image requests. One is a BODY-level logger that prints full request
 * and response bodies, including uploads. The other appends the stored user id, token, package
 * name, version code, channel and noAes=1 to the URL.
 */
package com.garsatro.photomaster.net.retrofit;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.LogUtils;

import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * @description: 拦截器配置
 */
public class InterceptorUtil_image {
    public static String TAG = "InterceptorUtil";

    public static final Charset UTF8 = Charset.forName("UTF-8");
    private static String Token = "";

    /***
     * 构建用来打印日志的拦截器
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> LogUtils.d(message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return interceptor;
    }


    public static Interceptor tokenInterceptor() {
        return chain -> {

            String userId = SPUtils.getUserId();
            String token = SPUtils.getToken();
            Request request = chain.request();
            // Only the query grows: method and body are carried over, so multipart parts pass
            // unchanged. Brand, model and OS version are not added, unlike in InterceptorUtil.
            HttpUrl newHttpUrl = request.url().newBuilder()
                    .scheme(request.url().scheme())
                    .host(request.url().host())
                    .addQueryParameter("user_id", userId)
                    .addQueryParameter("token", token)
                    .addQueryParameter("package_name", PackageUtil.getInstance().getPackageName())
                    .addQueryParameter("version", "" + PackageUtil.getInstance().getVersionCode())
                    .addQueryParameter("channel", PackageUtil.getInstance().getChannel())
                    .addQueryParameter("noAes","1")
                    .build();
            Request newRequest = request.newBuilder().method(request.method(),request.body()).url(newHttpUrl).build();
            return chain.proceed(newRequest);
        };
    }


}
