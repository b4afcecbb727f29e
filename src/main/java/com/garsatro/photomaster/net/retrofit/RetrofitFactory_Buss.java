/*
 * Holds one lazily built Retrofit for the business API at BuildConfig.BASE_URL. Its create turns
 * service interfaces into clients whose calls return RxJava2 types. Each request passes the no-AES
 * token interceptor and then the log interceptor, in the order they are added. Bodies are
 * converted by MGsonConverterFactory.create(false).
 */
package com.garsatro.photomaster.net.retrofit;

import com.garsatro.photomaster.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * @description: 业务接口的Retrofit2工厂，明文(noAes)请求
 */
public class RetrofitFactory_Buss {
    private static RetrofitFactory_Buss mRetrofitFactory;
    private final Retrofit mRetrofit;

    private RetrofitFactory_Buss(){
        OkHttpClient mOkhttp = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.tokenInterceptor_NoAes())
                .addInterceptor(InterceptorUtil.LogInterceptor())//日志拦截器
                .build();

        mRetrofit = new Retrofit.Builder().baseUrl(BuildConfig.BASE_URL)
                .addConverterFactory(MGsonConverterFactory.create(false))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mOkhttp).build();
    }

    /**
     * 获取Retrofit实例
     */
    public static RetrofitFactory_Buss getInstence(){
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from building two instances.
        if(mRetrofitFactory == null){
            synchronized (RetrofitFactory_Buss.class){
                if(mRetrofitFactory == null){
                    mRetrofitFactory = new RetrofitFactory_Buss();
                }
            }
        }
        return mRetrofitFactory;
    }

    /**
     * 创建接口
     */
    public <T> T create(Class<T> tClass){
        // Each call makes a proxy for the interface; all proxies share this one Retrofit and its
        // OkHttp client.
        return mRetrofit.create(tClass);
    }
}
