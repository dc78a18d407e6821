package com.alipay.sdk.m.d0;

/** Holds the stored identifier that ModeManager prefers over its mode-based one. */
public final class IdentifierStore {

    /** The stored identifier; null until one is stored. */
    public static String storedIdentifier;

    public static String getStoredIdentifier() {
        return storedIdentifier;
    }
}
