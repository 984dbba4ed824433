/*
 * Exposes methods to page scripts, and each @JavascriptInterface method posts its work to the
 * activity's UI thread. htmlClick goes to the single ClickCallback set by the host.
 * changeFragment, reload and changeTitle publish their argument on LiveDataBus channels for
 * observers. setUserInfo stores the page's JSON string in preferences under user_info.
 */
package com.briravio.kjzApp.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.briravio.common.utils.LiveDataBus;
import com.briravio.common.utils.SpUtils;
import com.just.agentwebX5.AgentWebX5;

/**
 * 网页中的 javaInterface：网页调用在后台线程，这里都转到主线程执行
 */
public class AndroidInterface {

    private final Activity activity;
    /**
     * Not final because the host sets it after construction. It is read on the UI thread when each
     * click runs, so a click that arrives while it is null is dropped.
     */
    private ClickCallback clickCallback;

    /**
     * agentWeb：所在的网页（现有方法用不到）
     */
    public AndroidInterface(AgentWebX5 agentWeb, Activity activity) {
        this.activity = activity;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * 网页点击，交给页面处理
     */
    @JavascriptInterface
    public void htmlClick(final int type, final String json) {
        activity.runOnUiThread(() -> {
            if (clickCallback != null) {
                clickCallback.htmlClickBack(type, json);
            }
        });
    }

    /**
     * 切换底部栏目
     */
    @JavascriptInterface
    public void changeFragment(final int position) {
        // LiveData setValue must run on the main thread, which is why the bridge call is posted
        // instead of run directly.
        activity.runOnUiThread(() -> LiveDataBus.get().with("change_fragment_flag", Integer.class).setValue(position));
    }

    /**
     * 刷新网页，"whole" 整页刷新
     */
    @JavascriptInterface
    public void reload(final String flag) {
        activity.runOnUiThread(() -> LiveDataBus.get().with("reload_flag", String.class).setValue(flag));
    }

    /**
     * 修改标题
     */
    @JavascriptInterface
    public void changeTitle(final String title) {
        activity.runOnUiThread(() -> LiveDataBus.get().with("change_title", String.class).setValue(title));
    }

    /**
     * 保存登录会员信息
     */
    @JavascriptInterface
    public void setUserInfo(final String json) {
        // Stored as given, without parsing; later readers expect a memberId field in it, such as
        // {"memberId":"m7"}.
        activity.runOnUiThread(() -> SpUtils.put("user_info", json));
    }

    public interface ClickCallback {
        void htmlClickBack(int type, String json);
    }
}
