/*
 * Treats a null list the same as a list with no elements.
 */
package com.weibo.tqt.util;

import java.util.List;

/**
 * List 操作的工具类
 *
 */
public class ListUtils {

    public static boolean isEmpty(final List<?> list) {
        return list == null || list.isEmpty();
    }

}
