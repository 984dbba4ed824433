/*
 * Splits Retrofit outcomes into two paths: a 2xx response with a non-null body goes to the
 * subclass's onSuccessful. Non-2xx codes, empty bodies and transport failures all go to onFail,
 * which shows a toast unless a subclass overrides it.
 */
package com.briravio.common.net;

import com.briravio.common.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 有返回体的应答交给 onSuccessful，HTTP 错误与请求失败交给 onFail
 */
public abstract class BaseCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccessful(call, response.body());
        } else {
            // A 404 gives a message ending in 404; a 2xx response with a null body also ends up
            // here, carrying its own code, for example 204.
            onFail("请求失败：" + response.code());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // The Throwable is dropped, so every transport failure shows the same text.
        onFail("网络连接失败");
    }

    public abstract void onSuccessful(Call<T> call, T response);

    protected void onFail(String error) {
        ToastUtils.showToast(error);
    }
}
