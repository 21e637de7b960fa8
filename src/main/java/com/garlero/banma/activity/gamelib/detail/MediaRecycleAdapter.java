/*
 * Shows a game's video and screenshots in one RecyclerView by treating the video as an optional
 * first slot. getVideoCount gives 0 or 1, and getItemCount adds the screenshot count to it.
 * Binding and clicks both compare a position with that count to decide which kind of cell it is.
 * Every cell uses the same layout, and the play badge is shown or hidden on each bind. The game is
 * read on each call and not copied, so any change to its video or images shows only after a
 * notify.
 */
package com.garlero.banma.activity.gamelib.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.garlero.banma.model.ImageBean;

/**
 * The horizontal media strip of a game: its video first, when it has one, then its screenshots.
 * A tap on the video opens it in a video player; a tap on a screenshot goes to the listener with
 * the adapter position (which counts the video cell).
 */
public class MediaRecycleAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private GameBean game;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public MediaRecycleAdapter(Context context, GameBean game, OnRecyclerViewItemClickListener listener) {
        mContext = context;
        this.game = game;
        onRecyclerViewItemClickListener = listener;
    }

    /**
     * 1 when the game has video info, else 0. This is the offset between adapter positions and
     * screenshot indexes.
     */
    private int getVideoCount() {
        return game.getVideoInfo() != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Example: with a video and three screenshots the count is 4. Position 0 binds the video,
        // and position 2 binds screenshot index 1.
        if (position < getVideoCount()) {
            viewHolder.play.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(mContext, game.getVideoInfo().getImage(), viewHolder.image);
        } else {
            // The play badge is set in both branches because a holder that showed the video can be
            // rebound to a screenshot.
            viewHolder.play.setVisibility(View.GONE);
            // This branch is reached only when getItemCount counted screenshots, so the fileBean
            // and its image list are non-null here.
            ImageBean image = game.getFileBean().getImages().get(position - getVideoCount());
            ImageLoader.getInstance().loadImage(mContext, image.getUrl(), viewHolder.image);
        }
    }

    @Override
    public int getItemCount() {
        int imageCount = 0;
        // A missing fileBean or a missing image list counts as zero screenshots. A game with
        // neither images nor a video therefore yields no cells.
        if (game.getFileBean() != null && game.getFileBean().getImages() != null) {
            imageCount = game.getFileBean().getImages().size();
        }
        return getVideoCount() + imageCount;
    }

    private void playVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(game.getVideoInfo().getUrl()), "video/*");
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No player on the device: the tap does nothing.
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.play)
        TextView play;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION when the holder's item was removed or a layout is
            // pending, and the tap is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position < getVideoCount()) {
                playVideo();
            } else if (onRecyclerViewItemClickListener != null) {
                onRecyclerViewItemClickListener.onItemClick(view, position);
            }
        }
    }
}
