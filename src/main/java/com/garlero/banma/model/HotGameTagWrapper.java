package com.garlero.banma.model;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of game/hot_tags: the new games and the hot tags.
 */
public class HotGameTagWrapper implements Serializable {
    private List<GameBean> new_game_tag_list;
    private List<HotGameTag> hot_game_tag_list;

    public List<GameBean> getNewGameTagList() {
        return new_game_tag_list;
    }

    public List<HotGameTag> getHotGameTagList() {
        return hot_game_tag_list;
    }
}
