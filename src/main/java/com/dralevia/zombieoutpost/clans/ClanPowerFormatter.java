/*
 * Turns a power value sent by the backend as a string into display text. It uses a pooled
 * BigNumber: floor drops the fraction, getFriendlyString formats it, and the number is freed
 * before returning.
 */
package com.dralevia.zombieoutpost.clans;

import com.dralevia.engine.bignumber.BigNumber;

public final class ClanPowerFormatter {

    private ClanPowerFormatter () {
    }

    public static String formatBackendPower (String rawPowerString) {
        // A null or empty string is parsed as "0", so it displays as zero.
        BigNumber bigNumber = BigNumber.pool().set(rawPowerString == null || rawPowerString.isEmpty() ? "0" : rawPowerString);
        bigNumber.floor();
        // The text is copied with toString before free returns the number to the pool.
        String formattedPower = bigNumber.getFriendlyString().toString();
        bigNumber.free();
        return formattedPower;
    }
}
