/*
 * Request carrying one ad revenue figure, set only through the generated constructor.
 */
package com.dralevia.engine.gameauth.payloads;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class GameAuthAdRevenueRequest {
    private final float adRevenue;
}
