/*
 * Checks ClanNameUtils: normalize trims a name and folds runs of spaces and tabs into one space,
 * giving null for a blank name, and isValid applies normalize before judging.
 */
package com.dralevia.zombieoutpost.clans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClanNameUtilsTest {

    @Test
    public void normalizesBeforeValidating() {
        assertEquals("Iron Wolves", ClanNameUtils.normalize("  Iron \t  Wolves "));
        assertNull(ClanNameUtils.normalize("   "));
        assertTrue(ClanNameUtils.isValid("  Iron   Wolves  "));
    }

    @Test
    public void rejectsBadLengthsAndCharacters() {
        assertFalse(ClanNameUtils.isValid(null));
        // 3 characters pass, while 2 and 33 fail; '<' is refused, while Cyrillic letters, '_', '-'
        // and digits are accepted.
        assertFalse(ClanNameUtils.isValid("ab"));
        assertTrue(ClanNameUtils.isValid("abc"));
        assertFalse(ClanNameUtils.isValid("a".repeat(33)));
        assertFalse(ClanNameUtils.isValid("Wolves<3"));
        assertTrue(ClanNameUtils.isValid("Ж_волки-1"));
    }
}
