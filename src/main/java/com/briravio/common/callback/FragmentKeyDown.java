package com.briravio.common.callback;

import android.view.KeyEvent;

/**
 * 由页面转交给 Fragment 的按键事件，返回 true 表示已处理
 */
public interface FragmentKeyDown {
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
