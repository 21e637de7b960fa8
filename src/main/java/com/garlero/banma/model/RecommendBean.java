/*
 * Holds one grid cell's values, read only through getters; rating stays text and is never turned
 * into a number here.
 */
package com.garlero.banma.model;

/**
 * A game of the recommend tab's grid.
 */
public class RecommendBean {
    private int game_id;
    private String name;
    private String icon;
    private String rating;

    public int getGameId() {
        return game_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getRating() {
        return rating;
    }
}
