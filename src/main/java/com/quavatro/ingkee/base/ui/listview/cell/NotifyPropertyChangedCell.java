/*
 * Marks a bindable cell that ReflectiveListAdapter hands itself to before binding.
 */
package com.quavatro.ingkee.base.ui.listview.cell;

import com.quavatro.ingkee.base.ui.listview.adapter.ReflectiveListAdapter;

public interface NotifyPropertyChangedCell<T> extends BindableCell<T> {
    void attachAdapter(ReflectiveListAdapter<?>  adapter);
}
