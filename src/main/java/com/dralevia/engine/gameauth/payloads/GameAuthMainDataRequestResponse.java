/*
 * Main data reply holding the full universal account, a URL for the current game account's data
 * and a force flag, all read through Lombok getters.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import lombok.Getter;

public class GameAuthMainDataRequestResponse extends GameAuthBaseResponse {

    @Getter
    private UniversalAccount universalAccount;
    @Getter
    private String urlForCurrentGameAccount;
    @Getter
    private boolean force;
}
