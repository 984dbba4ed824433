package com.briravio.kjzApp.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 应用与融媒平台的接口
 */
public interface NewMediaApi {

    /**
     * JSON 请求
     */
    @POST
    Call<JSONObject> baseQuest(@Url String url, @Body JSONObject body);

    /**
     * 版本检查（f=version）
     */
    @GET("index.php")
    Call<JSONObject> baseQuest(@QueryMap Map<String, Object> map);

    /**
     * 表单请求
     */
    @FormUrlEncoded
    @POST
    Call<JSONObject> baseQuestPost(@Url String url, @FieldMap Map<String, String> map);

    /**
     * 上传文件
     */
    @Multipart
    @POST
    Call<JSONObject> uploadImg(@Url String url, @QueryMap Map<String, String> params, @Part MultipartBody.Part file);

    /**
     * 发布作品
     */
    @POST
    Call<JSONObject> uploadSmallVedio(@Url String url, @Body JSONObject body);
}
