/*
 * Mini offer that activates the slots-production-2x-mini timed perk for a remote-config duration
 * and shows a consumable activation popup with that perk's icon and description. It is limited to
 * the TRADE navigation state.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.entities.ConsumableActivationEntity;
import com.dralevia.zombieoutpost.ui.widgets.offer.DurationOfferWidget;

public class FastProductionMiniOffer extends AbstractMiniOffer {

    /**
     * Filled in initDialogInfoData from remote config, so the reward uses the value read when the
     * dialog data was first built; before that it is 0.
     */
    private float productivityDuration;

    public FastProductionMiniOffer() {
        super("rv_fast_production", OfferSystem.getShowDuration(6, 15), OfferSystem.getCooldown(6, 200), "ui" +
                "-consumable-slots-production-speed");
    }

    @Override
    protected OfferDialogInfoData initDialogInfoData() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        productivityDuration = (float) platformUtils.Firebase().getRCDouble("mini_rw_productivity_duration");
        // The cast binds to productivityDuration alone, so the fraction is dropped before
        // multiplying by 60: a remote value of 2.5 shows 120.
        OfferDialogInfoData dialogInfoData = new OfferDialogInfoData(I18NKeys.FAST_PRODUCTION.getKey(), ColorLibrary.BLUE_GRAY.getColor(),
                I18NKeys.FAST_PRODUCTION_DESC.getKey(), "ui-offer-fast-production",
                DurationOfferWidget.class, "ui-consumable-slots-production-speed", (int) productivityDuration * 60);
        return dialogInfoData;
    }

    @Override
    public void executeRewardRunnable() {
        super.executeRewardRunnable();
        // Perk data is fetched only for the popup's icon, description and name; activation uses
        // the id string directly.
        TimedPerkData timedPerk = API.get(GameData.class).getTimedPerk("slots-production-2x-mini");
        API.get(PerkManager.class).activateTimedPerk("slots-production-2x-mini", productivityDuration);
        ConsumableActivationEntity.show(timedPerk.getIcon(), timedPerk.getDescription(), timedPerk.name);
    }

    @Override
    public boolean canShowForNavState(Navigation.NavigationState navigationState) {
        return navigationState == Navigation.NavigationState.TRADE;
    }

    @Override
    public boolean isAllowed() {
        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState state = navigation.getState();
        return canShowForNavState(state);
    }
}
