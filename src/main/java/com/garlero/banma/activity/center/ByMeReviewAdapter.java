/*
 * Adds a per-row delete toggle to the user-review rows and keeps the picks as a list of review
 * ids. onBindViewHolder lets the parent fill the row first, then shows the delete image only while
 * the static ByMeMessageActivity.isEdit flag is set, drawn as selected when the row's id is
 * already picked. A tap on the image adds or removes the id and swaps the image in place without
 * notifying the adapter. The owning screen reads the picks through getDeleteList and resets them
 * with clearDeleteList.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlero.banma.R;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.ReviewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's reviews, as in UserReviewAdapter, plus a delete toggle on each row while
 * ByMeMessageActivity.isEdit is true.
 */
public class ByMeReviewAdapter extends UserReviewAdapter {

    /**
     * Ids (as strings) of the reviews picked for deletion. getDeleteList hands out this same list.
     */
    private List<String> deleteList = new ArrayList<>();

    public ByMeReviewAdapter(Context context, List<ReviewBean> reviews, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        super(context, reviews, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The id is turned into a String, so picks are matched by String equality: review id 42
        // matches an entry "42".
        final String id = String.valueOf(getItem(position).getId());
        final ViewHolder viewHolder = (ViewHolder) holder;
        // isEdit is read only at bind time, so turning edit mode on or off shows on screen only
        // after the rows are bound again, for example after notifyDataSetChanged.
        if (ByMeMessageActivity.isEdit) {
            viewHolder.imageDelete.setVisibility(View.VISIBLE);
            viewHolder.imageDelete.setImageResource(deleteList.contains(id)
                    ? R.drawable.icon_delete_selected : R.drawable.icon_delete_unselect);
        } else {
            viewHolder.imageDelete.setVisibility(View.GONE);
        }
        // The listener is set again on every bind so that a recycled holder acts on the id of the
        // row it now shows, not the row it showed first.
        viewHolder.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteList.contains(id)) {
                    viewHolder.imageDelete.setImageResource(R.drawable.icon_delete_unselect);
                    // Because id is a String, this resolves to remove(Object) and removes by
                    // value, not by index.
                    deleteList.remove(id);
                } else {
                    viewHolder.imageDelete.setImageResource(R.drawable.icon_delete_selected);
                    deleteList.add(id);
                }
            }
        });
    }

    public List<String> getDeleteList() {
        return deleteList;
    }

    /**
     * Only the list is emptied; images already drawn as selected change back only when their rows
     * are bound again.
     */
    public void clearDeleteList() {
        deleteList.clear();
    }
}
