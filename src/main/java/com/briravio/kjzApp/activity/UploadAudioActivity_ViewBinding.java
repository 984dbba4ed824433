/*
 * Binds the nine view fields of UploadAudioActivity to views found in its layout and clears them
 * again. Each lookup is required, so a missing id or a view of the wrong type fails when binding
 * starts. unbind may run only once: it drops the target reference first, then nulls every field.
 */
package com.briravio.kjzApp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briravio.common.widget.TopBar;
import com.briravio.kjzApp.R;

public class UploadAudioActivity_ViewBinding implements Unbinder {
  private UploadAudioActivity target;

  @UiThread
  public UploadAudioActivity_ViewBinding(UploadAudioActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UploadAudioActivity_ViewBinding(UploadAudioActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", TopBar.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.ll_location, "field 'location'", LinearLayout.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.llHt = Utils.findRequiredViewAsType(source, R.id.ll_ht, "field 'llHt'", LinearLayout.class);
    target.tvHt = Utils.findRequiredViewAsType(source, R.id.tv_ht, "field 'tvHt'", TextView.class);
    target.etAudio = Utils.findRequiredViewAsType(source, R.id.et_put_audio, "field 'etAudio'", EditText.class);
    target.ivToAdd = Utils.findRequiredViewAsType(source, R.id.iv_to_add, "field 'ivToAdd'", ImageView.class);
    target.ivAudio = Utils.findRequiredViewAsType(source, R.id.img_audio, "field 'ivAudio'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadAudioActivity target = this.target;
    // A second unbind throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.etContent = null;
    target.location = null;
    target.tvLocation = null;
    target.llHt = null;
    target.tvHt = null;
    target.etAudio = null;
    target.ivToAdd = null;
    target.ivAudio = null;
  }
}
