/*
 * Checks SemVer.isMoreRecentOrSame, which returns true when the first version is at least as
 * recent as the second.
 */
package com.dralevia.engine.ping;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.ping.VersionCompatibility.SemVer;

import org.junit.Test;

public class VersionCompatibilityTest {

    @Test
    public void versionsCompareByNumberNotByText() {
        assertTrue(SemVer.isMoreRecentOrSame(new SemVer("1.17.72"), new SemVer("1.17.72")));
        // 100 > 72 as numbers, though "100" sorts before "72" as text.
        assertTrue(SemVer.isMoreRecentOrSame(new SemVer("1.17.100"), new SemVer("1.17.72")));
        // 9 < 17 numerically, so 1.9.0 is older even though "9" sorts after "1" as text.
        assertFalse(SemVer.isMoreRecentOrSame(new SemVer("1.9.0"), new SemVer("1.17.0")));
        // A two-part version compares against a three-part one; major 2 > 1 decides it.
        assertTrue(SemVer.isMoreRecentOrSame(new SemVer("2.0"), new SemVer("1.99.99")));
        // A "-beta" suffix does not make a version older than the same release without it.
        assertTrue(SemVer.isMoreRecentOrSame(new SemVer("1.17.72-beta"), new SemVer("1.17.72")));
    }
}
