/*
 * Request body naming a source and a target currency. Lombok adds accessors, equals and toString.
 */
package com.dralevia.engine.gameauth.payloads;

import lombok.Data;

@Data
public class CurrencyConverterPayload {
    private String currency;
    private String targetCurrency;
}
