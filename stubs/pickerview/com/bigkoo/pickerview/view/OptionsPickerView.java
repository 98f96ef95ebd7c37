// Stand-in for Android-PickerView (not served): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tappable ListViews in a bottom Dialog take the place of the library's scrolling wheels. All
 * three columns show even when options2 or options3 is null, whereas the library hides unused
 * wheels.
 */
public class OptionsPickerView<T> {
    private final Dialog mDialog;
    private final List<ArrayAdapter<Object>> mColumns = new ArrayList<>();
    private final List<ListView> mLists = new ArrayList<>();
    private final int[] mSelected = new int[3];
    private List<? extends List<? extends T>> mOptions2;
    private List<? extends List<? extends List<? extends T>>> mOptions3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor, int textColorCenter, int textSizeSp) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", pad);
        TextView titleView = button(context, title, pad);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = button(context, "确定", pad);
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(confirm);
        root.addView(bar);
        View line = new View(context);
        line.setBackgroundColor(dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(-1, 1));
        LinearLayout columns = new LinearLayout(context);
        root.addView(columns, new LinearLayout.LayoutParams(-1, pad * 18));
        for (int i = 0; i < 3; i++) {
            final int column = i;
            ListView list = new ListView(context);
            list.setDivider(new ColorDrawable(dividerColor));
            list.setDividerHeight(1);
            ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_1) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView text = (TextView) super.getView(position, convertView, parent);
                    Object item = getItem(position);
                    text.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                    text.setTextColor(position == mSelected[column] ? textColorCenter : Color.GRAY);
                    return text;
                }
            };
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> select(column, position));
            mColumns.add(adapter);
            mLists.add(list);
            columns.addView(list, new LinearLayout.LayoutParams(0, -1, 1));
        }
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(-1, -2);
        }
        cancel.setOnClickListener(v -> mDialog.dismiss());
        confirm.setOnClickListener(v -> {
            mDialog.dismiss();
            listener.onOptionsSelect(mSelected[0], mSelected[1], mSelected[2], v);
        });
    }

    private static TextView button(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2, List<? extends List<? extends List<? extends T>>> options3) {
        mOptions2 = options2;
        mOptions3 = options3;
        fill(0, options1);
        select(0, 0);
    }

    public void show() {
        mDialog.show();
    }

    private void select(int column, int position) {
        mSelected[column] = position;
        for (int c = column + 1; c < 3; c++) mSelected[c] = 0;
        mColumns.get(column).notifyDataSetChanged();
        if (column < 1) fill(1, pick(mOptions2, mSelected[0]));
        if (column < 2) fill(2, pick(pick(mOptions3, mSelected[0]), mSelected[1]));
    }

    private void fill(int column, List<?> items) {
        ArrayAdapter<Object> adapter = mColumns.get(column);
        adapter.clear();
        if (items != null) adapter.addAll(items);
        mLists.get(column).setSelection(0);
    }

    private static List<?> pick(List<?> lists, int index) {
        return lists != null && index < lists.size() ? (List<?>) lists.get(index) : Collections.emptyList();
    }
}
