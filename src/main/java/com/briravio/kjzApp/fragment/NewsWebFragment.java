/*
 * Creates a web fragment whose page address travels in the PARAM2 argument, which the inherited
 * getUrl reads back.
 */
package com.briravio.kjzApp.fragment;

import android.os.Bundle;

/**
 * 新闻栏目网页
 */
public class NewsWebFragment extends WebBaseFragment {

    public static NewsWebFragment getInstance(String url) {
        NewsWebFragment fragment = new NewsWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM2", url);
        fragment.setArguments(bundle);
        return fragment;
    }
}
