/*
 * Exercises two list helpers with real Android views under Robolectric. ReflectiveListAdapter is
 * given only a cell class and must build the cell itself, then reuse it for later rows.
 * LoadMoreHelper on a RecyclerView must ask its listener for the next page once the list is
 * scrolled to the end, and must ask only once while a page is loading. The same items list is
 * passed to the adapter and the helper, and the test checks the loading footer and its removal in
 * that list.
 */
package com.quavatro.ingkee.base.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.ingkee.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.ingkee.base.ui.listview.cell.BindableCell;
import com.quavatro.ingkee.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.ingkee.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.ingkee.base.ui.recycleview.helper.LoadMoreHelper;
import com.quavatro.ingkee.base.ui.recycleview.helper.TypedItem;
import com.quavatro.ingkee.base.ui.recycleview.other.LoadMoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The list and recycler adapters and the load-more helper. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdaptersTest {

    /** A row as screens write them for ReflectiveListAdapter: a view built from a Context. */
    static class NameCell extends TextView implements BindableCell<String> {
        NameCell(Context context) {
            super(context);
        }

        @Override
        public void bind(String name, int position) {
            // Writes position and item as "1:bob", so one check covers both.
            setText(position + ":" + name);
        }
    }

    @Test
    public void reflectiveAdapterBuildsCellOnceAndBindsEveryRow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ReflectiveListAdapter<String> adapter = new ReflectiveListAdapter<>(NameCell.class);
        adapter.setItems(new ArrayList<>(Arrays.asList("ann", "bob")));
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView makes the adapter build a NameCell; handing that view back for row 1
        // must return the same object, rebound.
        View first = adapter.getView(0, null, parent);
        assertTrue(first instanceof NameCell);
        assertEquals("0:ann", ((TextView) first).getText().toString());
        View recycled = adapter.getView(1, first, parent);
        assertSame(first, recycled);
        assertEquals("1:bob", ((TextView) recycled).getText().toString());
    }

    @Test
    public void loadMoreHelperAsksForNextPageAtTheEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Rows are 100 px tall in a 600 px list, so 20 rows span 2000 px and a 5000 px scroll
        // always reaches the end.
        InkeBaseRecyclerAdapter adapter = new InkeBaseRecyclerAdapter(activity) {
            @Override
            public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new BaseRecycleViewHolder(row) {
                    @Override
                    public void bindData(Object item, int position) {
                        ((TextView) itemView).setText(String.valueOf(item));
                    }
                };
            }
        };
        // Twenty plain rows, index 0 to 19.
        final List<TypedItem> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add(new TypedItem("row " + i));
        }
        adapter.setItems(items);
        list.setAdapter(adapter);
        final List<int[]> requests = new ArrayList<>();
        // Records each page and position asked for.
        LoadMoreHelper helper = LoadMoreHelper.create(activity, list, new LoadMoreListener() {
            @Override
            public void onLoadMore(int page, int position) {
                requests.add(new int[]{page, position});
            }
        }, items, adapter);
        helper.attach();
        // The 400×600 size gives the list room for six rows.
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 600));
        ShadowLooper.idleMainLooper();

        // The first scroll to the end asks for page 1 at position 20, the row count, and adds a
        // loading footer at index 20.
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, requests.size());
        assertEquals(1, requests.get(0)[0]);
        assertEquals(20, requests.get(0)[1]);
        assertEquals(TypedItem.TYPE_LOADING_MORE, items.get(20).getType());
        // A second scroll while loading binds the footer with its data as its text and makes no
        // new request.
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.loading_more_text);
        assertEquals(items.get(20).getData(), footer.getText().toString());
        assertEquals(1, requests.size());

        // The page arrived: the footer goes, the rows are appended, and the next end asks for page 2.
        helper.loadSuccess();
        // Within 200 ms of looper time the footer is gone, leaving the 20 rows.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(20, items.size());
        // With two rows appended, 22 rows in all, the next end asks for page 2 at position 22.
        adapter.addItems(new ArrayList<>(Arrays.asList(new TypedItem("row 20"), new TypedItem("row 21"))));
        list.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper();
        assertEquals(2, requests.size());
        assertEquals(2, requests.get(1)[0]);
        assertEquals(22, requests.get(1)[1]);
    }
}
