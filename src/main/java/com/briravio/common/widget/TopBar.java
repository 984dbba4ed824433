/*
 * Builds the bar entirely in code. A vertical LinearLayout holds a status-bar spacer of zero
 * height and, under it, a 48dp FrameLayout with a left block at the start, a title in the center
 * and a right block at the end. The setters return this, so calls can be chained. A click on the
 * left block calls the listener or, when none is set, finishes the hosting activity.
 */
package com.briravio.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briravio.common.utils.StatusBarUtil;
import com.briravio.kjzApp.R;

/**
 * 页面顶部标题栏：状态栏占位、左侧返回（图片或文字）、居中标题、右侧文字按钮
 */
public class TopBar extends LinearLayout {

    public interface OnLeftClickListener {
        void onLeftClick();
    }

    /**
     * Starts at zero height, so it takes no room until addStatusBarHeight gives it one.
     */
    private final View space;
    private final LinearLayout llLeft;
    private final ImageView ivLeft;
    private final TextView tvLeft;
    private final TextView tvTitle;
    private final LinearLayout llRight;
    /**
     * While this is null, a left click finishes the activity.
     */
    private OnLeftClickListener leftClickListener;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp of horizontal padding on the left block.
        int padding = dp(12);

        space = new View(context);
        // Height 0 here; addStatusBarHeight later replaces it with the status bar height.
        addView(space, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        FrameLayout bar = new FrameLayout(context);
        // The visible bar is 48dp tall, converted through dp().
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        llLeft = new LinearLayout(context);
        llLeft.setGravity(Gravity.CENTER_VERTICAL);
        llLeft.setPadding(padding, 0, padding, 0);
        ivLeft = new ImageView(context);
        // By default the back arrow shows and the text is hidden; setLeftImage and setLeftText
        // switch between the two.
        ivLeft.setImageResource(R.mipmap.cm_ic_arrow_back);
        // A 24dp square icon.
        llLeft.addView(ivLeft, new LayoutParams(dp(24), dp(24)));
        tvLeft = new TextView(context);
        tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvLeft.setVisibility(GONE);
        llLeft.addView(tvLeft);
        // The left block fills the bar's height, so a tap anywhere in that column counts as a left
        // click.
        bar.addView(llLeft, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setSingleLine(true);
        // One line at most 220dp wide; Gravity.CENTER in the FrameLayout centers the title on the
        // whole bar, not between the left and right blocks.
        tvTitle.setMaxWidth(dp(220));
        bar.addView(tvTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        llRight = new LinearLayout(context);
        llRight.setGravity(Gravity.CENTER_VERTICAL);
        // Each addRightText call appends another button to this block.
        bar.addView(llRight, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));

        // A set listener takes priority over the default finish; with no listener and a context
        // that is not an Activity, the click does nothing.
        llLeft.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onLeftClick();
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public TopBar setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    /**
     * 去掉顶部的状态栏占位
     */
    public TopBar hideSpace() {
        // With GONE the spacer takes no room whatever height it was given, so calling this after
        // addStatusBarHeight removes the gap again.
        space.setVisibility(GONE);
        return this;
    }

    /**
     * 顶部留出状态栏的高度
     */
    public TopBar addStatusBarHeight() {
        // The height is read at call time and is 0 when the system dimension is missing;
        // requestLayout makes the changed layout params take effect.
        space.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(getContext());
        // Makes the spacer visible again in case hideSpace hid it earlier.
        space.setVisibility(VISIBLE);
        space.requestLayout();
        return this;
    }

    public TopBar setLeftImage(int drawableRes) {
        ivLeft.setImageResource(drawableRes);
        ivLeft.setVisibility(VISIBLE);
        tvLeft.setVisibility(GONE);
        return this;
    }

    public TopBar setLeftText(String text) {
        tvLeft.setText(text);
        tvLeft.setVisibility(VISIBLE);
        ivLeft.setVisibility(GONE);
        return this;
    }

    public TopBar setLeftTextColor(int colorRes) {
        // colorRes is a color resource id that goes through ContextCompat.getColor, not a packed
        // color value.
        tvLeft.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public TopBar setTitleTxtColor(int colorRes) {
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public TopBar addRightText(String text, int colorRes, View.OnClickListener listener) {
        TextView tvRight = new TextView(getContext());
        tvRight.setText(text);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Like the left text color, this takes a color resource id.
        tvRight.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setPadding(dp(12), 0, dp(12), 0);
        tvRight.setOnClickListener(listener);
        // Buttons appear in the order they were added, each filling the bar's height.
        llRight.addView(tvRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public TopBar setLeftClickListener(OnLeftClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 15dp at a density of 1.5 is 22.5, plus 0.5 gives 23, where
        // plain truncation would give 22.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
