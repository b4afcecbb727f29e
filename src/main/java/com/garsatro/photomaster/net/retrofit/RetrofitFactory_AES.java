/*
 * Keeps one lazily built Retrofit instance and creates API interfaces from it. getInstence builds
 * the instance on first use behind a class lock.
 */
package com.garsatro.photomaster.net.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * @description: Retrofit2工厂方法，添加OKhttp的日志
 */
public class RetrofitFactory_AES {
    private static RetrofitFactory_AES mRetrofitFactory;
    private final Retrofit mRetrofit;
    /**
     * Field initializers run before the constructor body, so the constructor always sees true and
     * picks the encrypting interceptor and decrypting converter.
     */
    private boolean isAes = true;

    private RetrofitFactory_AES(){
        // The token interceptor runs before the logger, so the log shows the rewritten request;
        // connect, read and write time out after 5, 10 and 60 seconds.
        OkHttpClient mOkhttp = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(isAes?InterceptorUtil.tokenInterceptor():InterceptorUtil.tokenInterceptor_NoAes())
                .addInterceptor(InterceptorUtil.LogInterceptor())//日志拦截器
                .build();

        mRetrofit = new Retrofit.Builder().baseUrl("https://api.example")
                .addConverterFactory(MGsonConverterFactory.create(isAes))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkhttp).build();
    }

    /**
     * 获取Retrofit实例
     */
    public static RetrofitFactory_AES getInstence(){
        if(mRetrofitFactory == null){
            synchronized (RetrofitFactory_AES.class){
                if(mRetrofitFactory == null){
                    mRetrofitFactory = new RetrofitFactory_AES();
                }
            }
        }
        return mRetrofitFactory;
    }

    /**
     * 创建接口
     */
    public <T> T create(Class<T> tClass){
        return mRetrofit.create(tClass);
    }
}
