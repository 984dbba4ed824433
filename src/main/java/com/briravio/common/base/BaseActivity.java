/*
 * Subclass screens only supply getLayoutId and optionally override the hooks, because onCreate
 * fixes the order: inflate the layout, bind ButterKnife views, store the activity as mContext,
 * then initView and finally initClick. Hooks can therefore rely on bound views and on mContext,
 * and click setup can rely on views that initView has prepared. One progress dialog is built on
 * first use and reused for every later show. onDestroy closes that dialog and releases the binding
 * before the framework teardown runs.
 */
package com.briravio.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 所有页面的基类：设置布局、绑定控件，再依次调用 initView 与 initClick
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /**
     * Kept from bind so that onDestroy can release the bound views; it stays null if onCreate
     * never reached the bind call.
     */
    private Unbinder unbinder;
    /**
     * Created on the first showLoadingDialog call and reused afterwards; tvLoading is the message
     * view inside it, and the two are always set together.
     */
    private Dialog loadingDialog;
    private TextView tvLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Must come after setContentView, because ButterKnife looks up the annotated views in the
        // layout that was just inflated.
        unbinder = ButterKnife.bind(this);
        // Set before the hooks so that initView and initClick overrides can already use mContext.
        mContext = this;
        initView();
        initClick();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initClick() {
    }

    protected void refreshViews(Object whichView) {
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 16dp to pixels; for example, a density of 2.0 gives 32px of padding on
            // every side.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(this));
            tvLoading = new TextView(this);
            tvLoading.setPadding(padding, 0, 0, 0);
            layout.addView(tvLoading);
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(layout);
            loadingDialog.setCancelable(false);
        }
        // The text is set on every call, so a second call with a new msg changes the message of a
        // dialog that is already open.
        tvLoading.setText(msg);
        // Skips show when the dialog is already visible, so repeated calls don't stack, and also
        // when the activity is finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before super.onDestroy so that its window is not left attached to an
        // activity that is being destroyed.
        dismissLoadingDialog();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
