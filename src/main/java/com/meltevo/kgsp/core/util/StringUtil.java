/*
 * Checks for null or empty strings, byte arrays and maps, plus a plain non-null test. Each
 * isNotEmpty is the exact negation of its isEmpty.
 */
package com.meltevo.kgsp.core.util;

import java.util.Map;

/**
 * 字符串、字节数组等参数的判空工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // No trimming is done, so a string of only spaces counts as non-empty.
        return (null == str) || (str.length() == 0);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(byte[] data) {
        return (null == data) || (data.length == 0);
    }

    public static boolean isNotEmpty(byte[] data) {
        return !isEmpty(data);
    }

    /**
     * Map(如JSONObject)为null或没有任何键值时为空
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return (null == map) || map.isEmpty();
    }

    public static boolean isNotNull(Object obj) {
        return null != obj;
    }
}
