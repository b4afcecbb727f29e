/*
 * Builds one shared Retrofit instance for the update service, created lazily on the first get()
 * and then used to create service interfaces. It pairs an OkHttp client that logs every request
 * through InterceptorUtil with MGsonConverterFactory for bodies and RxJava2 call adapters for
 * results.
 */
package apache.rio.kluas_update.retrofit;

import com.garsatro.photomaster.net.retrofit.InterceptorUtil;
import com.garsatro.photomaster.net.retrofit.MGsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class UpdateRetrofit {

    private static UpdateRetrofit mRetrofitFactory;
    private final Retrofit mRetrofit;

    private UpdateRetrofit() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl("http://update.example:8080")
                .addConverterFactory(MGsonConverterFactory.create(false))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building a client.
     */
    public static UpdateRetrofit get() {
        if (mRetrofitFactory == null) {
            synchronized (UpdateRetrofit.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new UpdateRetrofit();
                }
            }
        }
        return mRetrofitFactory;
    }

    /**
     * Every service proxy returned here shares the one base URL, converter, call adapter and HTTP
     * client set up in the constructor.
     */
    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
