/*
 * Request naming one purchase order by ID. Lombok adds accessors and equals.
 */
package com.dralevia.engine.gameauth.payloads;

import lombok.Data;

@Data
public class PurchaseConsumptionStatePayload {
    private String orderId;
}
