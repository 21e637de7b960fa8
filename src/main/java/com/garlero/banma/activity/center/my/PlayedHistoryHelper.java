/*
 * Stores the played-game history of a logged-out user in SharedPreferences, as a JSON list of
 * GameBean with the most recent game first. syncPlayedGame picks the route for each newly played
 * game: logged in, it sends the id to "game/sync-played"; logged out, it saves the game locally.
 * syncAllPlayedGame uploads all local ids in one comma-separated request and clears the local
 * store only after the server accepts them. A successful sync or a local save posts
 * UPDATE_PLAYED_AND_COLLECT_COUNT.
 */
package com.garlero.banma.activity.center.my;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlero.banma.base.event.ActionEvent;
import com.garlero.banma.base.event.ActionType;
import com.garlero.banma.base.network.NetWorkHelper;
import com.garlero.banma.base.network.NetworkCallback;
import com.garlero.banma.base.network.Result;
import com.garlero.banma.manager.UserManager;
import com.garlero.banma.model.EmptyBean;
import com.garlero.banma.model.GameBean;
import com.garlero.banma.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 播放游戏历史
 */

public class PlayedHistoryHelper {
    private static final int MAX_COUNT = 30;
    /**
     * Lazily created single instance; its SharedPreferences comes from whichever context first
     * calls getInstance.
     */
    private static PlayedHistoryHelper instance;
    public static final String PLAYED = "played";
    private static final String PLAYED_GAMES = "played_games";

    private SharedPreferences mShare;

    private PlayedHistoryHelper(Context context) {
        mShare = context.getSharedPreferences(PLAYED, Context.MODE_PRIVATE);
    }

    public static PlayedHistoryHelper getInstance(Context context) {
        if (null == instance) {
            instance = new PlayedHistoryHelper(context);
        }
        return instance;
    }

    public List<GameBean> getPlayedGames() {
        List<GameBean> data = GsonUtil.getResult(mShare.getString(PLAYED_GAMES, ""), new TypeToken<List<GameBean>>() {
        });
        // A failed or empty parse becomes an empty list, so callers get a list rather than null.
        if (null == data) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void savePlayedGame(GameBean gameBean) {
        List<GameBean> datas = getPlayedGames();
        if (datas == null) {
            datas = new ArrayList<>();
        }

        // Drops an existing entry with the same id so the game appears only once. The break
        // matters: continuing the for-each after remove would throw
        // ConcurrentModificationException.
        for (GameBean data : datas) {
            if (data.getId() == gameBean.getId()) {
                datas.remove(data);
                break;
            }
        }
        // Inserting at index 0 keeps the newest game first; playing an older game again moves it
        // to the top.
        datas.add(0, gameBean);
        String jsonString = GsonUtil.toJson(datas, new TypeToken<List<GameBean>>() {
        });
        // commit writes synchronously, so a getPlayedGames call made right after sees the new
        // list.
        mShare.edit().putString(PLAYED_GAMES, jsonString).commit();
    }

    public void removePlayedGame(GameBean gameBean) {
        List<GameBean> datas = getPlayedGames();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        for (GameBean data : datas) {
            if (data.getId() == gameBean.getId()) {
                datas.remove(data);
                break;
            }
        }
        String jsonString = GsonUtil.toJson(datas, new TypeToken<List<GameBean>>() {
        });
        mShare.edit().putString(PLAYED_GAMES, jsonString).commit();
    }

    public void removeAllPlayedGame() {
        mShare.edit().remove(PLAYED_GAMES).commit();
    }

    public void syncPlayedGame(Context context, GameBean gameBean) {
        // Only the application context is kept for the network call, so the callback does not hold
        // on to the caller.
        final Context appContext = context.getApplicationContext();
        if (UserManager.getInstance(appContext).isLogin()) {
            RequestBody params = new FormBody.Builder()
                    .add("game_ids", gameBean.getId() + "")
                    .build();
            NetWorkHelper.getInstance(appContext).getResponse("game/sync-played", params, new TypeToken<Result<EmptyBean>>() {
            }, new NetworkCallback<EmptyBean>() {
                @Override
                public void onSuccess(EmptyBean emptyBean) {
                    EventBus.getDefault().post(new ActionEvent<>(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
                }

                @Override
                public void onFail(String msg) {
                }
            });
        } else {
            // Logged out: the game is recorded locally and the count event is posted at once, with
            // no network call.
            savePlayedGame(gameBean);
            EventBus.getDefault().post(new ActionEvent<>(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
        }
    }

    public void syncAllPlayedGame(final Context context) {
        List<GameBean> datas = getPlayedGames();
        // Returning early on an empty history also ensures the id string below is non-empty before
        // its last character is cut.
        if (datas == null || datas.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (GameBean gameBean : datas) {
            sb.append(gameBean.getId()).append(",");
        }
        String gameIds = sb.toString();
        // Cuts the trailing comma; for example, ids 5 and 9 build "5,9," and this leaves "5,9".
        gameIds = gameIds.substring(0, gameIds.length() - 1);

        RequestBody params = new FormBody.Builder()
                .add("game_ids", gameIds)
                .build();
        NetWorkHelper.getInstance(context).getResponse("game/sync-played", params, new TypeToken<Result<EmptyBean>>() {
        }, new NetworkCallback<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean emptyBean) {
                EventBus.getDefault().post(new ActionEvent<>(ActionType.UPDATE_PLAYED_AND_COLLECT_COUNT));
                // Local history is cleared only after the server accepts it; on failure it stays
                // for a later sync.
                removeAllPlayedGame();
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }
}
