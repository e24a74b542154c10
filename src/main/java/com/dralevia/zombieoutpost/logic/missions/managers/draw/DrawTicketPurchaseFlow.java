/*
 * Drives a draw click that pays with tickets, HC, or both. handleClick prices the request through
 * DrawTicketTopUpPrice and reports a failed transaction when it is unaffordable. Otherwise it may
 * show a confirm dialog when HC is needed, then hands the purchase to the caller's
 * PurchaseStarter. performPurchasedDraw chains the transactions: the HC charge goes first, its
 * callback spends the tickets, and that callback runs onPurchasedDraw. A per-day flag in
 * PlayerData suppresses the dialog once the player opts out.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.DrawPurchaseConfirmDialog;

public final class DrawTicketPurchaseFlow {

    private DrawTicketPurchaseFlow() {
    }

    public static void handleClick(Cost<ICurrency> requestedTicketCost,
                                   String ticketTransactionTag,
                                   String hcTransactionTag,
                                   boolean confirmPurchaseOnClick,
                                   PurchaseStarter purchaseStarter,
                                   Runnable onPurchasedDraw) {
        // Without a cost or a draw callback there is nothing to do, so the click is ignored
        // silently.
        if (requestedTicketCost == null || onPurchasedDraw == null) {
            return;
        }

        DrawTicketTopUpPrice topUpPrice = DrawTicketTopUpPrice.resolve(requestedTicketCost);
        if (topUpPrice == null) {
            return;
        }

        // Unaffordable clicks stop here, before any dialog or transaction.
        if (!topUpPrice.canAfford()) {
            handleRejectedClick(topUpPrice);
            return;
        }

        // A null starter falls back to running the purchase immediately in the calling thread.
        PurchaseStarter safePurchaseStarter = purchaseStarter == null
                ? Runnable::run
                : purchaseStarter;

        // The lambda captures this click's price snapshot, so the amounts charged are those
        // resolved at click time.
        Runnable performPurchase = () -> performPurchasedDraw(
                topUpPrice,
                ticketTransactionTag,
                hcTransactionTag,
                onPurchasedDraw
        );

        // The dialog appears only when the caller asks for confirmation, HC is needed and the
        // player has not suppressed it today; ticket-only draws never prompt.
        if (!shouldShowConfirm(topUpPrice, confirmPurchaseOnClick)) {
            safePurchaseStarter.start(performPurchase);
            return;
        }

        DrawPurchaseConfirmDialog dialog = DialogManager.get(DrawPurchaseConfirmDialog.class);
        dialog.setData(
                topUpPrice.getHcAmount(),
                topUpPrice.getMissingTicketAmount(),
                dontShowAgainToday -> {
                    if (dontShowAgainToday) {
                        rememberConfirmSuppression();
                    }
                    safePurchaseStarter.start(performPurchase);
                }
        );
        DialogManager.show(dialog);
    }

    private static boolean shouldShowConfirm(DrawTicketTopUpPrice topUpPrice, boolean confirmPurchaseOnClick) {
        if (!confirmPurchaseOnClick) {
            return false;
        }

        if (topUpPrice == null || !topUpPrice.requiresHcTopUp()) {
            return false;
        }

        return !API.get(SaveData.class).get().isSkipDrawTicketPurchaseConfirmToday();
    }

    /**
     * Skips the write and the forced save when the flag is already set, so repeated opt-outs cause
     * no extra saves.
     */
    private static void rememberConfirmSuppression() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        if (playerData.isSkipDrawTicketPurchaseConfirmToday()) {
            return;
        }

        playerData.setSkipDrawTicketPurchaseConfirmToday(true);
        saveData.forceSave();
    }

        /**
         * Reports the failed transaction to GameLogic with the ticket currency, whether or not an
         * HC top-up was involved.
         */
        private static void handleRejectedClick(DrawTicketTopUpPrice topUpPrice) {
            if (topUpPrice == null) {
                return;
            }

            if (topUpPrice.requiresHcTopUp()) {
                API.get(GameLogic.class).onMissionCurrencyTransactionFailed(topUpPrice.getTicketCurrency());
                return;
            }

            API.get(GameLogic.class).onMissionCurrencyTransactionFailed(topUpPrice.getTicketCurrency());
    }

    private static void performPurchasedDraw(DrawTicketTopUpPrice topUpPrice,
                                             String ticketTransactionTag,
                                             String hcTransactionTag,
                                             Runnable onPurchasedDraw) {
        if (topUpPrice == null || onPurchasedDraw == null) {
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        // Ticket spending is wrapped so it can run either directly or as the callback of the HC
        // transaction.
        Runnable spendTicketsAndDraw = () -> {
            // In HC_ONLY mode, or for a request of zero, the spend amount is 0, so the draw runs
            // without a ticket transaction.
            if (topUpPrice.getTicketSpendAmount() <= 0) {
                onPurchasedDraw.run();
                return;
            }

            // Snaps the banked balance to the whole value the price was computed from, so 2.999998
            // becomes 3 before 3 tickets are spent.
            DrawTicketAmountUtils.normalizeStoredTicketAmountIfNeeded(topUpPrice.getTicketCurrency());

            saveData.performTransaction(
                    topUpPrice.createTicketSpendCost(),
                    ticketTransactionTag,
                    onPurchasedDraw
            );
        };

        if (!topUpPrice.requiresHcTopUp()) {
            spendTicketsAndDraw.run();
            return;
        }

        // A null or empty HC tag falls back to the ticket tag.
        String effectiveHcTag = hcTransactionTag == null || hcTransactionTag.isEmpty()
                ? ticketTransactionTag
                : hcTransactionTag;

        // HC is charged first, and spendTicketsAndDraw is passed as this transaction's callback,
        // so the tickets are spent and the draw runs only after it.
        saveData.performTransaction(
                topUpPrice.createHcCost(),
                effectiveHcTag,
                spendTicketsAndDraw
        );
    }

    /**
     * Lets the caller decide how and when the purchase runnable executes; handleClick substitutes
     * immediate execution when none is given.
     */
    @FunctionalInterface
    public interface PurchaseStarter {
        void start(Runnable purchaseRunnable);
    }
}
