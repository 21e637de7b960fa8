/*
 * Keeps one game's details in underscore-named fields behind camel-case getters. Only favored, the
 * review count, the caller's own review and the installed PackageInfo have setters, so those are
 * the values local code changes after loading. Natural ordering comes from compareTo, which looks
 * at nothing but packageInfo.lastUpdateTime, so two games without a package compare equal even
 * when their ids differ.
 */
package com.garlero.banma.model;

import android.content.pm.PackageInfo;
import java.io.Serializable;
import java.util.List;

/**
 * 游戏: a game of the catalogue with its details. Natural order: installed games (with a local
 * PackageInfo) first, the most recently installed or updated first.
 */
public class GameBean implements Comparable<GameBean>, Serializable {
    private int id;
    private String name;
    /** nullable */
    private String english_name;
    /** icon URL */
    private String icon;
    /** "yyyy-MM-dd HH:mm:ss", nullable */
    private String release_date;
    /** 0 to 10, as text */
    private String rating;
    /** whether the caller collected it */
    private boolean favored;
    private List<GameTagBean> tag_list;
    private String share_url;
    private String intro;
    private String developers;
    private int download_count;
    private String package_name;
    private List<DownLoadInfoBean> download_info_list;
    private int review_count;
    /** the caller's own review, null if none */
    private ReviewBean my_review;
    private List<ReviewBean> hot_review_list;
    /** nullable */
    private VideoInfoBean video_info;
    /** screenshots */
    private FileBean file_bean;
    /** review counts per star: "1,n1,2,n2,3,n3,4,n4,5,n5" */
    private String star_percent;
    /** the installed package, local only (neither sent nor serialized) */
    private transient PackageInfo packageInfo;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnglishName() {
        return english_name;
    }

    public String getIcon() {
        return icon;
    }

    public String getReleaseDate() {
        return release_date;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Changes only this object's flag; isFavored reads it back.
     */
    public void setFavored(boolean favored) {
        this.favored = favored;
    }

    public List<GameTagBean> getTagList() {
        return tag_list;
    }

    public String getShareUrl() {
        return share_url;
    }

    public String getIntro() {
        return intro;
    }

    public String getDevelopers() {
        return developers;
    }

    public int getDownloadCount() {
        return download_count;
    }

    public String getPackageName() {
        return package_name;
    }

    public List<DownLoadInfoBean> getDownLoadInfoList() {
        return download_info_list;
    }

    public int getReviewCount() {
        return review_count;
    }

    /**
     * Overwrites the count held here; nothing keeps it in step with the hot review list.
     */
    public void setReviewCount(int review_count) {
        this.review_count = review_count;
    }

    public ReviewBean getMyReview() {
        return my_review;
    }

    /**
     * Replaces the caller's review in place; passing null clears it.
     */
    public void setMyReview(ReviewBean my_review) {
        this.my_review = my_review;
    }

    public List<ReviewBean> getHotReviewList() {
        return hot_review_list;
    }

    public VideoInfoBean getVideoInfo() {
        return video_info;
    }

    public FileBean getFileBean() {
        return file_bean;
    }

    public String getStarPercent() {
        return star_percent;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * compareTo reads this value, so setting it can change where the game belongs in a sorted
     * list; re-sort after setting it.
     */
    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public boolean isFavored() {
        return favored;
    }

    /**
     * another must not be null, since its packageInfo is read without a check.
     */
    @Override
    public int compareTo(GameBean another) {
        // A game with no PackageInfo counts as -1, below any real install time, so it sorts after
        // installed ones.
        long mine = packageInfo == null ? -1 : packageInfo.lastUpdateTime;
        long its = another.packageInfo == null ? -1 : another.packageInfo.lastUpdateTime;
        // A larger time gives -1, putting newer first: 2000 against 1000 gives -1, 1000 against
        // 2000 gives 1, and two games without a package (-1 and -1) give 0, so a stable sort keeps
        // their list order.
        return mine == its ? 0 : (mine > its ? -1 : 1);
    }
}
