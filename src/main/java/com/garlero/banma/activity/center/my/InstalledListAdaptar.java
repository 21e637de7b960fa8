/*
 * Fills a ListView with installed games and reuses row views through a holder stored in each
 * view's tag. Both row controls act through InstalledManager using the game's package name: open
 * starts the package and then records the play with PlayedHistoryHelper, and uninstall passes the
 * context, cast to Activity, to deleteAPK. The list is not null-checked, so the caller must pass a
 * non-null list and notify the adapter after changing it.
 */
package com.garlero.banma.activity.center.my;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.base.image.ImageLoader;
import com.garlero.banma.manager.InstalledManager;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.utils.LayoutUtil;

import java.util.List;

/**
 * Rows of the installed games: icon, name, a control that opens the game (and records the play)
 * and one that uninstalls it. A tap elsewhere on the row is the ListView's item click.
 */
public class InstalledListAdaptar extends BaseAdapter {
    private Context mContext;
    private List<GameBean> games;

    /**
     * The context must be the Activity of the list, which the uninstall screen returns to. The
     * caller's list is kept by reference.
     */
    public InstalledListAdaptar(Context context, List<GameBean> games) {
        // A null games makes getCount throw NullPointerException, so a list must always be given.
        this.mContext = context;
        this.games = games;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public GameBean getItem(int position) {
        // No bounds check; the list throws for a position outside its range.
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with mContext only when there is no view to recycle; a recycled view brings
            // its holder in its tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_installed_game, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GameBean game = getItem(position);
        // Icon corners are 9dp, turned into pixels by LayoutUtil.
        ImageLoader.getInstance().loadRoundImage(mContext, game.getIcon(), viewHolder.gameIcon,
                LayoutUtil.getPixelByDIP(mContext, 9));
        viewHolder.gameName.setText(game.getName());
        // Both listeners are set again on each getView so that a recycled row acts on the game it
        // now shows, captured through the final game.
        viewHolder.openGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app is started first and the play is recorded second. Both calls use the
                // same game of this row.
                InstalledManager.getInstance(mContext).startAPK(game.getPackageName());
                PlayedHistoryHelper.getInstance(mContext).syncPlayedGame(mContext, game);
            }
        });
        viewHolder.uninstallGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if mContext is not an Activity.
                InstalledManager.getInstance(mContext).deleteAPK((Activity) mContext, game.getPackageName());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.game_icon)
        ImageView gameIcon;
        @BindView(R.id.game_name)
        TextView gameName;
        @BindView(R.id.open_game)
        TextView openGame;
        @BindView(R.id.uninstall_game)
        TextView uninstallGame;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
