package io.obdeto.actionsheetpicker.model;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * Wraps one string; getPickerViewText() returns it unchanged, null included.
 */
public class TextItem implements IPickerViewData {

    private String text;

    public TextItem(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
