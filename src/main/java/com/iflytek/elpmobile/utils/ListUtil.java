/*
 * Treats a null list and a list of size zero alike as empty.
 */
package com.iflytek.elpmobile.utils;

import java.util.List;

public class ListUtil {

    public static <V> boolean isEmptyList(List<V> sourceList) {
        if (sourceList == null || sourceList.size() == 0) {
            return true;
        }
        return false;
    }
}
