/*
 * Tracks an account's VIP level and its total purchase amount in USD, and raises a VIP level event
 * when setVipLevel or setFrom changes the level.
 */
package com.dralevia.engine.gameauth.data;

import com.dralevia.engine.events.payments.VIPLevelUpEvent;
import com.dralevia.engine.gameauth.data.dto.PurchaseInfoDTO;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchaseValidateResponse;

public class PurchaseInfo {
    private int vipLevel = 0;
    private float purchaseAmountUSD = 0f;

    public int getVipLevel() {
        return vipLevel;
    }

    public void setPurchaseAmountUSD(float f) {
        this.purchaseAmountUSD = f;
    }

    public float getPurchaseAmountUSD() {
        return purchaseAmountUSD;
    }

    public void setVipLevel(int vipLevel) {
        // Fires with the old and new level before storing the new one, whether the level goes up
        // or down; setting the same level fires nothing.
        if (vipLevel != this.vipLevel) {
            int prevVipLevel = this.vipLevel;
            VIPLevelUpEvent.fire(prevVipLevel, vipLevel);
            this.vipLevel = vipLevel;
        }
    }

    public void setFrom(GameAuthPurchaseValidateResponse purchaseResponse) {
        setVipLevel(purchaseResponse.getVipLevel());
        setPurchaseAmountUSD(purchaseResponse.getPurchaseAmountUSD());
    }

    public boolean isVip() {
        return vipLevel > 0;
    }

    /**
     * Assigns the fields directly, so building from a DTO fires no VIP event.
     */
    public static PurchaseInfo from(PurchaseInfoDTO purchaseInfoDTO) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();

        purchaseInfo.vipLevel = purchaseInfoDTO.vipLevel;
        purchaseInfo.purchaseAmountUSD = purchaseInfoDTO.purchaseAmountUSD;

        return purchaseInfo;
    }
}
