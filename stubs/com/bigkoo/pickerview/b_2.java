// Stand-in for the bigkoo Android-PickerView library (not served): its options picker, under the
// obfuscated names io.obdeto.actionsheetpicker calls (b_2 with builder b_2.a).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel (id options1) of items; submit reports the selected index and item.
 */
public class b_2 extends PickerBase {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int index, com.bigkoo.pickerview.c.a item, View v);
    }

    public static class a {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private List<? extends com.bigkoo.pickerview.c.a> items = new ArrayList<>();

        public a(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public a setItems(List<? extends com.bigkoo.pickerview.c.a> items) {
            this.items = items;
            return this;
        }
    }

    private final List<? extends com.bigkoo.pickerview.c.a> items;
    private final OnOptionsSelectListener listener;
    private final WheelView wheel;

    public b_2(a builder) {
        super(builder.context, R.layout.pickerview_options);
        this.items = builder.items;
        this.listener = builder.listener;
        wheel = (WheelView) c(R.id.options1);
        List<String> labels = new ArrayList<>();
        for (com.bigkoo.pickerview.c.a item : items) {
            labels.add(item.a());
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
