/*
 * Decides what a click on a cost button does, based on the affordability and flags the caller
 * passes in. An affordable cost runs onPurchase, except that IAP paid with diamonds goes through a
 * confirm dialog first. An unaffordable cost fires a rejection event and then takes exactly one
 * fallback: the HC failure flow, the ad-unavailable handler for ad-based RW, or onBlockedNonHc.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.events.CostClickRejectedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.dialogs.SpendDiamondsConfirmDialog;

public final class CostOffsetButtonClickLogic {
    private CostOffsetButtonClickLogic () {
    }

    public static void handleClick(Actor originActor, Cost<ICurrency> cost, boolean canAfford,
                                   boolean hasDiamondModel, boolean confirmEnabled,
                                   Runnable onPurchase, Runnable onBlockedNonHc, Runnable onHcFailed) {
        // A missing actor, cost or purchase callback makes the click a no-op; onBlockedNonHc and
        // onHcFailed may be null.
        if (originActor == null || cost == null || onPurchase == null) {
            return;
        }

        if (canAfford) {
            // The dialog appears only when all four conditions hold; its confirm action closes the
            // dialog before running the purchase.
            if (hasDiamondModel && confirmEnabled && cost.getCurrency() == Currency.IAP
                    && CostOffsetButtonCostLogic.shouldUseDiamondForIap(cost)) {
                SpendDiamondsConfirmDialog dialog = DialogManager.get(SpendDiamondsConfirmDialog.class);
                dialog.setData(cost, () -> {
                    DialogManager.close(dialog);
                    onPurchase.run();
                });
                DialogManager.show(dialog);
                return;
            }

            onPurchase.run();
            return;
        }

        // The event is skipped for cooldown, free, ad-based RW and non-diamond IAP costs, where
        // resolveRejectedClickCurrency returns null.
        ICurrency rejectedClickCurrency = CostOffsetButtonCostLogic.resolveRejectedClickCurrency(cost);
        if (rejectedClickCurrency != null) {
            CostClickRejectedEvent.fire(rejectedClickCurrency, cost.getSku());
        }

        if (cost.getCurrency() == Currency.HC) {
            API.get(GameLogic.class).onHCTransactionFailed(cost, onHcFailed);
            return;
        }

        // Ticket-only RW costs skip this branch and fall through to onBlockedNonHc.
        if (cost.getCurrency() == Currency.RW && !cost.isTicketOnlyRW()) {
            Runnable adUnavailableClickRunnable = UIUtils.getAdUnavailableClickRunnable(originActor);
            adUnavailableClickRunnable.run();
            return;
        }

        if (onBlockedNonHc != null) {
            onBlockedNonHc.run();
        }
    }
}
