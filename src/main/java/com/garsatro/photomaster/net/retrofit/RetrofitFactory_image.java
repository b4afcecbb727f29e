/*
 * Holds one lazily built Retrofit for upload endpoints at BuildConfig.BASE_URL, in the same shape
 * as the business factory but with InterceptorUtil_image's token and log interceptors. Each
 * request passes the token interceptor, then the logger. Retrofit asks converter factories in the
 * order they are added and uses the first that handles a type. ScalarsConverterFactory must
 * therefore stay before MGsonConverterFactory for String parts to go out as plain text.
 */
package com.garsatro.photomaster.net.retrofit;

import com.garsatro.photomaster.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * @description: 上传(Multipart)接口的Retrofit2工厂，明文(noAes)请求
 */
public class RetrofitFactory_image {
    private static RetrofitFactory_image mRetrofitFactory;
    private final Retrofit mRetrofit;

    private RetrofitFactory_image(){
        OkHttpClient mOkhttp = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil_image.tokenInterceptor())
                .addInterceptor(InterceptorUtil_image.LogInterceptor())//日志拦截器
                .build();

        // 文本Part(如message)按纯文本发送，其余按Gson
        mRetrofit = new Retrofit.Builder().baseUrl(BuildConfig.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MGsonConverterFactory.create(false))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkhttp).build();
    }

    /**
     * 获取Retrofit实例
     */
    public static RetrofitFactory_image getInstence(){
        // The outer check avoids locking after the first build; the inner check keeps concurrent
        // first callers from creating two instances.
        if(mRetrofitFactory == null){
            synchronized (RetrofitFactory_image.class){
                if(mRetrofitFactory == null){
                    mRetrofitFactory = new RetrofitFactory_image();
                }
            }
        }
        return mRetrofitFactory;
    }

    /**
     * 创建接口
     */
    public <T> T create(Class<T> tClass){
        // Builds a proxy for the interface on the shared Retrofit and OkHttp client.
        return mRetrofit.create(tClass);
    }
}
