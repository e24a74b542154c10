/*
 * Wraps one UniversalAccount object as the reply body. The field is package-private and read
 * through a Lombok getter.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import lombok.Getter;

public class GameAuthUniversalAccountResponse extends GameAuthBaseResponse {

    @Getter
    UniversalAccount universalAccountData;
}
