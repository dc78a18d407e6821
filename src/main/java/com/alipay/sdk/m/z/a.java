package com.alipay.sdk.m.z;

public final class a {

    /** True for a non-empty string; false for null or "". */
    public static boolean b(String value) {
        return value != null && !value.isEmpty();
    }
}
