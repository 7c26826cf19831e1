// Stands in for the navigation SDK's com.baidu.navisdk.util.common.StringUtils.
package com.baidu.navisdk.util.common;

public class StringUtils {

    /** Whether s is null or has no characters. */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
