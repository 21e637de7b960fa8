/*
 * Base view holder for an adapter whose rows come after header rows; subclasses report the header
 * count and get a position relative to the first non-header row.
 */
package com.tools.customview.widget.recycler.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
        super(itemView);
    }

    public int getAjustAdapterPosition() {
        // For example, adapter position 3 with one header gives 2; if getAdapterPosition() returns
        // RecyclerView.NO_POSITION (-1), the result is -1 minus the header count.
        return getAdapterPosition() - getHeaderSize();
    }

    public abstract int getHeaderSize();
}
