package com.garlero.banma.activity.gamelib.review.pic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One folder (bucket) of the device's gallery: its name, the id and path of its newest picture
 * (the cover), its picture count as text, and its pictures newest first.
 */
public class Album implements Serializable {
    private String name;
    private int coverId;
    private String filePath;
    private String count;
    private List<Item> bitList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<Item> getBitList() {
        return bitList;
    }
}
