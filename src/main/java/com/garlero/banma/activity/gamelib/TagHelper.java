/*
 * Keeps a most-recent-first list of GameTagBean entries, stored as one JSON string in shared
 * preferences. Each read parses the whole stored string and each write serializes the whole list
 * back under the same key, so nothing is cached between calls. saveTagList moves an entry with a
 * matching id to the front, removeTagList drops it, and removeAllTagList deletes the stored value.
 */
package com.garlero.banma.activity.gamelib;

import android.content.Context;

import com.garlero.banma.base.storage.SharedPreferencesUtil;
import com.garlero.banma.model.GameTagBean;
import com.garlero.banma.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TagHelper {

    private static final int MAX_COUNT = 30;
    private static final String TAG_LIST = "ANet.DownloadManager";

    private static TagHelper instance;


    private SharedPreferencesUtil spUtil;

    private TagHelper(Context context) {
        this.spUtil = SharedPreferencesUtil.getInstance(context);
    }

    /**
     * Creates the single instance on first use. Only the context from that first call picks the
     * preferences, and later arguments are ignored.
     */
    public static TagHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TagHelper(context);
        }
        return instance;
    }



    public List<GameTagBean> getTagList() {
        List<GameTagBean> result = GsonUtil.getResult(spUtil.getStringParam(TAG_LIST), new TypeToken<List<GameTagBean>>() {
        });
        // When GsonUtil returns null, callers get an empty mutable list instead, so they can add
        // to it directly.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    public void saveTagList(GameTagBean gameTagBean) {
        // 先获取到当前的list
        List<GameTagBean> datas = getTagList();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // 若当前列表已经存在该数据,就移除掉旧的数据,将新的数据添加到头部
        for (GameTagBean data : datas) {
            // Entries match by id, not by object equality. The break right after remove is needed,
            // because continuing the for-each loop after a removal would throw
            // ConcurrentModificationException.
            if (data.getId() == gameTagBean.getId()) {
                datas.remove(data);
                break;
            }
        }
        // Example: with stored ids [3, 7, 5], saving id 5 gives [5, 3, 7], and saving id 9 gives
        // [9, 3, 7, 5].
        datas.add(0, gameTagBean);
        // 把list转换成String
        String jsonString = GsonUtil.toJson(datas,  new TypeToken<List<GameTagBean>>() {
        });
        // 放到SharedPreferences里面
        spUtil.saveStringParam(TAG_LIST, jsonString);
    }

    public void removeTagList(GameTagBean gameTagBean) {
        // 先获取到当前的list
        List<GameTagBean> datas = getTagList();
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // 若当前列表已经存在该数据,就移除掉
        for (GameTagBean data : datas) {
            // Only the first entry with a matching id is removed. If none matches, the list is
            // written back unchanged.
            if (data.getId() == gameTagBean.getId()) {
                datas.remove(data);
                break;
            }
        }
        // 把list转换成String
        String jsonString = GsonUtil.toJson(datas, new TypeToken<List<GameTagBean>>() {
        });
        // 放到SharedPreferences里面
        spUtil.saveStringParam(TAG_LIST, jsonString);
    }

    /**
     * This deletes the key outright instead of saving an empty list.
     */
    public void removeAllTagList() {
        spUtil.deleteParam(TAG_LIST);
    }

}
