/*
 * Generic envelope for one purchase request: order id, user params, platform tag, currency and the
 * platform-specific details. Lombok generates its accessors, equality and toString.
 */
package com.dralevia.engine.gameauth.payloads.purchase;

import com.badlogic.gdx.utils.ObjectMap;
import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@Getter
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class GameAuthPurchaseData<T extends GameAuthPlatformPurchaseData> {

    private String orderId;
    private ObjectMap<String, String> userParams;
    private String platform;
    private String currency;
    private T data;

    /**
     * This is the only public constructor; platform, currency and data start null until set, as
     * the createPayload methods do for platform and data.
     */
    public GameAuthPurchaseData(String orderId, ObjectMap<String, String> userParams) {
        this.orderId = orderId;
        this.userParams = userParams;
    }
}
