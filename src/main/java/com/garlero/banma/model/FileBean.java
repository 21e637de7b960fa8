/*
 * Wraps the image list in one serializable object; getImages returns that list itself, null unless
 * filled in.
 */
package com.garlero.banma.model;

import java.io.Serializable;
import java.util.List;

/**
 * A game's screenshots.
 */
public class FileBean implements Serializable {
    private List<ImageBean> images;

    public List<ImageBean> getImages() {
        return images;
    }
}
