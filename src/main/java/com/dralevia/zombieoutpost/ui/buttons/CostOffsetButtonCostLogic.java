/*
 * Stateless helpers that turn a Cost into the state, icon, text and refresh decisions used by cost
 * buttons. resolveState picks one CostState, which resolveStateIcon and resolveStateCountText then
 * map to a drawable and a label. IAP prices are read from the game's SKU map through resolveSku,
 * which logs and returns null when a SKU is missing. Diamond purchasing of IAP items is decided by
 * DiamondBilling and changes the icon, price text, rejection currency and which currency updates
 * trigger a refresh.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.Sku;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CostOffsetButtonCostLogic {
    private static final Logger log = LoggerFactory.getLogger(CostOffsetButtonCostLogic.class);

    private CostOffsetButtonCostLogic() {
    }

    /**
     * Checks run in priority order: cooldown beats everything, IAP beats free, free beats RW. So
     * an IAP cost flagged free still resolves to IAP, and a free RW cost resolves to FREE. A null
     * cost yields null.
     */
    public static CostState resolveState(Cost<ICurrency> cost) {
        if (cost == null) {
            return null;
        }

        if (cost.isInCooldown()) {
            return CostState.COOLDOWN;
        }

        if (cost.getCurrency() == Currency.IAP) {
            return CostState.IAP;
        }

        if (cost.isFree()) {
            return CostState.FREE;
        }

        if (cost.getCurrency() == Currency.RW) {
            return CostState.RW;
        }

        return CostState.CURRENCY;
    }

    public static boolean canAfford(Cost<ICurrency> cost) {
        if (cost == null) {
            return false;
        }

        return API.get(SaveData.class).canAfford(cost);
    }

    /**
     * Returns the currency to report when a click is rejected, or null when nothing should be
     * reported: no cost, cooldown, free, ad-based RW, or IAP that cannot be paid with diamonds.
     */
    public static ICurrency resolveRejectedClickCurrency(Cost<ICurrency> cost) {
        if (cost == null || cost.isInCooldown() || cost.isFree()) {
            return null;
        }

        if (cost.getCurrency() == Currency.IAP) {
            return shouldUseDiamondForIap(cost) ? CustomCurrency.DIAMOND : null;
        }

        if (cost.getCurrency() == Currency.RW && !cost.isTicketOnlyRW()) {
            return null;
        }

        return cost.getCurrency();
    }

    public static boolean shouldUseDiamondForIap(Cost<ICurrency> cost) {
        return cost != null
                && cost.getCurrency() == Currency.IAP
                && DiamondBilling.canPurchaseWithDiamonds(cost);
    }

    public static boolean shouldRefreshForTicketsUpdate(Cost<ICurrency> cost) {
        return cost != null && cost.getCurrency() == Currency.RW;
    }

    public static boolean shouldRefreshForBillingSkuDetails(Cost<ICurrency> cost) {
        return cost != null && cost.getCurrency() == Currency.IAP;
    }

    /**
     * IAP costs also refresh on diamond updates, because a diamond balance change can change
     * whether a diamond purchase is possible.
     */
    public static boolean shouldRefreshForCurrencyUpdate(Cost<ICurrency> cost, ICurrency currency) {
        if (cost == null || currency == null) {
            return false;
        }

        return cost.getCurrency() == currency || isDiamondCurrencyUpdateForIap(cost, currency);
    }

    /**
     * COOLDOWN and RW return the caller's drawables. IAP without diamonds and FREE return null,
     * meaning no icon.
     */
    public static Drawable resolveStateIcon(Cost<ICurrency> cost, CostState state,
                                             Drawable rwAdsIcon, Drawable cooldownIcon) {
        if (cost == null || state == null) {
            return null;
        }

        switch (state) {
            case COOLDOWN:
                return cooldownIcon;
            case IAP:
                return shouldUseDiamondForIap(cost) ? CustomCurrency.DIAMOND.getDrawable() : null;
            case RW:
                if (cost.isTicketOnlyRW()) {
                    return Currency.RW.getDrawable();
                }
                // Any held ad ticket means the ticket drawable is shown instead of the ads icon.
                if (API.get(ASaveData.class).get().adTickets > 0) {
                    return Currency.RW.getDrawable();
                }
                return rwAdsIcon;
            case CURRENCY:
                return cost.getCurrency().getDrawable();
            default:
                return null;
        }
    }

    public static String resolveStateCountText(Cost<ICurrency> cost, CostState state,
                                                CostOffsetButton.ICurrencyCountFormatter currencyCountFormatter,
                                                boolean searchAdsLimitEnabled) {
        if (cost == null || state == null) {
            return null;
        }

        switch (state) {
            case COOLDOWN:
                // The remaining cooldown is truncated to whole seconds before formatting.
                return MiscUtils.formatSeconds((int) cost.getSecondsUntilCooldownFinish()).toString();
            case IAP:
                return resolveIapPriceText(cost, shouldUseDiamondForIap(cost));
            case RW:
                return resolveRwText(cost, currencyCountFormatter, searchAdsLimitEnabled);
            case CURRENCY:
                return formatCostCount(cost, currencyCountFormatter);
            case FREE:
                return I18NKeys.FREE.getKey();
            default:
                return null;
        }
    }

    /**
     * Returns the diamond amount DiamondBilling shows for the SKU, or the SKU price prefixed with
     * "$"; it is null when the cost is not IAP or the SKU cannot be resolved.
     */
    public static String resolveIapPriceText(Cost<ICurrency> cost, boolean useDiamondTemplate) {
        Sku sku = resolveSku(cost);
        if (sku == null) {
            return null;
        }

        if (useDiamondTemplate) {
            return String.valueOf(DiamondBilling.getDisplayedDiamondsForSku(sku.getName()));
        }

        return MiscUtils.append("$", sku.getPrice()).toString();
    }

    /**
     * Returns -1 when there is no SKU, which resolveIapDiscountText treats as "no discount text".
     */
    public static float resolveIapBasePrice(Cost<ICurrency> cost) {
        Sku sku = resolveSku(cost);
        return sku == null ? -1f : sku.getPrice();
    }

    public static String resolveIapDiscountText(float basePrice, float discountPercentage) {
        if (basePrice < 0f || discountPercentage <= 0f) {
            return null;
        }

        // The base price is scaled up by the percentage, rounded to a whole number and dropped by
        // one cent. For example, a base of 4.99 at 50 gives 7.485, which rounds to 7, giving
        // "$6.99". The result is clamped at zero.
        float discountedPrice = Math.round(basePrice * (1 + discountPercentage / 100f)) - 0.01f;
        return MiscUtils.append("$", Math.max(0f, discountedPrice)).toString();
    }

    /**
     * Ticket-only RW shows the count. Ad-based RW shows remaining/limit when the limit display is
     * on, otherwise the claim key.
     */
    private static String resolveRwText(Cost<ICurrency> cost, CostOffsetButton.ICurrencyCountFormatter currencyCountFormatter, boolean searchAdsLimitEnabled) {
        if (cost.isTicketOnlyRW()) {
            return formatCostCount(cost, currencyCountFormatter);
        }

        if (searchAdsLimitEnabled) {
            int adTicketsLimit = cost.getLimit();
            // For example, limit 5 with 2 used gives "(3/5)".
            return MiscUtils.append("(", adTicketsLimit - cost.getUsed(), "/", adTicketsLimit, ")").toString();
        }

        return I18NKeys.CLAIM_CAMEL.getKey();
    }

    /**
     * The formatter may decorate the count; when it is absent or returns null, the plain friendly
     * string is used.
     */
    private static String formatCostCount(Cost<ICurrency> cost, CostOffsetButton.ICurrencyCountFormatter currencyCountFormatter) {
        CharSequence friendlyCount = cost.getCount().getFriendlyString();
        if (currencyCountFormatter == null) {
            return friendlyCount.toString();
        }

        CharSequence formattedCount = currencyCountFormatter.formatCurrencyText(friendlyCount);
        return formattedCount == null ? friendlyCount.toString() : formattedCount.toString();
    }

    private static boolean isDiamondCurrencyUpdateForIap(Cost<ICurrency> cost, ICurrency currency) {
        return cost != null
                && currency != null
                && cost.getCurrency() == Currency.IAP
                && currency.equals(CustomCurrency.DIAMOND);
    }

    /**
     * Logs an error, rather than failing, for a blank SKU name or one missing from the game data,
     * and returns null in both cases.
     */
    private static Sku resolveSku(Cost<ICurrency> cost) {
        if (cost == null || cost.getCurrency() != Currency.IAP) {
            return null;
        }

        String skuLabel = cost.getSku();
        if (skuLabel == null || skuLabel.isEmpty()) {
            log.error("IAP cost has no sku");
            return null;
        }

        Sku sku = GameData.get().getSkuMap().get(skuLabel);
        if (sku == null) {
            log.error("Sku not found with name {}", skuLabel);
            return null;
        }

        return sku;
    }
}
