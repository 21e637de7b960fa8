package com.garlero.banma.model;

import java.io.Serializable;
import java.util.List;

/**
 * A hot tag of the library's hot tab, with a few of its games.
 */
public class HotGameTag implements Serializable {
    private int id;
    private String name;
    private int game_count;
    private List<GameBean> game_list;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGameCount() {
        return game_count;
    }

    public List<GameBean> getGameList() {
        return game_list;
    }
}
