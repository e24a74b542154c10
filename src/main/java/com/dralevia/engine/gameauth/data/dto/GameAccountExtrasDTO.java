/*
 * Gson target for a camelCase envelope that holds a list of extended game accounts and a purchase
 * summary, each decoded by its own DTO.
 */
package com.dralevia.engine.gameauth.data.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Data
@ToString
public class GameAccountExtrasDTO {
    /*
    {
        "gameAccounts": [<GameAccountExtendedDTO>],
        "purchaseInfo": <PurchaseInfoDTO>
    }
    * */

    @SerializedName("gameAccounts")
    public List<GameAccountExtendedDTO> gameAccounts;
    /**
     * Null when the payload omits "purchaseInfo".
     */
    @SerializedName("purchaseInfo")
    public PurchaseInfoDTO purchaseInfo;
}
