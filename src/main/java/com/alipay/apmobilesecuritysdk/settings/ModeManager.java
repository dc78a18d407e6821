/*
 * Keeps one shared integer mode in a singleton and turns it into an identifier string, preferring
 * a non-empty identifier from IdentifierStore over the string chosen by mode.
 */
package com.alipay.apmobilesecuritysdk.settings;

import com.alipay.sdk.m.d0.IdentifierStore;

import obfuse.NPStringFog;

public final class ModeManager {

    public static ModeManager INSTANCE = new ModeManager();
    /**
     * Starts at 0, which matches none of cases 1 to 4, so buildIdentifier takes its final default
     * branch.
     */
    public int mode = 0;

    public static ModeManager getInstance() {
        return INSTANCE;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    public final String buildIdentifier() {
        String identifier = IdentifierStore.getStoredIdentifier();
        // A non-empty stored identifier takes precedence over the mode-based one
        if (com.alipay.sdk.m.z.StringUtils.isNotEmpty(identifier)) {
            return identifier;
        }
        String prefix = NPStringFog.decode("");
        // Modes 1, 3 and 4 return concat(prefix, ...); mode 2 and every other value return a
        // separately decoded string.
        return mode != 1
                ? (mode != 2
                ? (mode != 3
                ? (mode != 4
                ? NPStringFog.decode("") : concat(prefix, "")) : concat(prefix, "")) : NPStringFog.decode(""))
                : concat(prefix, "");
    }
}
