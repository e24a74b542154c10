/*
 * Upload reply pairing a game account ID with a URL. Both fields are package-private and read
 * through Lombok getters.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.Getter;

public class GameAuthASMUploadResponse extends GameAuthBaseResponse {

    @Getter
    String gameAccountId;

    @Getter
    String url;
}
