/*
 * Checks HeaderAndFooterRecyclerViewAdapter and LoadMoreRecyclerView inside a plain Robolectric
 * Activity. Items is a minimal adapter: tests change its count field, then call the matching
 * notify method to mimic data arriving. show sets a list as the activity's content at a fixed
 * height and idles the main looper so layout has run. Scrolling is done with
 * smoothScrollToPosition and two seconds of looper time, after which a one-element load counter is
 * read.
 */
package com.garlero.banma.base.recyclerview;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tools.customview.widget.recycler.loadmore.LoadMoreRecyclerView;
import com.tools.customview.widget.recycler.loadmore.SimpleLoadMoreListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list helpers the screens page and index with: the header and footer adapter of the detail
 * screens and the load-more list with its footer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclerListsTest {

    /**
     * A fresh activity for each test; each test sets its own list as the content.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Rows of 100 px showing "item N". */
    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Mutable so a test can grow the data, then send the notify call that matches the new
         * count. The two must agree.
         */
        int count;

        Items(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Fixed 100 px rows make what is on screen predictable: a 300 px list shows three
            // rows, and a 1000 px list shows every row used here.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    private void show(RecyclerView list, int height) {
        // The height is exact, and idling runs the pending layout so children exist right after.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView list, int child) {
        // Valid only for children that are Items rows, not for header or footer views.
        return ((TextView) list.getChildAt(child)).getText().toString();
    }

    @Test
    public void headerAndFooterAdapterShiftsItemsAndTheirChanges() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Items items = new Items(2);
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(items);
        View header = new View(activity);
        View footer = new View(activity);
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
        list.setAdapter(adapter);
        show(list, 1000);

        // 2 items + 1 header + 1 footer = 4.
        assertEquals(4, adapter.getItemCount());
        assertSame(header, list.getChildAt(0));
        // Rows shift by the one header: item 0 is child 1 and item 1 is child 2.
        assertEquals("item 0", text(list, 1));
        assertEquals("item 1", text(list, 2));
        assertSame(footer, list.getChildAt(3));

        // The count is raised before notifying. The wrapper must pass the insert at 2 on as
        // position 3, after the header, so the footer moves to child 4.
        items.count = 3;
        items.notifyItemInserted(2);
        // One second of looper time lets the insert animation end, so children are in their final
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(header, list.getChildAt(0));
        assertEquals("item 2", text(list, 3));
        assertSame(footer, list.getChildAt(4));
    }

    @Test
    public void loadMoreAsksOnceAtTheEndUntilCompleteAndNotWhenDisabled() {
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Items items = new Items(10);
        list.setAdapter(items);
        int[] loads = {0};
        list.setLoadMoreListener(new SimpleLoadMoreListener() {
            @Override
            public void loadMore() {
                loads[0]++;
            }
        });
        show(list, 300);
        // 10 items plus the load-more footer gives 11, so the list wraps the adapter it was given.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0)));

        // Position 10 is the footer. Reaching it and settling asks for one load.
        list.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, loads[0]);

        // Settling again while the page loads asks no more.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);

        // Next page: ten rows at 10..19. loadMoreComplete then lets a second trip to the footer at
        // position 20 ask once more.
        items.count = 20;
        items.notifyItemRangeInserted(10, 10);
        list.loadMoreComplete();
        list.smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, loads[0]);

        // The last page turns paging off.
        list.loadMoreComplete();
        // With loading off, scrolling to the top and back to the end leaves the count at 2.
        list.setLoadingMoreEnabled(false);
        list.smoothScrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, loads[0]);
    }

    @Test
    public void loadMoreFooterSpansTheGrid() {
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 4);
        list.setLayoutManager(grid);
        list.setAdapter(new Items(6));
        show(list, 1000);
        // Position 5 is the last of six items and takes one of four spans. Position 6 is the
        // footer and takes all four, so it fills its own row.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(5));
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(6));
    }
}
