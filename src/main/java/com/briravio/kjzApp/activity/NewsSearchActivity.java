/*
 * Shows a web page whose address arrives as the "PARAM1" extra, with the base web activity's top
 * bar hidden. A JavaScript object named "javaInterface" lets the page close the screen. A static
 * reference to the current instance lets other code finish it through closeActiviy; initView sets
 * the reference and onDestroy clears it. Activity results go to the share SDK, and its resources
 * are released on destroy.
 */
package com.briravio.kjzApp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.briravio.common.base.BaseWebActivity;
import com.briravio.common.utils.ActivityUtils;
import com.briravio.kjzApp.util.AndroidInterface;
import com.umeng.socialize.UMShareAPI;

public class NewsSearchActivity extends BaseWebActivity {

    private String loadUrl = "";

    private AndroidInterface androidInterface;

    public static void actionStart(Context context, String pars) {
        Intent intent = new Intent(context, NewsSearchActivity.class);
        intent.putExtra("PARAM1", pars);
        ActivityUtils.startActivity(context, intent);
    }

    /**
     * Holds the most recently initialised instance, or null before initView runs and after
     * onDestroy.
     */
    private static NewsSearchActivity mInstance ;

    public static void closeActiviy(){
        if(mInstance!=null){
            mInstance.finish();
        }
    }



    @Override
    protected void initView() {
        // Read before super.initView, so loadUrl is already set if the base setup calls getUrl.
        loadUrl = getIntent().getStringExtra("PARAM1");
        super.initView();

        mInstance = this;
        // Uses mAgentWebX5 from the base class, so this comes after super.initView.
        androidInterface = new AndroidInterface(mAgentWebX5, this);
        topBar.setVisibility(View.GONE);
        mAgentWebX5.getJsInterfaceHolder().addJavaObject("javaInterface", androidInterface);
        androidInterface.setClickCallback(new AndroidInterface.ClickCallback() {
            @Override
            public void htmlClickBack(int type, String json) {
                // Only type 0 closes the page; any other type is ignored on this screen.
                if (type == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public String getUrl() {
        return loadUrl;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        UMShareAPI.get(this).release();
        super.onDestroy();
        // Cleared after the base teardown, so a later closeActiviy call does nothing rather than
        // finish a destroyed activity.
        mInstance = null;
    }
}
