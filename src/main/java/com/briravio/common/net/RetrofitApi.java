/*
 * Builds one shared Retrofit instance on the first getService call and creates service proxies
 * from it on every call. The OkHttp client passes each request through redirect, which reads the
 * api.host system property on every request, and callbacks are posted to the main thread.
 */
package com.briravio.common.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

/**
 * 全局唯一的 Retrofit。设置了系统属性 api.host（如 http://127.0.0.1:8090）时，
 * 所有请求都发往该地址，路径与参数不变
 */
public class RetrofitApi {

    public static final String BASE_URL = "http://app.newsapp.example/";

    private static Retrofit retrofit;

    /**
     * Synchronized, so concurrent first callers cannot build two clients. Each call still returns
     * a new proxy created from the shared instance.
     */
    public static synchronized <T> T getService(Class<T> service) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .build();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit.create(service);
    }

    private static Request redirect(Request request) {
        String host = System.getProperty("api.host");
        // When the property is absent, empty or cannot be parsed (HttpUrl.parse returns null), the
        // request goes out unchanged.
        HttpUrl target = host == null || host.isEmpty() ? null : HttpUrl.parse(host);
        if (target == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
