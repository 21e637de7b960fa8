package com.garlero.banma.model;

import java.util.List;

/**
 * The answer of recommend/list: the banner and the grid.
 */
public class RecommendWrapper {
    private List<RecommendTopBean> recommend_top_list;
    private List<RecommendBean> game_list;

    public List<RecommendTopBean> getRecommendTopList() {
        return recommend_top_list;
    }

    public List<RecommendBean> getGameList() {
        return game_list;
    }
}
