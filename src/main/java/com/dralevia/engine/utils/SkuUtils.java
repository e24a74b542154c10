package com.dralevia.engine.utils;

/**
 * In game product ID utility
 */
public final class SkuUtils {
    private static final String SKU_PREFIX = "comrockbitezombieoutpost";

    private SkuUtils() {
        // Just don't instantiate
    }

    /**
     * Get In-game store ID
     *
     * @param sku App Store ProductId
     * @return In-game store ID.
     */
    public static String getSkuGroup(String sku) {
        // A null or empty sku returns "".
        if (sku == null || sku.isEmpty()) {
            return "";
        }

        // Dots are removed before the prefix test, so the prefix is matched against the dotless
        // form.
        String skuWithoutDot = sku.replace(".", "");
        String noNumberSku = MiscUtils.removeEndingNumber(skuWithoutDot);
        if (noNumberSku.startsWith(SKU_PREFIX)) {
            return noNumberSku.substring(SKU_PREFIX.length());
        }

        // SKUs without the prefix come back without dots and the ending number, but are otherwise
        // unchanged.
        return noNumberSku;
    }
}
