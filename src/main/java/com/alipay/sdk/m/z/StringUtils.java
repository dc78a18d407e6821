package com.alipay.sdk.m.z;

public final class StringUtils {

    /** True for a non-empty string; false for null or "". */
    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
