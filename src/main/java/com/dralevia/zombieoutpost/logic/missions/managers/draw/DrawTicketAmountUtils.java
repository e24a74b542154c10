/*
 * Reads ticket balances from CustomCurrencyBank as whole numbers, treating three draw-ticket
 * currencies as discrete so that tiny floating-point drift does not cost the player a ticket.
 * getAvailableTicketAmount turns the banked BigNumber into an int.
 * normalizeStoredTicketAmountIfNeeded writes the snapped whole value back to the bank when the
 * stored amount is within epsilon of it but not exact. Both borrow a pooled BigNumber and free it
 * before returning.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw;

import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.utils.MathCompatUtils;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

final class DrawTicketAmountUtils {

    /**
     * Tolerance for treating a stored balance as whole: 2.999995 counts as 3, but 2.9999 is 0.0001
     * away and floors to 2.
     */
    private static final double DISCRETE_TICKET_EPSILON = 0.00001d;

    private DrawTicketAmountUtils() {
    }

    public static int getAvailableTicketAmount(ICurrency ticketCurrency) {
        BigNumber rawAmount = BigNumber.pool(0);
        CustomCurrencyBank.getAmount(ticketCurrency, rawAmount);
        int availableAmount = resolveAvailableTicketAmount(ticketCurrency, rawAmount);
        rawAmount.free();
        return availableAmount;
    }

    public static void normalizeStoredTicketAmountIfNeeded(ICurrency ticketCurrency) {
        if (!isDiscreteDrawTicketCurrency(ticketCurrency)) {
            return;
        }

        BigNumber rawAmount = BigNumber.pool(0);
        CustomCurrencyBank.getAmount(ticketCurrency, rawAmount);
        int availableAmount = resolveAvailableTicketAmount(ticketCurrency, rawAmount);

        if (shouldNormalizeStoredAmount(rawAmount, availableAmount)) {
            // Only near-whole drift is rewritten; a balance of 2.5 resolves to 2 with a delta of
            // 0.5, so the bank is left untouched.
            CustomCurrencyBank.setAmount(ticketCurrency, BigNumber.make(availableAmount));
        }

        rawAmount.free();
    }

    // Discrete tickets snap to the nearest whole amount when within epsilon, otherwise floor.
    private static int resolveAvailableTicketAmount(ICurrency ticketCurrency, BigNumber rawAmount) {
        if (rawAmount == null) {
            return 0;
        }

        // Non-discrete currencies skip the epsilon logic and use toNativeInt directly, clamped at
        // zero.
        if (!isDiscreteDrawTicketCurrency(ticketCurrency)) {
            return Math.max(0, rawAmount.toNativeInt());
        }

        double nativeAmount = rawAmount.toNativeDouble();
        // NaN or infinite balances count as zero tickets.
        if (!MathCompatUtils.isFinite(nativeAmount)) {
            return 0;
        }

        // Rounding goes through float and is accepted only if the result lies within epsilon of
        // the double; 4.000003 gives 4 with a delta of 0.000003 and returns 4, while 4.3 fails the
        // check and floors to 4.
        int roundedAmount = Math.max(0, Math.round((float) nativeAmount));
        if (Math.abs(nativeAmount - roundedAmount) <= DISCRETE_TICKET_EPSILON) {
            return roundedAmount;
        }

        return Math.max(0, (int) Math.floor(nativeAmount));
    }

    private static boolean shouldNormalizeStoredAmount(BigNumber rawAmount, int availableAmount) {
        double nativeAmount = rawAmount.toNativeDouble();
        if (!MathCompatUtils.isFinite(nativeAmount)) {
            return false;
        }

        // A zero delta means the stored value is already exact, so no write is needed.
        double delta = Math.abs(nativeAmount - availableAmount);
        return delta > 0d && delta <= DISCRETE_TICKET_EPSILON;
    }

    /**
     * Identity comparison against three CustomCurrency constants; any other currency, null
     * included, is non-discrete.
     */
    private static boolean isDiscreteDrawTicketCurrency(ICurrency ticketCurrency) {
        return ticketCurrency == CustomCurrency.LIBRARY_TICKET
                || ticketCurrency == CustomCurrency.TACTICAL_VOUCHER
                || ticketCurrency == CustomCurrency.PET_VOUCHER;
    }
}
