/*
 * Hosts one web page in an AgentWebX5 view and links it to native screens. onCreateView builds the
 * web view and registers an AndroidInterface under the name javaInterface. It then loads the
 * address from getUrl and maps the page's click types to activities. The host activity forwards
 * key presses to onFragmentKeyDown, which goes back in the page history when it can. The web view
 * lives from onCreateView until onDestroyView destroys it.
 */
package com.briravio.kjzApp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briravio.common.callback.FragmentKeyDown;
import com.briravio.common.utils.ActivityUtils;
import com.briravio.kjzApp.R;
import com.briravio.kjzApp.activity.MineActivity;
import com.briravio.kjzApp.activity.NewsSearchActivity;
import com.briravio.kjzApp.activity.NewsWebDetailActivity;
import com.briravio.kjzApp.activity.UploadAudioActivity;
import com.briravio.kjzApp.activity.UploadPaiKeActivity;
import com.briravio.kjzApp.activity.UploadVideoActivity;
import com.briravio.kjzApp.util.AndroidInterface;
import com.just.agentwebX5.AgentWebX5;

/**
 * 网页栏目：PARAM1 标题，PARAM2 地址，PARAM3 标记；返回键先在网页内后退
 */
public class WebBaseFragment extends Fragment implements FragmentKeyDown {

    private AgentWebX5 agentWeb;

    /**
     * Takes a Bundle built by the caller; getUrl reads the address from its PARAM2 entry.
     */
    public static WebBaseFragment getInstance(Bundle bundle) {
        WebBaseFragment fragment = new WebBaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 网页地址，子类可自定
     */
    protected String getUrl() {
        Bundle args = getArguments();
        // With no arguments or no PARAM2 entry this falls back to an empty string; subclasses such
        // as VIPFragment replace the whole method.
        return args == null ? "" : args.getString("PARAM2", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        FrameLayout webContainer = view.findViewById(R.id.fl_web_container);
        agentWeb = new AgentWebX5(getActivity(), webContainer);
        AndroidInterface androidInterface = new AndroidInterface(agentWeb, getActivity());
        // The object is registered before loadUrl, so the page's scripts can find javaInterface
        // from their first run.
        agentWeb.getJsInterfaceHolder().addJavaObject("javaInterface", androidInterface);
        agentWeb.getLoader().loadUrl(getUrl());
        // Setting the callback after loading starts is fine: AndroidInterface posts each click to
        // the UI thread, and this method is already running there, so no click can run before
        // onCreateView returns.
        androidInterface.setClickCallback(new AndroidInterface.ClickCallback() {
            @Override
            public void htmlClickBack(int type, String json) {
                // Types 2 and 3 forward the page's JSON string. Types 4 and 5 open the same upload
                // screen with and without images. Types not listed here do nothing.
                switch (type) {
                    case 2: // 网页详情
                        NewsWebDetailActivity.actionStart(getActivity(), json);
                        break;
                    case 3: // 搜索
                        NewsSearchActivity.actionStart(getActivity(), json);
                        break;
                    case 4: // 图文爆料
                        UploadPaiKeActivity.actionStar(getActivity(), true);
                        break;
                    case 5: // 文字爆料
                        UploadPaiKeActivity.actionStar(getActivity(), false);
                        break;
                    case 6: // 视频爆料
                        UploadVideoActivity.actionStar(getActivity());
                        break;
                    case 7: // 音频爆料
                        UploadAudioActivity.actionStar(getActivity());
                        break;
                    case 8: // 我的
                        ActivityUtils.startActivity(getActivity(), new Intent(getActivity(), MineActivity.class));
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the page actually went back; otherwise the host handles the key.
        // After onDestroyView agentWeb is null and this returns false.
        return agentWeb != null && agentWeb.back();
    }

    @Override
    public void onDestroyView() {
        if (agentWeb != null) {
            agentWeb.destroy();
            // Nulling after destroy makes later key events fall through to the host and stops a
            // second destroy.
            agentWeb = null;
        }
        super.onDestroyView();
    }
}
