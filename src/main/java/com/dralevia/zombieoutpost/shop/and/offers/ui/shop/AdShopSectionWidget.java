/*
 * Shop section that shows the player's ad ticket count between a tappable banner and the offer
 * content. initialize rebuilds the layout into banner, ticket widget and content rows, then fills
 * in the count. The count is read from save data again whenever core data becomes ready or the
 * ticket count changes. Tapping the banner shows a toast built from a localization key.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public class AdShopSectionWidget extends ShopSectionWidget implements EventListener {

    private ACurrencyWidget ticketWidget;

    public AdShopSectionWidget() {
        // Registers this widget with the event module so the two @EventHandler methods below
        // receive their events.
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    public AdShopSectionWidget(ShopSectionData sectionData) {
        super(sectionData);
    }

    @Override
    public void initialize(ShopSectionData sectionData){
        super.initialize(sectionData);

        // A currency widget is obtained on every initialize. Its plus button is disabled, so it
        // only displays the count.
        ticketWidget = ACurrencyWidget.obtain(Currency.RW, ACurrencyWidget.Style.TOP_PANEL);
        ticketWidget.disablePlus();

        // Drops whatever the superclass initialize laid out, so the rows end up as banner, tickets
        // and content in that order.
        clearChildren();
        add(bannerWrapper).growX().height(200).padLeft(20).padRight(20);
        row();
        add(ticketWidget).maxWidth(388).pad(20);
        row();
        // The negative top pad pulls the content up by 20 into the space below the ticket widget.
        add(content).growX().padTop(-20);
        row();
        reevaluate();
    }

    @Override
    protected Actor constructBannerWrapper() {
        // The banner is wrapped in a pressable table instead of being added directly, so the whole
        // banner area reacts to clicks.
        PressableTable pressableTable = new PressableTable();
        pressableTable.add(banner).grow();
        pressableTable.setOnClick(() -> {
            String missingTicketsKey = I18NKeys.USE_AD_TICKETS_INSTEAD.getKey();
            Color toastColor = Color.valueOf("#454545");
            // The toast is anchored on the banner and uses the USE_AD_TICKETS_INSTEAD text.
            ToastSystem.getInstance().showToast(banner, missingTicketsKey, 500, GameFont.BOLD_24, toastColor);
        });
        return pressableTable;
    }

    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        reevaluate();
    }

    @EventHandler
    public void onTicketsCountUpdatedEvent(TicketsCountUpdatedEvent event) {
        reevaluate();
    }

    private void reevaluate() {
        // Events can arrive before initialize has created the ticket widget. They are ignored
        // until then, and initialize calls this method itself once the widget exists.
        if (ticketWidget == null) {
            return;
        }

        ASaveData saveData = API.get(ASaveData.class);
        ticketWidget.setCount(saveData.get().adTickets);
    }
}
