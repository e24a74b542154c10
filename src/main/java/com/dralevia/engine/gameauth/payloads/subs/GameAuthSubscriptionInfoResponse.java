/*
 * Adds subscription data to the base auth response. subData has a getter only, with no setter or
 * constructor here to fill it.
 */
package com.dralevia.engine.gameauth.payloads.subs;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import com.dralevia.engine.gameauth.data.UniversalAccountSubData;

public class GameAuthSubscriptionInfoResponse extends GameAuthBaseResponse {
    private UniversalAccountSubData subData;

    public UniversalAccountSubData getSubData() {
        return subData;
    }

}
