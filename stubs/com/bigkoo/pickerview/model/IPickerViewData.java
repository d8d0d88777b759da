// Stand-in for the bigkoo Android-PickerView library (not served), under the library's own names
// that io.obdeto.actionsheetpicker calls: IPickerViewData is an item a picker shows.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    /** The text the picker shows for this item. */
    String getPickerViewText();
}
