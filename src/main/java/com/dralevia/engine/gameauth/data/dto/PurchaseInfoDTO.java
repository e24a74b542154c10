/*
 * Gson target for a purchase summary with a VIP level and a spend amount; missing keys leave both
 * at zero.
 */
package com.dralevia.engine.gameauth.data.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Data
@ToString
public class PurchaseInfoDTO {

    // "purchaseInfo": {
    //    "vipLevel": 0,
    //    "purchaseAmountUSD": 0
    //  }

    @SerializedName("vipLevel")
    public int vipLevel;
    /**
     * Stored as a float, so large or fractional amounts may lose precision.
     */
    @SerializedName("purchaseAmountUSD")
    public float purchaseAmountUSD;
}
