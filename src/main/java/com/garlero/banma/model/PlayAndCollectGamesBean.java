package com.garlero.banma.model;

/**
 * The answer of user/stats: how many games the user played and collected.
 */
public class PlayAndCollectGamesBean {
    private int played_count;
    private int favored_count;

    public int getPlayed_count() {
        return played_count;
    }

    public int getFavored_count() {
        return favored_count;
    }
}
