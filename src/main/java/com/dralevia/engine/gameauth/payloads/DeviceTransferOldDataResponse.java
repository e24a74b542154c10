/*
 * Adds no fields to the base response. Lombok's toString and equals cover only its own empty field
 * set.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class DeviceTransferOldDataResponse extends GameAuthBaseResponse {
}
