/*
 * Binds six views of a NewsDetailActivity to its fields by resource id and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as the search root and hands
 * off to the two-argument form, which looks up each view with Utils.findRequiredViewAsType and
 * casts it to the field's type. After construction, unbind may be called only once.
 */
package com.briravio.kjzApp.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.R;

public class NewsDetailActivity_ViewBinding implements Unbinder {
  private NewsDetailActivity target;

  @UiThread
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target) {
    // The decor view is the root of the whole window, so every view in the activity's layout can
    // be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the required lookup fail here, so the layout
    // must contain all six ids.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBar.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", LinearLayout.class);
    target.llEditComment = Utils.findRequiredViewAsType(source, R.id.ll_comment_edit, "field 'llEditComment'", LinearLayout.class);
    target.llToViewAll = Utils.findRequiredViewAsType(source, R.id.ll_comment_bottom, "field 'llToViewAll'", RelativeLayout.class);
    target.tvCommentNum = Utils.findRequiredViewAsType(source, R.id.tv_comment_num, "field 'tvCommentNum'", TextView.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fl_video, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDetailActivity target = this.target;
    // A second unbind reaches this check, because the first call nulled this.target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.llContent = null;
    target.llEditComment = null;
    target.llToViewAll = null;
    target.tvCommentNum = null;
    target.frameLayout = null;
  }
}
