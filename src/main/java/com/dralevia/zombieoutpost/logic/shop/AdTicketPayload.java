/*
 * Reward payload that adds ad tickets to the player's saved data and reports the grant to
 * analytics. loadFrom reads the ticket count from the XML text. silentGrant changes and saves the
 * balance, then fires a count-updated event and analytics events, attaching rush and LTE context
 * parameters when the payload context is not main. grantReward only handles presentation, with an
 * optional flyout animation and a delayed currency-updated event, while its callback runs right
 * away.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.AdTicketEvent;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.aq.GetHardEvent;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class AdTicketPayload extends ARewardPayload {

    private int tickets;

    public int getTickets () {
        return tickets;
    }

    public void setTickets (int tickets) {
        this.tickets = tickets;
    }

    @Override
    public void loadFrom (XmlReader.Element xml) {
        super.loadFrom(xml);

        tickets = Integer.parseInt(xml.getText());
    }

    @Override
    public void silentGrant () {
        ASaveData saveData = API.get(ASaveData.class);
        APlayerData playerData = saveData.get();
        // The tickets are added before forceSave so the saved balance already includes them; this
        // new total is also what both analytics calls below report.
        playerData.adTickets += tickets;

        saveData.forceSave();

        API.get(EventModule.class).quickFire(TicketsCountUpdatedEvent.class);

        // The mode reflects whether the save data is in an LTE, separate from the payload context
        // checked in the branch below.
        final String mode = saveData.inLTE() ? "LTE" : "main";
        AdTicketEvent ticket = API.get(EventModule.class).obtainFreeEvent(AdTicketEvent.class);
        if (contextIsNotMain()) {
            // Params come from a pool: they are obtained here, passed to both analytics calls and
            // returned with Pools.free afterwards, so neither call should hold on to the object.
            RushLteEventParams params = Pools.obtain(RushLteEventParams.class);
            params.setContext(context);
            params.setBucketId(bucketId);
            params.setLteId(lteEventId);
            params.setLteName(lteEventName);
            ticket.fireSource(origin, originType, tickets, playerData.adTickets, params);
            GetHardEvent.fire(
                    "ad_ticket", "ad_ticket", origin, mode, tickets, playerData.adTickets, params
            );
            Pools.free(params);
        }
        else {
            ticket.fireSource(origin, originType, tickets, playerData.adTickets);
            GetHardEvent.fire(
                    "ad_ticket", "ad_ticket", origin, mode, tickets, playerData.adTickets
            );
        }
    }

    @Override
    public CharSequence getTitle () {
        return API.get(Localization.class).getTranslatedKey("@AD_TICKETS");
    }

    @Override
    public void grantReward (Runnable onFinish) {
        float delay = 0.0f;
        Table currencyDestination = GameUI.getCurrencyFlyoutDestination(Currency.RW);
        // The flyout of five icons runs only when both a source actor and an on-screen destination
        // exist; otherwise delay stays 0 and the task is scheduled with no delay.
        if (sourceActor != null && currencyDestination != null) {
            FlyOutCurrency.execute(Currency.RW.getDrawable(), sourceActor, currencyDestination, 5);
            delay = 0.7f;
        }

        // delay showing the currency increase to sync up with fly out animation
        Timer.schedule(new Timer.Task() {
            @Override
            public void run () {
                // The amount passed is ZERO, because the ticket balance itself was already changed
                // in silentGrant.
                CurrencyUpdated.fire(Currency.RW, BigNumber.ZERO);
            }
        }, delay);

        // This runs immediately, before the scheduled task, so callers do not wait out the 0.7
        // second animation delay.
        onFinish.run();
    }

    @Override
    public String getMiniText () {
        return String.valueOf(tickets);
    }

    @Override
    public Drawable getMiniDrawable () {
        return Currency.RW.getDrawable();
    }

    @Override
    public int getCount () {
        return tickets;
    }

    @Override
    public String getPayloadName () {
        return "ad_ticket";
    }

}
