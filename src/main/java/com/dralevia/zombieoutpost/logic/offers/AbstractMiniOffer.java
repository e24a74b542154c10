/*
 * Base for rewarded-video mini offers identified by a SKU, layering game events on top of
 * AbstractOffer's lifecycle. activate fires a start event, bumps the per-SKU appearance counter
 * kept in GameLogic and reports it. endOffer fires the matching end event, and the default reward
 * path ends the offer before reporting the grant. Dialog text and values come from a subclass hook
 * that is built lazily once and then cached.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.RVShowEvent;
import com.dralevia.engine.offers.AbstractOffer;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MiniOfferEndEvent;
import com.dralevia.zombieoutpost.events.MiniOfferStartEvent;
import com.dralevia.zombieoutpost.events.TimedOfferAppearedEvent;
import com.dralevia.zombieoutpost.events.TimedOfferRewardGrantedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.widgets.BasicMiniOfferWidget;

public abstract class AbstractMiniOffer extends AbstractOffer {

    private OfferDialogInfoData dialogInfoData;
    private String sku;
    public String getSku() {
        return sku;
    }

    public AbstractMiniOffer(String sku, float showDuration, float cooldown, String iconName) {
        super(showDuration, cooldown, iconName);
        this.sku = sku;
    }

    @Override
    public void activate() {
        super.activate();
        MiniOfferStartEvent event = API.get(EventModule.class).obtainFreeEvent(
                MiniOfferStartEvent.class);
        event.setOffer(this);
        API.get(EventModule.class).fireEvent(event);

        ObjectIntMap<String> miniOfferCounts = API.get(GameLogic.class).miniOfferCounts;

        // getAndIncrement treats a missing SKU as 0 and adds 1, so the following get returns the
        // new total: the first activation reports 1.
        miniOfferCounts.getAndIncrement(sku, 0, 1);
        TimedOfferAppearedEvent.fire(miniOfferCounts.get(sku, 0), sku);

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        // The RV show event is sent only when the player holds no ad tickets, tagged LTE or main
        // depending on whether inLTE is true.
        if (playerData.adTickets == 0) {
            RVShowEvent.fire(sku, saveData.inLTE() ? "LTE" : "main");
        }
    }

    public OfferDialogInfoData getDialogInfoData() {
        // Built on first request and reused afterwards, so subclass fields set inside
        // initDialogInfoData keep their first values for this instance.
        if(dialogInfoData == null) {
            dialogInfoData = initDialogInfoData();
        }
        return dialogInfoData;
    }

    abstract OfferDialogInfoData initDialogInfoData();

    @Override
    public void endOffer() {
        super.endOffer();
        MiniOfferEndEvent event = API.get(EventModule.class).obtainFreeEvent(MiniOfferEndEvent.class);
        event.setOffer(this);
        API.get(EventModule.class).fireEvent(event);
    }

    @Override
    public void executeRewardRunnable() {
        // The offer is ended before the grant event fires, and subclasses call this before
        // granting their own reward.
        endOffer();
        TimedOfferRewardGrantedEvent.fire(0, sku);
    }

    public BasicMiniOfferWidget createWidget () {
        BasicMiniOfferWidget basicMiniOfferWidget = new BasicMiniOfferWidget(this);
        basicMiniOfferWidget.build();
        return basicMiniOfferWidget;
    }

    public abstract boolean canShowForNavState (Navigation.NavigationState navigationState);
}
