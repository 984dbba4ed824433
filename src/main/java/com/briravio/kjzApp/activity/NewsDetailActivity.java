/*
 * Declares a news-detail screen that only gives BaseActivity its layout and binds six views from
 * it with ButterKnife; none of the shown code reads or fills those views.
 */
package com.briravio.kjzApp.activity;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.briravio.common.base.BaseActivity;
import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.R;

/**
 * 新闻详情
 */
public class NewsDetailActivity extends BaseActivity {

    @BindView(R.id.top_bar)
    TopBar topBar;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.ll_comment_edit)
    LinearLayout llEditComment;
    /**
     * Typed RelativeLayout despite the ll prefix, so R.id.ll_comment_bottom must be a
     * RelativeLayout in the layout or the binding cast fails.
     */
    @BindView(R.id.ll_comment_bottom)
    RelativeLayout llToViewAll;
    @BindView(R.id.tv_comment_num)
    TextView tvCommentNum;
    @BindView(R.id.fl_video)
    FrameLayout frameLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_detail;
    }
}
