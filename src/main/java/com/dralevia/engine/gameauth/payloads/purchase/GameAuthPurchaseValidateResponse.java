/*
 * Result of validating a purchase, with Lombok getters for every field. count is a boxed Integer,
 * so it can be null where the primitive fields default to zero or false.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.Getter;

@Getter
public class GameAuthPurchaseValidateResponse extends GameAuthBaseResponse {
    private int vipLevel;
    private float purchaseAmountUSD;

    private float price;
    private boolean created;
    private boolean consumedState;
    private Integer count;

    private String transactionId;

    private String currency;

    private String error;

}
