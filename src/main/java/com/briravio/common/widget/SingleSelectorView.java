/*
 * A full-width popup list built on an ArrayAdapter over the given strings. Tapping a row closes
 * the popup and passes that row's text and index to the callback, if one is set.
 */
package com.briravio.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 单选列表弹窗：点选一项后关闭，并回调该项的文字和位置
 */
public class SingleSelectorView extends PopupWindow {

    /**
     * Receives the chosen text together with its position in the list passed to the constructor.
     */
    public interface selectorCallBack {
        void selectCondition(String content, int position);
    }

    private final List<String> items;
    private selectorCallBack callBack;

    public SingleSelectorView(Context context, List<String> items) {
        super(context);
        this.items = items;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Closes the popup first, so it is already gone when the callback runs.
            dismiss();
            if (callBack != null) {
                callBack.selectCondition(this.items.get(position), position);
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives touches and the back key.
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background together with outside-touchable lets a tap outside the popup close
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setSelectCallBack(selectorCallBack callBack) {
        this.callBack = callBack;
    }
}
