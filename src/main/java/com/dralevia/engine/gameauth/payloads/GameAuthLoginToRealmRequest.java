/*
 * Immutable request naming the realm, zone and game account. The generated constructor takes them
 * in that order.
 */
package com.dralevia.engine.gameauth.payloads;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class GameAuthLoginToRealmRequest {
    private final String realmId;
    private final String zoneId;
    private final String gameAccountId;
}
