/*
 * Process-wide singleton that holds the state of local courseware items in memory, keyed by path.
 * Each state is stored as its ItemState code and turned back into an ItemState on read. A path
 * with no entry reads as INIT, so removing an entry returns the item to INIT.
 */
package com.iflytek.real.app.localview;

import java.util.HashMap;

/**
 * 课件的Item状态管理
 */
public class CoursewareItemStatusManager {

    /**
     * 用于保存Item本地课件所对应的key
     */
    private static final String KEY_PREFIX_LOCAL = "LOCAL_";

    private HashMap<String, Integer> sharingStatusCache = new HashMap<>();

    private static CoursewareItemStatusManager sInstance;

    private CoursewareItemStatusManager() {

    }

    /**
     * 获取key值
     *
     * @param type 1本地
     */
    private String generateKey(int type, String id) {
        // Type 1 yields "LOCAL_" plus the id, so "/a.pptx" becomes "LOCAL_/a.pptx"; any other type
        // yields an empty key.
        StringBuilder sb = new StringBuilder();
        switch (type) {
            case 1:
                sb.append(KEY_PREFIX_LOCAL).append(id);
                break;
            default:
                break;
        }

        return sb.toString();
    }

    /**
     * The instance is created on the first call. The second check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static CoursewareItemStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (CoursewareItemStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new CoursewareItemStatusManager();
                }
            }
        }
        return sInstance;
    }

    public void addLocalItemStatus(String path, ItemState itemState) {
        sharingStatusCache.put(generateKey(1, path), itemState.getCode());
    }

    public ItemState getLocalItemStatus(String path) {
        return sharingStatusCache.containsKey(generateKey(1, path)) ?
                ItemState.parseByCode(sharingStatusCache.get(generateKey(1, path)))
                : ItemState.INIT;
    }

    //删除键值 对
    public void removeLocalItemCache(String path) {
        if (sharingStatusCache.containsKey(generateKey(1, path))) {
            sharingStatusCache.remove(generateKey(1, path));
        }
    }
}
