/*
 * Supplies Retrofit with Gson converters. With isAes set, the response text is first passed
 * through FH_CipherUtilWithPHP.decrypt and the result is parsed; otherwise the text is parsed
 * directly. Request bodies are always written as plain JSON. Neither factory method returns null,
 * so once this factory is added Retrofit uses it for every body type.
 */
package com.garsatro.photomaster.net.retrofit;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.garsatro.photomaster.net.aes.FH_CipherUtilWithPHP;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MGsonConverterFactory extends Converter.Factory {
    private Gson gson;
    private boolean isAes;


    public static MGsonConverterFactory create(boolean IS_AES) {
        return new MGsonConverterFactory(IS_AES);
    }

    private MGsonConverterFactory(boolean IS_AES) {
        isAes = IS_AES;
        gson = new Gson();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<>(type, isAes, gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseBodyConverter<>(type, isAes);
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the factory; it builds a
     * fresh Gson for each response instead of using the factory's.
     */
    public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private Type type;
        private boolean isAes;

        ResponseBodyConverter(Type type, boolean IS_AES) {
            isAes = IS_AES;
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                if(isAes){
                    String base = value.string();
                    String result = null;
                    FH_CipherUtilWithPHP mAes = new FH_CipherUtilWithPHP();
                    result = new String(mAes.decrypt(base));
                    LogUtils.d("base解析后：",result);
                    Gson gson = new Gson();
                    return gson.fromJson(result, type);
                }
                String base = value.string();
                LogUtils.d("【不加密返回数据】",base);
                Gson gson = new Gson();
                return gson.fromJson(base,type);
            } finally {
                value.close();
            }
        }
    }

    public static class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/wxt;charset=UTF-8");
        private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=UTF-8");
        private Gson gson;
        private boolean isAes;
        private Type type;

        RequestBodyConverter(Type type, boolean IS_AES, Gson gson) {
            this.isAes = IS_AES;
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {

            // Every value, e.g. a PayParams passed as @Body, is serialized with the factory's
            // shared Gson into an application/json body.
            return RequestBody.create(gson.toJson(value), JSON_MEDIA_TYPE);
        }
    }
}
