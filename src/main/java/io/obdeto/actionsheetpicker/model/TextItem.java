package io.obdeto.actionsheetpicker.model;

/**
 * Wraps one string; a() returns it unchanged, null included.
 */
public class TextItem implements com.bigkoo.pickerview.c.a {

    private String text;

    public TextItem(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String a() {
        return text;
    }
}
