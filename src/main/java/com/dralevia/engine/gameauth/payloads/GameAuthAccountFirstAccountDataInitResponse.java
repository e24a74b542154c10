/*
 * Reply for first-account data setup: the user ID to use and the URL where main data is uploaded.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.Getter;

public class GameAuthAccountFirstAccountDataInitResponse extends GameAuthBaseResponse {

    @Getter
    private String userIdToUse;

    @Getter
    private String mainDataUploadURL;
}
