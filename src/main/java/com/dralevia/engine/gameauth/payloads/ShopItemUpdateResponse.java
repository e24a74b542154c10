/*
 * Update reply that adds one package-private status string with no accessor.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class ShopItemUpdateResponse extends GameAuthBaseResponse {
    String status;
}
