/*
 * Reply carrying one URL for ASM data, exposed through a Lombok getter.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.Getter;

public class GameAuthASMDataRequestResponse extends GameAuthBaseResponse {

    @Getter
    private String urlForASMData;
}
