package com.garlero.banma.model;

import java.io.Serializable;

/**
 * 游戏标签: a tag of the game library, with the number of games that carry it.
 */
public class GameTagBean implements Serializable {
    /** 0 for the local tabs built by name */
    private int id;
    private String name;
    private int game_count;

    public GameTagBean() {
    }

    public GameTagBean(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGameCount() {
        return game_count;
    }
}
