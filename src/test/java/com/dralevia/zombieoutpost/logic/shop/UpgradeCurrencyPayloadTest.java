package com.dralevia.zombieoutpost.logic.shop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rounding that the rush currency shop applies to its adjusted counts.
 */
public class UpgradeCurrencyPayloadTest {

    @Test
    public void twoDigitCountIsNotRoundedToZero() {
        assertEquals(22, UpgradeCurrencyPayload.smartRound(22));
    }
}
