/*
 * A text span that forwards taps to a ClickView callback and paints its text theme red, underlined
 * only when the constructor asks for it.
 */
package com.briravio.kjzApp.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.briravio.common.base.BaseApplication;
import com.briravio.kjzApp.R;

/**
 * 文字中可点击的链接，主题红色，可选下划线
 */
public class Clickable extends ClickableSpan {

    private final ClickView clickView;
    private final boolean isUnderline;

    public Clickable(ClickView clickView, boolean isUnderline) {
        this.clickView = clickView;
        this.isUnderline = isUnderline;
    }

    @Override
    public void onClick(@NonNull View widget) {
        clickView.toClick();
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The color comes from the application context, so the span needs no view or activity
        // reference; updateDrawState runs on each redraw and overrides the default link color.
        ds.setColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.themeRed));
        ds.setUnderlineText(isUnderline);
    }

    public interface ClickView {
        void toClick();
    }
}
