/*
 * Checks OfferTriggerCooldownReader on one parsed XML element. A cooldownGlobal or cooldownSession
 * attribute becomes a cooldown in milliseconds with a per-session flag. Anything malformed, zero,
 * doubled or missing yields null.
 */
package com.dralevia.engine.offers.campaigns.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlReader;

import org.junit.Test;

public class OfferTriggerCooldownReaderTest {

    /**
     * One minute in milliseconds, the unit every expected value is built from.
     */
    private static final long MINUTE = 60L * 1000L;

    private final XmlReader reader = new XmlReader();

    private OfferTriggerCooldownData read(String xml) {
        return OfferTriggerCooldownReader.readCooldown(reader.parse(xml), "t");
    }

    @Test
    public void readsGlobalAndSessionCooldowns() {
        OfferTriggerCooldownData global = read("<t cooldownGlobal=\"1d 2h 30m\"/>");
        // The space-separated parts are summed: 1d 2h 30m = 1440 + 120 + 30 = 1590 minutes.
        assertEquals((24 * 60 + 2 * 60 + 30) * MINUTE, global.getCooldownMillis());
        assertFalse(global.isPerSession());

        // The unit letter is matched regardless of case: "45M" reads as 45 minutes.
        OfferTriggerCooldownData session = read("<t cooldownSession=\"45M\"/>");
        assertEquals(45 * MINUTE, session.getCooldownMillis());
        assertTrue(session.isPerSession());
    }

    @Test
    public void rejectsBothScopesAndMalformedValues() {
        // null for both attributes at once, a number with no unit, a comma separator, a zero total
        // and no attribute at all.
        assertNull(read("<t cooldownGlobal=\"1h\" cooldownSession=\"1h\"/>"));
        assertNull(read("<t cooldownGlobal=\"2h30\"/>"));
        assertNull(read("<t cooldownGlobal=\"1h, 30m\"/>"));
        assertNull(read("<t cooldownGlobal=\"0m\"/>"));
        assertNull(read("<t/>"));
    }
}
