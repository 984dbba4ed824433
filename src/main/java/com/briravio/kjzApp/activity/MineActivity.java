/*
 * Places a single VIPFragment in the framelayout container when the view is built;
 * commitAllowingStateLoss lets the transaction commit even after state is saved, where that change
 * may not be restored.
 */
package com.briravio.kjzApp.activity;

import androidx.fragment.app.FragmentTransaction;

import com.briravio.common.base.BaseActivity;
import com.briravio.kjzApp.R;
import com.briravio.kjzApp.fragment.VIPFragment;

public class MineActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        super.initView();
        VIPFragment vipFragment = new VIPFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.framelayout, vipFragment);
        ft.commitAllowingStateLoss();
    }
}
