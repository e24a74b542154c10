/*
 * Prices a ticket-draw request as an immutable snapshot: tickets held, tickets to spend, and the
 * HC that covers the shortfall at the configured ticket-to-HC rate. resolve reads the ticket
 * balance once and picks one of three modes. The query methods compare those fixed amounts; only
 * the HC check reads a live balance. The create methods turn the snapshot into the Cost objects
 * that DrawTicketPurchaseFlow passes to SaveData transactions.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;

public final class DrawTicketTopUpPrice {

    /**
     * Global encounter index built from the arguments 0, 2, 0; isDeceptiveTicketViewEnabled
     * returns true once the current index reaches it.
     */
    public static final int DECEPTIVE_TICKET_VIEW_UNLOCK_GLOBAL_ENCOUNTER_INDEX = LiveFightSystem.toGlobalEncounterIndex(0, 2, 0);

    /**
     * TICKET_ONLY means the balance covers the request, HYBRID spends some tickets plus HC, and
     * HC_ONLY holds no tickets and pays everything in HC.
     */
    public enum Mode {
        TICKET_ONLY,
        HYBRID,
        HC_ONLY
    }

    private final Cost<ICurrency> requestedTicketCost;
    private final ICurrency ticketCurrency;
    private final Mode mode;
    private final int requestedTicketAmount;
    private final int availableTicketAmount;
    private final int ticketSpendAmount;
    private final int missingTicketAmount;
    private final int hcAmount;

    private DrawTicketTopUpPrice(Cost<ICurrency> requestedTicketCost,
                                 ICurrency ticketCurrency,
                                 Mode mode,
                                 int requestedTicketAmount,
                                 int availableTicketAmount,
                                 int ticketSpendAmount,
                                 int missingTicketAmount,
                                 int hcAmount) {
        this.requestedTicketCost = requestedTicketCost;
        this.ticketCurrency = ticketCurrency;
        this.mode = mode;
        this.requestedTicketAmount = requestedTicketAmount;
        this.availableTicketAmount = availableTicketAmount;
        this.ticketSpendAmount = ticketSpendAmount;
        this.missingTicketAmount = missingTicketAmount;
        this.hcAmount = hcAmount;
    }

    public static DrawTicketTopUpPrice resolve(Cost<ICurrency> requestedTicketCost) {
        if (requestedTicketCost == null) {
            return null;
        }

        ICurrency ticketCurrency = requestedTicketCost.getCurrency();
        // Both amounts are clamped at zero, so neither can produce a negative spend or HC amount.
        int requestedTicketAmount = Math.max(0, requestedTicketCost.getCount().toNativeInt());
        int availableTicketAmount = Math.max(0, DrawTicketAmountUtils.getAvailableTicketAmount(ticketCurrency));

        // A request of zero always lands here, as does any balance at least equal to the request;
        // no HC is involved.
        if (availableTicketAmount >= requestedTicketAmount) {
            return new DrawTicketTopUpPrice(
                    requestedTicketCost,
                    ticketCurrency,
                    Mode.TICKET_ONLY,
                    requestedTicketAmount,
                    availableTicketAmount,
                    requestedTicketAmount,
                    0,
                    0
            );
        }

        // Here available is below requested, so the spend is the whole balance; requesting 10 with
        // 3 held at a rate of 50 gives spend 3, missing 7, HC 350 and mode HYBRID.
        int ticketSpendAmount = Math.min(availableTicketAmount, requestedTicketAmount);
        int missingTicketAmount = Math.max(0, requestedTicketAmount - ticketSpendAmount);
        int drawTicketToHcRate = GameData.get().getMiscConfigs().getDrawTicketToHcRate();
        // A rate of zero makes hcAmount 0, so requiresHcTopUp is false and canAfford rejects the
        // request.
        int hcAmount = missingTicketAmount * drawTicketToHcRate;

        Mode mode = ticketSpendAmount > 0 ? Mode.HYBRID : Mode.HC_ONLY;
        return new DrawTicketTopUpPrice(
                requestedTicketCost,
                ticketCurrency,
                mode,
                requestedTicketAmount,
                availableTicketAmount,
                ticketSpendAmount,
                missingTicketAmount,
                hcAmount
        );
    }

    /**
     * True when tickets suffice; otherwise true only when a positive HC amount exists and the
     * player's HC balance covers it.
     */
    public boolean canAfford() {
        if (hasEnoughTickets()) {
            return true;
        }

        if (!requiresHcTopUp()) {
            return false;
        }

        return canSubstituteMissingTicketsWithHc();
    }

    public boolean requiresHcTopUp() {
        return hcAmount > 0;
    }

    public boolean hasEnoughTickets() {
        return availableTicketAmount >= requestedTicketAmount;
    }

    public boolean canSubstituteMissingTicketsWithHc() {
        if (!requiresHcTopUp()) {
            return false;
        }

        // Reads the live HC balance from save data on each call, unlike the ticket amounts fixed
        // at resolve time.
        return API.get(SaveData.class).get().getHc() >= hcAmount;
    }

    /**
     * Equal to !canAfford(), since canSubstituteMissingTicketsWithHc already returns false when no
     * HC is needed.
     */
    public boolean isOverallUnaffordable() {
        return !hasEnoughTickets() && !canSubstituteMissingTicketsWithHc();
    }

    public boolean isHybrid() {
        return mode == Mode.HYBRID;
    }

    public static boolean isDeceptiveTicketViewEnabled() {
        return LiveFightSystem.getGlobalEncounterIndex() >= DECEPTIVE_TICKET_VIEW_UNLOCK_GLOBAL_ENCOUNTER_INDEX;
    }

    public Cost<ICurrency> getRequestedTicketCost() {
        return requestedTicketCost;
    }

    public ICurrency getTicketCurrency() {
        return ticketCurrency;
    }

    public Mode getMode() {
        return mode;
    }

    public int getRequestedTicketAmount() {
        return requestedTicketAmount;
    }

    public int getAvailableTicketAmount() {
        return availableTicketAmount;
    }

    public int getTicketSpendAmount() {
        return ticketSpendAmount;
    }

    public int getMissingTicketAmount() {
        return missingTicketAmount;
    }

    public int getHcAmount() {
        return hcAmount;
    }

    /**
     * A full request returns the original cost object; otherwise a copy with the partial count and
     * the original SKU fields, such as a count of 3 for a request of 10.
     */
    public Cost<ICurrency> createTicketSpendCost() {
        if (ticketSpendAmount >= requestedTicketAmount) {
            return requestedTicketCost;
        }

        return DrawCostUtils.copyCostWithCount(requestedTicketCost, ticketSpendAmount);
    }

    /**
     * Copies only the request's SKU, when present, onto the new HC cost.
     */
    public Cost<ICurrency> createHcCost() {
        Cost<ICurrency> hcCost = Cost.make(Currency.HC, hcAmount);
        if (requestedTicketCost == null) {
            return hcCost;
        }

        String sku = requestedTicketCost.getSku();
        if (sku != null) {
            hcCost.setSku(sku);
        }

        return hcCost;
    }
}
