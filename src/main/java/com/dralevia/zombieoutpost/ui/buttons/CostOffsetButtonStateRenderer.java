/*
 * Stateless static helpers that map a CostState onto a CostOffsetButton's layout, currency icon
 * and count and discount labels. applyState picks the layout per state, sets the icon for every
 * state except FREE, and then calls reevaluateText, which the controller also calls on its own
 * during cooldown. Count text comes from a per-state override on the button when one exists, and
 * otherwise from CostOffsetButtonCostLogic. IAP text follows its own path, showing a looping dots
 * placeholder while no price is available and also filling the discount label.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;

/**
 * Resolves cost state transitions and widget layout/text updates for {@link CostOffsetButton}.
 * <p>
 * This renderer decides which {@link CostOffsetButton.LayoutType} to apply, which icon drawable to use, and how to
 * format IAP price/discount labels. It does not own listener registration or cost ownership.
 */
public final class CostOffsetButtonStateRenderer {

    private CostOffsetButtonStateRenderer() {
    }

    public static void applyState(CostOffsetButton button, CostState newState) {
        // Null arguments make the call a no-op, with no layout or text change.
        if (button == null || newState == null) {
            return;
        }

        switch (newState) {
            // FREE forces the text-only layout and leaves the current icon drawable untouched.
            case FREE -> CostOffsetButton.LayoutType.TEXT_ONLY.apply(button);
            case CURRENCY -> {
                // CURRENCY and RW use the layout type configured on the button rather than a fixed
                // one.
                button.layoutType.apply(button);
                button.currencyImage.setDrawable(resolveStateIcon(button, newState));
            }
            case RW -> {
                button.layoutType.apply(button);
                button.currencyImage.setDrawable(resolveStateIcon(button, newState));
            }
            case COOLDOWN -> {
                CostOffsetButton.LayoutType.ICON_WITH_TEXT.apply(button);
                // Cooldown always disables the button, and only a later enable, such as the one in
                // the controller's refreshState, turns it back on.
                button.disable();
                button.currencyImage.setDrawable(resolveStateIcon(button, newState));
            }
            case IAP -> {
                applyIapLayout(button);
                button.currencyImage.setDrawable(resolveStateIcon(button, newState));
            }
            default -> {
            }
        }

        // Text is reevaluated for every state, including ones that match no case above.
        reevaluateText(button, newState);
    }

    public static void reevaluateText(CostOffsetButton button, CostState currentState) {
        if (button == null || currentState == null) {
            return;
        }

        // IAP is handled separately because its price can be unavailable and its text also drives
        // the discount label.
        if (currentState == CostState.IAP) {
            reevaluateIapText(button, currentState);
            return;
        }

        // An override replaces the computed text for non-IAP states; for IAP the override is a
        // pattern filled with the price instead.
        if (button.hasStateCountTextOverride(currentState)) {
            String countLabelText = button.getStateCountTextOverride(currentState);
            button.countLabel.setText(countLabelText);
            return;
        }

        String resolvedText = CostOffsetButtonCostLogic.resolveStateCountText(
                button.getCost(),
                currentState,
                button.getCurrencyCountFormatter(),
                button.isShowRwLimitLabelInternal()
        );
        // A null result leaves the label's previous text in place.
        if (resolvedText != null) {
            button.countLabel.setText(resolvedText);
        }
    }

    private static void applyIapLayout(CostOffsetButton button) {
        boolean useDiamond = CostOffsetButtonCostLogic.shouldUseDiamondForIap(button.getCost());
        // The layout comes from two flags. For example, a 20 percent discount with a diamond gives
        // DISCOUNT_TEXT_ABOVE_TEXT_ICON, while 0 percent without a diamond gives TEXT_ONLY.
        if (button.getIapDiscountPercentInternal() > 0) {
            if (useDiamond) {
                CostOffsetButton.LayoutType.DISCOUNT_TEXT_ABOVE_TEXT_ICON.apply(button);
            } else {
                CostOffsetButton.LayoutType.DISCOUNT_TEXT_ABOVE_TEXT.apply(button);
            }
        } else if (useDiamond) {
            CostOffsetButton.LayoutType.ICON_WITH_TEXT.apply(button);
        } else {
            CostOffsetButton.LayoutType.TEXT_ONLY.apply(button);
        }
    }

    private static void reevaluateIapText(CostOffsetButton button, CostState currentState) {
        Cost<ICurrency> cost = button.getCost();
        boolean useDiamond = CostOffsetButtonCostLogic.shouldUseDiamondForIap(cost);
        String priceText = CostOffsetButtonCostLogic.resolveIapPriceText(cost, useDiamond);
        // A null price is treated as unavailable, so the dots animation runs and the discount
        // label is left unchanged.
        if (priceText == null) {
            startUnavailablePriceAnimation(button);
            return;
        }

        // Stops any running dots animation so it cannot overwrite the real price on its next step.
        button.countLabel.clearActions();
        if (button.hasStateCountTextOverride(currentState)) {
            String formatText = button.getStateCountTextOverride(currentState);
            button.countLabel.setText(formatText);
            try {
                // The price is formatted into the override text; if that throws, the unformatted
                // override text stays shown.
                button.countLabel.format(priceText);
            } catch (Exception ignored) {
                // Keep the override text if formatting fails.
            }
        } else {
            button.countLabel.setText(priceText);
        }

        // Discount text is built from the base price and the button's discount percent; a null
        // result keeps the old discount text.
        String discountText = CostOffsetButtonCostLogic.resolveIapDiscountText(
                CostOffsetButtonCostLogic.resolveIapBasePrice(cost), button.getIapDiscountPercentInternal());
        if (discountText != null) {
            button.discountLabel.setText(discountText);
        }
    }

    private static void startUnavailablePriceAnimation(CostOffsetButton button) {
        // Clearing first keeps repeated calls from stacking several loops on the same label.
        button.countLabel.clearActions();
        // The loop shows ".", "..", "..." with a 0.35 second delay before each, so one full cycle
        // takes 1.05 seconds and repeats until actions are cleared.
        button.countLabel.addAction(
                Actions.forever(
                        Actions.sequence(
                                Actions.delay(0.35f),
                                Actions.run(() -> button.countLabel.setText(".")),
                                Actions.delay(0.35f),
                                Actions.run(() -> button.countLabel.setText("..")),
                                Actions.delay(0.35f),
                                Actions.run(() -> button.countLabel.setText("..."))
                        )
                )
        );
    }

    private static Drawable resolveStateIcon(CostOffsetButton button, CostState newState) {
        // The button's ad-watch and timer drawables are passed in so the cost logic can choose
        // among them by state and cost.
        return CostOffsetButtonCostLogic.resolveStateIcon(
                button.getCost(),
                newState,
                button.getAdWatchDrawableInternal(),
                button.getTimerDrawableInternal()
        );
    }
}
