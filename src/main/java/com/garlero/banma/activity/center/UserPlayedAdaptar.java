/*
 * Binds a list of games to grid cells from item_user_played, loading each icon with rounded
 * corners through ImageLoader and setting the name below it. Each holder is the click listener of
 * its whole cell and passes the tap, with its current adapter position, to the one shared
 * OnRecyclerViewItemClickListener, which can map that position back to a game with getItem. The
 * list is read on every bind and count, so any change to it must be followed by a notify call.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.garlero.banma.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of the games a user has played: the game icon with its name below.
 */
public class UserPlayedAdaptar extends RecyclerView.Adapter {
    private Context mContext;
    private List<GameBean> games;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    /**
     * The caller's list is kept by reference, so its later changes show after notifyDataSetChanged.
     */
    public UserPlayedAdaptar(Context context, List<GameBean> games, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mContext = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if (games == null) {
            this.games = new ArrayList<>();
        } else {
            this.games = games;
        }
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * There is no bounds check: a position outside 0 to size-1 throws IndexOutOfBoundsException
     * from the list.
     */
    public GameBean getItem(int position) {
        return games.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_played, parent, false);
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameBean game = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The corner radius is 9dp, turned into pixels for the current screen by LayoutUtil.
        ImageLoader.getInstance().loadRoundImage(mContext, game.getIcon(), viewHolder.gameIcon,
                LayoutUtil.getPixelByDIP(mContext, 9));
        viewHolder.gameName.setText(game.getName());
    }

    /**
     * The position serves as the id. Stable ids are not turned on here, so these ids carry no
     * meaning across data changes.
     */
    @Override
    public long getItemId(int position) {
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

        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;

        public ViewHolder(View itemView, OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
            super(itemView);
            // ButterKnife fills gameIcon and gameName here, so the fields are null until this call
            // returns.
            ButterKnife.bind(this, itemView);
            this.recyclerViewItemClickListener = recyclerViewItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while a row is being removed or before layout
            // after a data change. The check stops a tap on such a row from reaching the listener
            // with an index that does not map to the list.
            if (recyclerViewItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
