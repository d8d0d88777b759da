package io.obdeto.actionsheetpicker.view;

import android.app.Activity;
import android.view.View;

import com.bigkoo.pickerview.b_2;
import com.bigkoo.pickerview.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.obdeto.actionsheetpicker.R;
import io.obdeto.actionsheetpicker.model.CodeItem;
import io.obdeto.actionsheetpicker.model.TextItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 38: the picker dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

    @Test
    public void optionPickerReturnsPickedItemAndCancelCallsListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Object> picked = new ArrayList<>();
        b_2.a builder = new b_2.a(activity, new b_2.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int index, com.bigkoo.pickerview.c.a item, View v) {
                picked.add(item);
            }
        }).setItems(Arrays.asList(new CodeItem(1, "Beijing", "BJ", ""), new CodeItem(2, "Shanghai", "SH", "")));
        PickerDialog dialog = new PickerDialog(builder);
        dialog.show();
        com.bigkoo.pickerview.lib.WheelView wheel = (com.bigkoo.pickerview.lib.WheelView) dialog.c(com.bigkoo.pickerview.R.id.options1);
        assertEquals("Beijing", wheel.getItem(0));
        wheel.setCurrentItem(1);
        dialog.c(R.id.btnSubmit).performClick();
        assertEquals("SH", ((CodeItem) picked.get(0)).getCode());
        assertFalse(dialog.f());

        final int[] cancels = {0};
        PickerDialog second = new PickerDialog(new b_2.a(activity, null).setItems(Arrays.asList(new TextItem("x"))));
        second.setCancelListener(new PickerDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                cancels[0]++;
            }
        });
        second.show();
        assertTrue(second.f());
        second.c(R.id.btnCancel).performClick();
        assertEquals(1, cancels[0]);
        assertFalse(second.f());
    }

    @Test
    public void dateTimePickerWheelsShowAndReturnTheDate() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2023, Calendar.JANUARY, 31, 9, 5);
        final Date[] result = new Date[1];
        DateTimePickerDialog dialog = new DateTimePickerDialog(new c_2.a(activity, new c_2.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                result[0] = date;
            }
        }).setDate(start));
        dialog.show();
        assertEquals("2023", dialog.getYearWheel().getItem(dialog.getYearWheel().getCurrentItem()));
        assertEquals(31, dialog.getDayWheel().getItemsCount());
        assertEquals(9, dialog.getHourWheel().getCurrentItem());
        assertEquals(5, dialog.getMinuteWheel().getCurrentItem());

        // February of a leap year: the day wheel follows the month and keeps the day within it.
        dialog.getYearWheel().setCurrentItem(dialog.getYearWheel().getCurrentItem() + 1);
        dialog.getMonthWheel().setCurrentItem(Calendar.FEBRUARY);
        assertEquals(29, dialog.getDayWheel().getItemsCount());
        dialog.getSubmitButton().performClick();
        Calendar picked = Calendar.getInstance();
        picked.setTime(result[0]);
        assertEquals(2024, picked.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, picked.get(Calendar.MONTH));
        assertEquals(29, picked.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, picked.get(Calendar.HOUR_OF_DAY));

        dialog.show();
        dialog.invokeDefaultOnBackPressed();
        assertFalse(dialog.f());
    }
}
