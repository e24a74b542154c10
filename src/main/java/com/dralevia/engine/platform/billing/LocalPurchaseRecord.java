package com.dralevia.engine.platform.billing;

import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchasePayload;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The protected no-argument constructor leaves toSendPayload null, while matches and the processor
 * read it without checks.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class LocalPurchaseRecord {

    public enum PurchaseType {
        NATIVE,
        YOOMONEY,
        DIAMOND;



        /**
         * Case-insensitive; any other id maps to NATIVE, and a null id throws
         * NullPointerException.
         */
        public static PurchaseType fromId(String id) {
            if (id.equalsIgnoreCase("diamond")) {
                return DIAMOND;
            }

            if (id.equalsIgnoreCase("yoomoney")) {
                return YOOMONEY;
            }

            return NATIVE;
        }
    }

    public enum ConsumeCheckState {
        NOT_CHECKED,
        // the consumption state is still being requested from the server
        CHECKING,
        // the server reported the purchase as not yet consumed
        CHECKED_AND_CAN_CONSUME,
        // the server reported the purchase as already consumed
        CHECKED_AND_CANNOT_CONSUME,

        // the consumption state request failed
        CHECK_ERRORED
    }

    /**
     * Transient, so it is not saved; after a reload every record starts again from NOT_CHECKED.
     */
    private transient ConsumeCheckState consumeCheckState = ConsumeCheckState.NOT_CHECKED;
    private GameAuthPurchasePayload toSendPayload;


    // so 70.99
    private String priceNumber;
    // USD
    private String priceCurrency;
    // same as price number just in USD
    private float usdAmount;

    // the count amount
    private int count = 1;


    // set when provisioning the purchase failed
    private transient boolean failed;
    // number of failed provisioning attempts
    private transient int failedAmount;


    // the sku that is called product, basically its like an extra private sku from ours
    private String customSKUProduct;

    private PurchaseType purchaseType = PurchaseType.NATIVE;

    public LocalPurchaseRecord(GameAuthPurchasePayload toSendPayload) {
        this.toSendPayload = toSendPayload;
    }

    /**
     * The failure fields are transient too, so a reload also starts them from false and 0.
     */
    public void resetFailure() {
        failed = false;
        failedAmount = 0;
    }

    /**
     * A null customSKU matches any record with realSKU. Otherwise both must be equal, so a record
     * without customSKUProduct never matches a non-null customSKU.
     */
    public boolean matches(String realSKU, String customSKU) {
        if (!toSendPayload.getData().getData().getSku().equals(realSKU)) return false;
        if (customSKU == null) return true;
        return customSKU.equals(this.customSKUProduct);
    }

}
