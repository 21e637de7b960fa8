/*
 * Binds a list of GameBean to item_game_list rows, where each holder forwards taps to a shared
 * OnRecyclerViewItemClickListener with its adapter position. The adapter keeps no copy of the
 * data: getItemCount and getItem read the caller's list directly, so the caller changes the list
 * and then notifies. Every text field is set on each bind, so a recycled row never keeps a
 * previous game's values.
 */
package com.garlero.banma.activity.gamelib.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.model.GameTagBean;
import com.garlero.banma.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per game: icon, name, rating, tags and intro. Used by the tag list, the search results
 * and the weekly best and new game lists.
 */
public class GameListAdapter extends RecyclerView.Adapter {
    private List<GameBean> games;
    private Context mContext;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * The caller's list is kept by reference, so its later clear/addAll calls followed by
     * notifyDataSetChanged change what this adapter shows. A null list is replaced by an empty one.
     */
    public GameListAdapter(Context mContext, List<GameBean> games, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mContext = mContext;
        if (games == null) {
            this.games = new ArrayList<>();
        } else {
            this.games = games;
        }
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public GameBean getItem(int position) {
        return games.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_list, parent, false);
        // The listener is handed to each holder when it is created, because the static holder
        // class cannot reach the adapter's instance field.
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameBean game = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The icon is drawn with rounded corners whose size LayoutUtil derives from 8 for this
        // context.
        ImageLoader.getInstance().loadRoundImage(mContext, game.getIcon(), viewHolder.gameIcon,
                LayoutUtil.getPixelByDIP(mContext, 8));
        viewHolder.gameName.setText(game.getName());
        // An empty or null rating clears the text instead of formatting it. Without this, a
        // recycled row would keep the rating of the game it showed last.
        if (TextUtils.isEmpty(game.getRating())) {
            viewHolder.gameRating.setText("");
        } else {
            viewHolder.gameRating.setText(String.format(mContext.getString(R.string.home_rating_format), game.getRating()));
        }
        viewHolder.gameTags.setText(getTagText(game.getTagList()));
        viewHolder.gameIntro.setText(game.getIntro());
    }

    /**
     * Tag names joined with spaces, e.g. "动作 冒险".
     */
    private String getTagText(List<GameTagBean> tags) {
        // A space goes in only before the second and later names. One tag gives just its name, and
        // a null or empty list gives an empty string.
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (GameTagBean tag : tags) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(tag.getName());
            }
        }
        return sb.toString();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position and not the game, so an id stays with the slot when the list
        // changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.game_icon)
        ImageView gameIcon;
        @BindView(R.id.game_name)
        TextView gameName;
        @BindView(R.id.game_rating)
        TextView gameRating;
        @BindView(R.id.game_tags)
        TextView gameTags;
        @BindView(R.id.game_intro)
        TextView gameIntro;

        /**
         * A static holder cannot see the adapter's listener, so each holder keeps its own
         * reference. A null reference makes taps do nothing.
         */
        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.recyclerViewItemClickListener = recyclerViewItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the caller's list: the load-more list adds no header.
            if (recyclerViewItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position is read again at tap time, so it is the holder's current place in
                // the adapter and not the place it was bound at.
                recyclerViewItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
