/*
 * Checks the response envelope before BaseCallBack sees it. A successful body is converted to a
 * fastjson JSONObject, and any code other than 200 sends the message to onFail and skips
 * onSuccessful. Code 200, non-2xx responses and null bodies all fall through to the base handling.
 */
package com.briravio.common.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 融媒体接口的应答 {"code","message","data"}：code 不是 200 时交给 onFail(message)
 */
public abstract class RmBaseCallBack<T> extends BaseCallBack<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            JSONObject json = (JSONObject) JSON.toJSON(body);
            // getIntValue returns 0 when code is missing, so a body without a code is treated as a
            // failure.
            if (json.getIntValue("code") != 200) {
                onFail(json.getString("message"));
                return;
            }
        }
        super.onResponse(call, response);
    }
}
