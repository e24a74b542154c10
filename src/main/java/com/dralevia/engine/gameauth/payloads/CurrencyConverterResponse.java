/*
 * Reply holding one converted amount, read through a Lombok getter. It stays 0 when unset.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.Getter;

public class CurrencyConverterResponse extends GameAuthBaseResponse {

    @Getter
    private float convertedAmount;
}
