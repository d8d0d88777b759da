// Stand-in for the bigkoo Android-PickerView library (not served): its time picker, under the
// library's own names io.obdeto.actionsheetpicker calls (with builder TimePickerView.Builder).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Wheels year, month, day, hour and min (ids of the same names); the day wheel follows the month's
 * length. Submit reports the picked date and time.
 */
public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /**
     * This Builder offers only setDate, so the wheels always run from year to minute over 1900 to
     * 2100; the library's Builder also has setType, setRangDate and setLabel.
     */
    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date = Calendar.getInstance();
        private int startYear = 1900;
        private int endYear = 2100;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }
    }

    private final OnTimeSelectListener listener;
    private final int startYear;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    private final WheelView hour;
    private final WheelView min;

    public TimePickerView(Builder builder) {
        super(builder.context, R.layout.pickerview_time);
        listener = builder.listener;
        startYear = builder.startYear;
        year = (WheelView) findViewById(R.id.year);
        month = (WheelView) findViewById(R.id.month);
        day = (WheelView) findViewById(R.id.day);
        hour = (WheelView) findViewById(R.id.hour);
        min = (WheelView) findViewById(R.id.min);
        year.setItems(numbers(builder.startYear, builder.endYear, "%d"));
        month.setItems(numbers(1, 12, "%02d"));
        hour.setItems(numbers(0, 23, "%02d"));
        min.setItems(numbers(0, 59, "%02d"));

        Calendar date = builder.date;
        year.setCurrentItem(date.get(Calendar.YEAR) - startYear);
        month.setCurrentItem(date.get(Calendar.MONTH));
        updateDays();
        day.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        hour.setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        min.setCurrentItem(date.get(Calendar.MINUTE));

        WheelView.OnItemSelectedListener monthChanged = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        year.setOnItemSelectedListener(monthChanged);
        month.setOnItemSelectedListener(monthChanged);
    }

    private static List<String> numbers(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(Locale.US, format, i));
        }
        return list;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(startYear + year.getCurrentItem(), month.getCurrentItem(), 1);
        day.setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
    }

    @Override
    protected void returnData(View v) {
        if (listener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(startYear + year.getCurrentItem(), month.getCurrentItem(), day.getCurrentItem() + 1,
                    hour.getCurrentItem(), min.getCurrentItem());
            listener.onTimeSelect(c.getTime(), v);
        }
    }
}
