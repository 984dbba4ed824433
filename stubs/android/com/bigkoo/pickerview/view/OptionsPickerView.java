// Stand-in of the picker-view library (not served by any registry): a bottom dialog with a
// cancel / title / submit row and two linked NumberPicker wheels (the second lists the children
// of the first wheel's item).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Builds a bottom dialog from the gathered Options, with a cancel / title / submit row, a divider
 * and two NumberPicker wheels. Wheel2 is refilled from the items2 entry at wheel1's position
 * whenever wheel1 changes. Submit dismisses the dialog and reports both positions. Unlike the
 * library, which offers three linked wheels, this stub has only two.
 */
public class OptionsPickerView<T> {

    /** The settings gathered by OptionsPickerBuilder. */
    public static class Options {
        public Context context;
        public OnOptionsSelectListener listener;
        public String titleText = "";
        public int contentTextSize;
        public int dividerColor = Color.LTGRAY;
        public int bgColor = Color.WHITE;
        public int titleColor = Color.BLACK;
        public int cancelColor = Color.BLUE;
        public int submitColor = Color.BLUE;
        public int textColorCenter = Color.BLACK;
        public boolean restoreItem;
        public boolean centerLabel;
        public String label1 = "";
        public String label2 = "";
        public String label3 = "";
        public int backgroundColor;
    }

    private final Options opts;
    private final Dialog dialog;
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> items2 = Collections.emptyList();

    public OptionsPickerView(Options options) {
        this.opts = options;
        Context context = options.context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = titleText(context, "取消", options.cancelColor, pad);
        cancel.setTag("cancel");
        TextView title = titleText(context, options.titleText, options.titleColor, pad);
        title.setGravity(Gravity.CENTER);
        TextView submit = titleText(context, "确定", options.submitColor, pad);
        submit.setTag("submit");
        int rowHeight = (int) (44 * density);
        titleRow.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight));
        titleRow.addView(title, new LinearLayout.LayoutParams(0, rowHeight, 1f));
        titleRow.addView(submit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight));
        root.addView(titleRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(options.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = newWheel(context, "options1");
        wheel2 = newWheel(context, "options2");
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fill(wheel1, items1, options.label1, 0);
        fillChildren(0, 0);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) ->
                fillChildren(newVal, opts.restoreItem ? 0 : wheel2.getValue()));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(options.bgColor));
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (options.backgroundColor != 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(Color.alpha(options.backgroundColor) / 255f);
            }
        }

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (opts.listener != null) {
                // The third index is always 0 in this stub, whereas the library reports the third
                // wheel's position.
                opts.listener.onOptionsSelect(wheel1.getValue(), wheel2.getValue(), 0, v);
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items != null ? options1Items : Collections.<T>emptyList();
        items2 = options2Items != null ? options2Items : Collections.<List<T>>emptyList();
        fill(wheel1, items1, opts.label1, 0);
        fillChildren(0, 0);
    }

    public void show() {
        dialog.show();
    }

    private void fillChildren(int index1, int selection) {
        List<T> children = index1 < items2.size() ? items2.get(index1) : null;
        fill(wheel2, children != null ? children : Collections.<T>emptyList(), opts.label2, selection);
    }

    private static void fill(NumberPicker wheel, List<?> items, String label, int selection) {
        String[] texts = new String[Math.max(1, items.size())];
        String suffix = label != null ? label : "";
        for (int i = 0; i < texts.length; i++) {
            // Labels are appended to each item's own text here, and centerLabel and label3 are
            // never read, whereas the library draws its labels apart from the item text.
            texts[i] = i < items.size() ? textOf(items.get(i)) + suffix : "";
        }
        // Clear the old texts first: NumberPicker rejects a range wider than its displayed values.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(selection, texts.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }

    private static String textOf(Object item) {
        String text = item instanceof IPickerViewData
                ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        return text != null ? text : "";
    }

    private NumberPicker newWheel(Context context, String tag) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setTag(tag);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Unlike the library, this stub applies the text colour and size only from API 29 on;
        // below that both settings are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(opts.textColorCenter);
            if (opts.contentTextSize > 0) {
                wheel.setTextSize(opts.contentTextSize);
            }
        }
        return wheel;
    }

    private static TextView titleText(Context context, String text, int color, int pad) {
        TextView view = new TextView(context);
        view.setText(text != null ? text : "");
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }
}
