/*
 * Builds each ListView row as an instance of the given cell class, through its constructor taking
 * a Context, instead of using holders. The created view must implement BindableCell. On each call
 * it is bound to the item at the position, and cells that implement NotifyPropertyChangedCell are
 * given this adapter first.
 */
package com.quavatro.ingkee.base.ui.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.ingkee.base.ui.listview.cell.BindableCell;
import com.quavatro.ingkee.base.ui.listview.cell.NotifyPropertyChangedCell;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * ListView适配器，封装了常用操作 <p>
 * 调用setItems加载数据，addItems追加数据
 */
public class ReflectiveListAdapter<T> extends ArrayListAdapter<T> {
    private Class<?> cellClass;

    public ReflectiveListAdapter(Class<?> cellClass) {
        super(cellClass);
        this.cellClass = cellClass;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            try {
                Constructor<?> constructor = this.cellClass.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                // Uses the parent's context; any reflection failure is only printed, leaving view
                // null so getView returns null.
                view = (View) constructor.newInstance(parent.getContext());

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }


        // Runs for recycled views too, so the adapter is attached again on every bind.
        if (view instanceof NotifyPropertyChangedCell) {
            ((NotifyPropertyChangedCell) view).attachAdapter(this);
        }

        if (view != null) {
            ((BindableCell) view).bind(getItem(position), position);
        }

        return view;
    }

}
