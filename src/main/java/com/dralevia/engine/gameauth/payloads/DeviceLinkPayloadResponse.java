/*
 * Device-link reply: a status string plus a nested data object.
 */
package com.dralevia.engine.gameauth.payloads;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Data
public class DeviceLinkPayloadResponse {
    private String status;
    private DeviceLinkPayloadResponseData data;

    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    public static class DeviceLinkPayloadResponseData {
        /**
         * Lombok keeps the is prefix on this boolean, so the accessors are isAccountGotLinked()
         * and setAccountGotLinked().
         */
        boolean isAccountGotLinked;
    }
}
