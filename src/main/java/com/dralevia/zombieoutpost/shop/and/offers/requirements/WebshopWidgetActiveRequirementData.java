/*
 * Requirement that controls the webshop widget. It is met only when all four checks pass: webshop
 * navigation is active, the player is a payer, a positive day count is set under
 * webshop_widget_appear_days through the Firebase accessor, and at least that many days have
 * passed since the player's first open. The checks run in that order, and the first one that fails
 * returns false.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements;

import com.dralevia.engine.api.API;
import com.dralevia.engine.offers.campaigns.requirements.AOfferRequirementData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.WebshopManager;

public class WebshopWidgetActiveRequirementData extends AOfferRequirementData {

    @Override
    public boolean isMet() {
        PlayerData playerData = API.get(SaveData.class).get();
        WebshopManager webshopManager = API.get(WebshopManager.class);

        if (!webshopManager.isWebshopNavigationActive()) {
            return false;
        }
        if (!playerData.isPayer) {
            return false;
        } else {
            int webshopWidgetAppearDays = API.get(PlatformUtils.class)
                    .Firebase()
                    .getRCInt("webshop_widget_appear_days");
            // A value of 0 or below for webshop_widget_appear_days turns the requirement off
            // entirely.
            if (webshopWidgetAppearDays <= 0) {
                return false;
            } else {
                // A firstOpen of 0 or less fails the requirement rather than being treated as a
                // starting time.
                if (playerData.firstOpen <= 0) {
                    return false;
                } else {
                    long timePassed = API.get(PlatformUtils.class)
                            .Misc()
                            .currentTimeMillis() - playerData.firstOpen;
                    // The 24L literal makes the product a long. In int arithmetic, 30 days would
                    // be 2,592,000,000 ms, above the int maximum of 2,147,483,647. Example: 3 days
                    // gives 259,200,000 ms.
                    long targetTimeMillis = webshopWidgetAppearDays * 24L * 60L * 60L * 1000L;
                    return timePassed >= targetTimeMillis;
                }
            }
        }
    }
}
