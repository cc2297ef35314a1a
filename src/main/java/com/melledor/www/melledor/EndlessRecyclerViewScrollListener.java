/*
 * Reads the row count and last visible position from the layout manager on every scroll and calls
 * onLoadMore with the next page number once the last visible row is within the threshold of the
 * end. The loading flag blocks further calls until the row count grows, so only one page is
 * requested at a time. A shrinking count sets the page back to 1.
 */
package com.melledor.www.melledor;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end. The screen that uses it appends
 * the new rows to its list, and calls resetState() when it starts over.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    // Rows left below the screen when the next page is asked for
    private int visibleThreshold = 5;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so that the first rows to arrive are counted as page 1 instead of triggering a
     * load.
     */
    private boolean loading = true;

    private final LinearLayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

        // The list was emptied: start again from the first page
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        // The page asked for has arrived
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Example with a threshold of 5 and 20 rows: once the last visible position reaches 16, 16
        // + 5 > 20, so page 2 is requested, and loading stays true until there are more than 20
        // rows.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    /**
     * Call this when the screen clears its list, so the next rows that arrive are counted as page
     * 1 again.
     */
    public void resetState() {
        currentPage = 1;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
