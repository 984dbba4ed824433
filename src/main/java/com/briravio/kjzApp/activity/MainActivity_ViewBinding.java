/*
 * Wires MainActivity's five tab containers and their labels and icons to its fields by view id,
 * and clears them again on unbind. The one-argument constructor searches from the activity
 * window's decor view; each lookup fails with the quoted field description if the id is missing or
 * the view has another type. unbind clears its own target reference before nulling the fields, so
 * a second call throws instead of clearing twice.
 */
package com.briravio.kjzApp.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briravio.kjzApp.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity between construction and unbind; null marks bindings already cleared.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root of the activity's window, so every view in its layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.llTab1 = Utils.findRequiredViewAsType(source, R.id.ll_tab1, "field 'llTab1'", LinearLayout.class);
    target.llTab2 = Utils.findRequiredViewAsType(source, R.id.ll_tab2, "field 'llTab2'", LinearLayout.class);
    target.llTab3 = Utils.findRequiredViewAsType(source, R.id.ll_tab3, "field 'llTab3'", LinearLayout.class);
    target.llTab4 = Utils.findRequiredViewAsType(source, R.id.ll_tab4, "field 'llTab4'", LinearLayout.class);
    target.llTab5 = Utils.findRequiredViewAsType(source, R.id.ll_tab5, "field 'llTab5'", LinearLayout.class);
    target.tvNews = Utils.findRequiredViewAsType(source, R.id.tv_news, "field 'tvNews'", TextView.class);
    target.ivNews = Utils.findRequiredViewAsType(source, R.id.iv_news, "field 'ivNews'", ImageView.class);
    target.tvRm = Utils.findRequiredViewAsType(source, R.id.tv_rm, "field 'tvRm'", TextView.class);
    target.ivRm = Utils.findRequiredViewAsType(source, R.id.iv_rm, "field 'ivRm'", ImageView.class);
    target.tvJz = Utils.findRequiredViewAsType(source, R.id.tv_jz, "field 'tvJz'", TextView.class);
    target.ivJz = Utils.findRequiredViewAsType(source, R.id.iv_jz, "field 'ivJz'", ImageView.class);
    target.tvBm = Utils.findRequiredViewAsType(source, R.id.tv_bm, "field 'tvBm'", TextView.class);
    target.ivBm = Utils.findRequiredViewAsType(source, R.id.iv_bm, "field 'ivBm'", ImageView.class);
    target.tvHd = Utils.findRequiredViewAsType(source, R.id.tv_hd, "field 'tvHd'", TextView.class);
    target.ivHd = Utils.findRequiredViewAsType(source, R.id.iv_hd, "field 'ivHd'", ImageView.class);
  }

  /**
   * Subclasses that override unbind must call this version so these view fields are released.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTab1 = null;
    target.llTab2 = null;
    target.llTab3 = null;
    target.llTab4 = null;
    target.llTab5 = null;
    target.tvNews = null;
    target.ivNews = null;
    target.tvRm = null;
    target.ivRm = null;
    target.tvJz = null;
    target.ivJz = null;
    target.tvBm = null;
    target.ivBm = null;
    target.tvHd = null;
    target.ivHd = null;
  }
}
