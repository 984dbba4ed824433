/*
 * Hosts an AgentWebX5 view inside R.id.web_container of a fixed layout. Subclasses provide only
 * getUrl, which initView loads right after it creates the web instance. The back key first goes
 * back in web history, and onDestroy destroys the web instance before the base teardown.
 */
package com.briravio.common.base;

import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.R;
import com.just.agentwebX5.AgentWebX5;

/**
 * 网页页面：标题栏下放一个网页，加载 getUrl()；返回键先在网页内后退
 */
public abstract class BaseWebActivity extends BaseActivity {

    protected TopBar topBar;
    protected AgentWebX5 mAgentWebX5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web;
    }

    public abstract String getUrl();

    @Override
    protected void initView() {
        super.initView();
        topBar = findViewById(R.id.top_bar);
        FrameLayout container = findViewById(R.id.web_container);
        // The web instance exists only after initView has run, which is why the key and destroy
        // handlers below check it for null.
        mAgentWebX5 = new AgentWebX5(this, container);
        mAgentWebX5.getLoader().loadUrl(getUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() returns true when the web history consumed the press; otherwise the default
        // handling runs and closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAgentWebX5 != null && mAgentWebX5.back()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mAgentWebX5 != null) {
            mAgentWebX5.destroy();
        }
        super.onDestroy();
    }
}
