/*
 * Lombok @Data body holding the auth token of the account to link.
 */
package com.dralevia.engine.gameauth.payloads;

import lombok.Data;

@Data
public class DeviceLinkPayload {
        private String targetAccountAuthToken;
}
