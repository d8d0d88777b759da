// Stand-in for the bigkoo Android-PickerView library (not served), under the obfuscated names that
// io.obdeto.actionsheetpicker calls: com.bigkoo.pickerview.c.a is an item a picker shows.
package com.bigkoo.pickerview.c;

public interface a {
    /** The text the picker shows for this item. */
    String a();
}
