/*
 * Builds OkHttp interceptors that log traffic, add client headers, and attach the stored user id,
 * token, app details and device details. tokenInterceptor merges those details with the URL's
 * query parameters into one JSON object, encrypts it and posts it as the form field APIDATA.
 * tokenInterceptor_NoAes appends them to the query string with noAes=1 instead and keeps the body.
 * SPUtils is read each time a request runs, so a newly saved token reaches later requests.
 */
package com.garsatro.photomaster.net.retrofit;

import android.os.Build;

import apache.rio.kluas_base.utils.PackageUtil;
import apache.rio.kluas_base.utils.SPUtils;

import com.blankj.utilcode.util.LogUtils;
import com.garsatro.photomaster.net.aes.FH_CipherUtilWithPHP;

import java.nio.charset.Charset;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 拦截器配置，
 */
public class InterceptorUtil {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /***
     * 构建用来打印日志的拦截器
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        // BASIC level logs only the request and response lines, not headers or bodies.
        return new HttpLoggingInterceptor(message -> LogUtils.d("aaaaa called :" + message)).setLevel(HttpLoggingInterceptor.Level.BASIC);
    }


    /**
     * Logs the headers of every request, plus the encoded fields of POST form bodies; JSON and
     * multipart bodies pass through without being logged.
     */
    public static Interceptor RetrofitLgInterceptor(){
        return chain -> {
            Request request = chain.request();
            long time = System.currentTimeMillis();
            LogUtils.d("aaaaa RequestHeaders:{"+request.headers().toString()+"}");
            if("POST".equals(request.method())){
                StringBuilder sb = new StringBuilder();
                if(request.body() instanceof FormBody){
                    FormBody body = (FormBody)request.body();
                    for (int i = 0; i<body.size(); i++) {
                        sb.append(body.encodedName(i)+ "=" + body.encodedValue(i)+",");
                    }
                    // 去掉末尾的逗号
                    if (sb.length() > 0) {
                        // Drops the trailing comma, e.g. fields a=1 and b=2 build "a=1,b=2," and
                        // are logged as "a=1,b=2"; an empty form skips this step.
                        sb.delete(sb.length()-1,sb.length());
                    }
                    LogUtils.d("aaaaa RequestParams:{"+sb.toString() +"}");
                }
            }
            return chain.proceed(request);
        };
    }

    public static Interceptor headerInterceptor() {
        return chain -> {
            Request originalRequest = chain.request();

            String PackageName = PackageUtil.getInstance().getPackageName();
            String Version = PackageUtil.getInstance().getVersionName();
            String Channel = PackageUtil.getInstance().getChannel();
            String Token = SPUtils.getToken();

            // addHeader appends rather than replaces, and OkHttp rejects null values, so all four
            // values must be non-null. The version header carries the version name, while the
            // token interceptors send the version code.
            Request request = originalRequest.newBuilder()
                    .addHeader("package", PackageName)
                    .addHeader("version", Version)
                    .addHeader("channel", Channel)
                    .addHeader("token", Token)
                    .build();
            request.method();
            return chain.proceed(request);
        };
    }

    public static Interceptor tokenInterceptor() {
        return chain -> {

            String userId = SPUtils.getUserId();
            String token = SPUtils.getToken();
            Request request = chain.request();
            HttpUrl httpUrl = request.url();

            JSONObject jsonObject = new JSONObject();
            Set<String> Keys = httpUrl.queryParameterNames();
            String result = null;
            try {
                // JSONObject.put with a null value removes the key, so an absent user id or token
                // leaves that field out of the JSON.
                jsonObject.put("user_id", userId)
                        .put("token", token)
                        .put("package_name", PackageUtil.getInstance().getPackageName())
                        .put("version", "" + PackageUtil.getInstance().getVersionCode())
                        .put("channel", PackageUtil.getInstance().getChannel())
                        .put("brand", Build.BRAND)
                        .put("model", Build.MODEL)
                        .put("os_version", Build.VERSION.RELEASE);
                // Query keys are put after the common fields, so a query key such as token
                // replaces the stored value; for a repeated key only its first value is kept.
                for (String key:Keys) {
                    jsonObject.put(key, httpUrl.queryParameter(key));
                }
                // 参数经AES加密后放入APIDATA提交
                result = new FH_CipherUtilWithPHP().
                        encrypt(jsonObject.toString().getBytes());
                LogUtils.d("----加密后的数据----", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.d("aaaaa host:", request.url().toString());
            FormBody.Builder params = new FormBody.Builder();
            params.add("APIDATA", result);
            // The new request keeps only the URL, with its query string still attached, and posts
            // the encrypted form; the original headers and body are not copied.
            Request newRequest = new Request.Builder().url(request.url()).post(params.build()).build();
            return chain.proceed(newRequest);
        };
    }

    public static Interceptor tokenInterceptor_NoAes() {
        return chain -> {

            String userId = SPUtils.getUserId();
            String token = SPUtils.getToken();
            Request request = chain.request();
            HttpUrl httpUrl = request.url();
            // query(null) clears the query so the loop can re-add every value grouped by key, e.g.
            // ?a=1&b=2&a=3 becomes ?a=1&a=3&b=2 before the common fields are appended.
            HttpUrl.Builder newHttpUrl = httpUrl.newBuilder().query(null);
            Set<String> Keys = httpUrl.queryParameterNames();

            for (String key : Keys) {
                for (String value : httpUrl.queryParameterValues(key)) {
                    newHttpUrl.addQueryParameter(key, value);
                }
            }

            // OkHttp writes a null value as a bare key, so an absent user id or token still
            // appears without a value.
            newHttpUrl.addQueryParameter("user_id", userId)
                    .addQueryParameter("token", token)
                    .addQueryParameter("package_name", PackageUtil.getInstance().getPackageName())
                    .addQueryParameter("version", "" + PackageUtil.getInstance().getVersionCode())
                    .addQueryParameter("channel", PackageUtil.getInstance().getChannel())
                    .addQueryParameter("brand", Build.BRAND)
                    .addQueryParameter("model",Build.MODEL)
                    .addQueryParameter("os_version", Build.VERSION.RELEASE)
                    .addQueryParameter("noAes","1");

            Request newRequest = request.newBuilder().method(request.method(),request.body()).url(newHttpUrl.build()).build();
            return chain.proceed(newRequest);
        };
    }

    private Request addParam(Request request) {
        HttpUrl.Builder newHttpurl = request.url().newBuilder();

        request = request.newBuilder()
                .method(request.method(),request.body())
                .url(newHttpurl.build())
                .build();

        // 新的请求
        return request;
    }

    private void printParams(RequestBody body) {
    }
}
