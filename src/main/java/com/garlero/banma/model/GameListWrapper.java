package com.garlero.banma.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of games; last_id is the cursor of the next page ("" or "0" when there is no more).
 */
public class GameListWrapper implements Serializable {
    private List<GameBean> game_list;
    private String last_id;

    public List<GameBean> getGameList() {
        return game_list;
    }

    public void setGameList(List<GameBean> game_list) {
        this.game_list = game_list;
    }

    public String getLastId() {
        return last_id;
    }
}
