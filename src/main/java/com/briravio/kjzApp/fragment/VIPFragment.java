/*
 * Fixes this web tab's address by overriding getUrl instead of reading arguments.
 */
package com.briravio.kjzApp.fragment;

/**
 * 会员中心网页
 */
public class VIPFragment extends WebBaseFragment {

    @Override
    protected String getUrl() {
        return "http://app.newsapp.example/distApp/#/mine";
    }
}
