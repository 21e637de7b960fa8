package com.garlero.banma.model;

/**
 * A banner of the recommend tab; id is the id of the game it opens.
 */
public class RecommendTopBean {
    private int id;
    /** banner image URL */
    private String image;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
