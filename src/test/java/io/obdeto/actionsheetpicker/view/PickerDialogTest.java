/*
 * Checks that PickerDialog, built from an OptionsPickerView builder, hands the picked item to the
 * select listener on submit and calls its own cancel listener on cancel. It also checks that
 * DateTimePickerDialog returns the builder's start date when submitted with no wheel moved. Each
 * test sets up an Activity, shows the dialog, then clicks the dialog's buttons found by id.
 */
package io.obdeto.actionsheetpicker.view;

import android.app.Activity;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;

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

/** The picker dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {

    @Test
    public void optionPickerReturnsPickedItemAndCancelCallsListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Object> picked = new ArrayList<>();
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int index, com.bigkoo.pickerview.model.IPickerViewData item, View v) {
                picked.add(item);
            }
        }).setItems(Arrays.asList(new CodeItem(1, "Beijing", "BJ", ""), new CodeItem(2, "Shanghai", "SH", "")));
        PickerDialog dialog = new PickerDialog(builder);
        dialog.show();
        ((com.bigkoo.pickerview.lib.WheelView) dialog.findViewById(com.bigkoo.pickerview.R.id.options1)).setCurrentItem(1);
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The Shanghai CodeItem is expected to give code SH.
        assertEquals("SH", ((CodeItem) picked.get(0)).getCode());

        // A one-element array, so the anonymous listener can change the count.
        final int[] cancels = {0};
        // The select listener is null here, since only the cancel button is clicked.
        PickerDialog second = new PickerDialog(new OptionsPickerView.Builder(activity, null).setItems(Arrays.asList(new TextItem("x"))));
        second.setCancelListener(new PickerDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                cancels[0]++;
            }
        });
        second.show();
        second.findViewById(R.id.btnCancel).performClick();
        assertEquals(1, cancels[0]);
    }

    @Test
    public void dateTimePickerReturnsTheDate() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Calendar start = Calendar.getInstance();
        // clear() leaves seconds and milliseconds at zero, so start holds only the fields set next
        // and can equal the picker's date exactly.
        start.clear();
        start.set(2023, Calendar.JANUARY, 31, 9, 5);
        final Date[] result = new Date[1];
        DateTimePickerDialog dialog = new DateTimePickerDialog(new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                result[0] = date;
            }
        }).setDate(start));
        dialog.show();
        // Submitted with no wheel moved, so the picker is expected to return the start date.
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(start.getTime(), result[0]);
    }
}
