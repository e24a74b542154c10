/*
 * Gson target for one snake_case "game_accounts" entry that pairs an account id with its realm id,
 * read through Lombok getters only.
 */
package com.dralevia.engine.gameauth.data.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Getter
public class GameAccountDTO {
    // "game_accounts": [
    //		{
    //			"account_id": "...",
    //			"realm_id": "..."
    //		}
    //	]

    @SerializedName("account_id")
    private String accountId;

    @SerializedName("realm_id")
    private String realmId;

}
