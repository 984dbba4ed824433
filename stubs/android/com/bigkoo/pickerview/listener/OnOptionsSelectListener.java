// Stand-in of the picker-view library (not served by any registry): called with the wheel
// positions when the option picker is confirmed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
