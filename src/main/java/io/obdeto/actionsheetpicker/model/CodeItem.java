/*
 * Holds one selectable entry with a numeric id, a name, a code and a description, all changeable
 * through setters. It implements the picker library's IPickerViewData so a picker wheel can show
 * it by its name alone.
 */
package io.obdeto.actionsheetpicker.model;

import com.bigkoo.pickerview.model.IPickerViewData;

public class CodeItem implements IPickerViewData {

    private long id;
    private String name;
    private String code;
    private String description;

    /**
     * Stores the four values as given, with no checks, so null strings stay null.
     */
    public CodeItem(long id, String name, String code, String description) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * getPickerViewText() returns name only; id, code and description are reachable only through
     * the getters, never through this interface.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
