/*
 * Checks that the ModeManager singleton keeps the mode it is given, and that buildIdentifier
 * returns IdentifierStore's stored identifier when it is non-empty. For null and for "" it must
 * return the same mode-based identifier. It also checks StringUtils.isNotEmpty on null, empty and
 * one-character input.
 */
package com.alipay.apmobilesecuritysdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.m.d0.IdentifierStore;
import com.alipay.sdk.m.z.StringUtils;

import org.junit.After;
import org.junit.Test;

public class ModeManagerTest {

    /**
     * JUnit builds a new instance for each test, so these fields capture the shared static state
     * before every test, and restore() puts that state back afterwards.
     */
    private final String storedBefore = IdentifierStore.storedIdentifier;
    private final int modeBefore = ModeManager.getInstance().getMode();

    @After
    public void restore() {
        IdentifierStore.storedIdentifier = storedBefore;
        ModeManager.getInstance().setMode(modeBefore);
    }

    @Test
    public void storedIdentifierWinsOverTheMode() {
        ModeManager manager = ModeManager.getInstance();
        assertSame(manager, ModeManager.getInstance());
        manager.setMode(2);
        assertEquals(2, ModeManager.getInstance().getMode());

        IdentifierStore.storedIdentifier = null;
        String byMode = manager.buildIdentifier();
        IdentifierStore.storedIdentifier = "";
        assertEquals(byMode, manager.buildIdentifier());

        IdentifierStore.storedIdentifier = "stored-id";
        assertEquals("stored-id", manager.buildIdentifier());
        assertNotEquals("stored-id", byMode);
    }

    @Test
    public void onlyANonEmptyStringCounts() {
        assertFalse(StringUtils.isNotEmpty(null));
        assertFalse(StringUtils.isNotEmpty(""));
        assertTrue(StringUtils.isNotEmpty("x"));
    }
}
