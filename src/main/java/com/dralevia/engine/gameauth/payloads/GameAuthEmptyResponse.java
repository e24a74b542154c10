/*
 * Base response with no extra fields, for replies whose body carries nothing more.
 */
package com.dralevia.engine.gameauth.payloads;

import com.dralevia.engine.gameauth.GameAuthBaseResponse;

public class GameAuthEmptyResponse extends GameAuthBaseResponse {
}
