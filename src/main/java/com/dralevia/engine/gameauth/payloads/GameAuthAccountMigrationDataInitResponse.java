/*
 * Migration setup reply: the user ID to use, plus separate upload URLs for main data and for ASM
 * data.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.Getter;

public class GameAuthAccountMigrationDataInitResponse extends GameAuthBaseResponse {

    @Getter
    private String userIdToUse;

    @Getter
    private String mainDataUploadURL;

    @Getter
    private String asmDataUploadURL;
}
