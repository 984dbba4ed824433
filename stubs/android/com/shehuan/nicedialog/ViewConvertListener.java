// Stand-in of the NiceDialog library (not served by any registry): callback that binds the
// dialog's inflated views.
package com.shehuan.nicedialog;

public abstract class ViewConvertListener {

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
