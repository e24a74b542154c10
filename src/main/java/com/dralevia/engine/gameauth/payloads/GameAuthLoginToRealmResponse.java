/*
 * Realm login reply: session ID, target game account and a transfer cooldown in milliseconds.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import com.dralevia.engine.gameauth.data.dto.UniversalAccountDTO;
import lombok.Getter;

public class GameAuthLoginToRealmResponse extends GameAuthBaseResponse {
    @Getter
    String sessionId;
    @Getter
    String gameAccountToLoginTo;
    @Getter
    private long realmTransferCooldownMillis;

    /**
     * Builds a reply from a local account DTO by copying the session and game account IDs.
     * realmTransferCooldownMillis stays 0, and base fields keep their defaults.
     */
    public static GameAuthLoginToRealmResponse from(UniversalAccountDTO universalAccountDTO) {
        GameAuthLoginToRealmResponse response = new GameAuthLoginToRealmResponse();
        response.sessionId = universalAccountDTO.getSessionId();
        response.gameAccountToLoginTo = universalAccountDTO.getGameAccountId();
        return response;
    }
}
