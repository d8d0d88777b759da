/*
 * Lets a row view fill itself from an item and its position.
 */
package com.quavatro.ingkee.base.ui.listview.cell;

public interface BindableCell<T> {
    void bind(T item, int position);

}
