// Stand-in for the bigkoo Android-PickerView library (not served): its options picker, under the
// library's own names io.obdeto.actionsheetpicker calls (with builder OptionsPickerView.Builder).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel (id options1) of items; submit reports the selected index and item.
 */
public class OptionsPickerView extends BasePickerView {

    /**
     * Reports one index and its item; the library's own listener is onOptionsSelect(int options1,
     * int options2, int options3, View v), with three wheel indices and no item.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int index, IPickerViewData item, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private List<? extends IPickerViewData> items = new ArrayList<>();

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setItems(List<? extends IPickerViewData> items) {
            this.items = items;
            return this;
        }
    }

    private final List<? extends IPickerViewData> items;
    private final OnOptionsSelectListener listener;
    private final WheelView wheel;

    public OptionsPickerView(Builder builder) {
        super(builder.context, R.layout.pickerview_options);
        this.items = builder.items;
        this.listener = builder.listener;
        wheel = (WheelView) findViewById(R.id.options1);
        List<String> labels = new ArrayList<>();
        for (IPickerViewData item : items) {
            labels.add(item.getPickerViewText());
        }
        wheel.setItems(labels);
    }

    @Override
    protected void returnData(View v) {
        if (listener != null && !items.isEmpty()) {
            int index = wheel.getCurrentItem();
            listener.onOptionsSelect(index, items.get(index), v);
        }
    }
}
