/*
 * Gson target for a flat snake_case account payload with game and universal account ids, platform,
 * app versions, realm, namespace, session id and the issued, expiry and server times. Keys map to
 * camelCase fields through @SerializedName, and the "game_accounts" array decodes into
 * GameAccountDTO elements.
 */
package com.dralevia.engine.gameauth.data.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class UniversalAccountDTO {
    // "game_account_id": "...",
    //    "game_account_created_at": ...,
    //    "universal_id": "...",
    //    "universal_account_id": "...",
    //    "platform": "...",
    //    "app_version": "...",
    //    "realm_id": "...",
    //    "game_accounts": [
    //		{
    //			"account_id": "...",
    //			"realm_id": "..."
    //		}
    //	]
    //    "namespace_id": "...",
    //    "session_id": "...",
    //    "iat": ...,
    //    "exp": ...,
    //    "server_time": ...,
    //    "latest_app_version": "..."

    @SerializedName("game_account_id")
    public String gameAccountId;

    @SerializedName("game_account_created_at")
    public long gameAccountCreatedAt;

    @SerializedName("universal_id")
    public String universalId;

    @SerializedName("universal_account_id")
    public String universalAccountId;

    @SerializedName("platform")
    public String platform;

    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("realm_id")
    public String realmId;

    /**
     * Null, not empty, when the key is absent, so check for null before iterating.
     */
    @SerializedName("game_accounts")
    public GameAccountDTO[] gameAccounts;

    @SerializedName("namespace_id")
    public String namespaceId;

    @SerializedName("session_id")
    public String sessionId;

    /**
     * The short keys "iat" and "exp" become issuedAt and expiresAt here; like other absent longs
     * they default to 0.
     */
    @SerializedName("iat")
    public long issuedAt;

    @SerializedName("exp")
    public long expiresAt;

    @SerializedName("server_time")
    public long serverTime;

    @SerializedName("latest_app_version")
    public String latestAppVersion;


}
