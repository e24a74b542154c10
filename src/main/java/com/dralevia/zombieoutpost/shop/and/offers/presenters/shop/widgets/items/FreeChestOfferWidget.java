/*
 * Shop card for the free chest giveaway, built on AGiveawayOfferShopWidget. It adds a blue info
 * button pinned to the card's top-right corner and makes the image decoration layer clickable.
 * Both open FreeChestInfoDialog with this offer's payload, its cost and startTransaction, so the
 * purchase can be started from inside the dialog.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.FreeChestNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.shop.FreeChestInfoDialog;

public class FreeChestOfferWidget extends AGiveawayOfferShopWidget{

    private Table infoButtonWrapper;

    @Override
    protected void initComponents() {
        super.initComponents();

        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setClickBoxPad(130, 110);
        infoButton.setOnClick(this::onInfoButtonClicked);
        infoButtonWrapper = new Table();
        infoButtonWrapper.setFillParent(true);
        // The wrapper fills its parent, so expand().top().right() pushes its only cell to the
        // card's top-right corner, 20 units in from the edges.
        infoButtonWrapper.add(infoButton).expand().top().right().pad(20);
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();

        // The wrapper exists only after initComponents has run; otherwise the check skips
        // attaching it rather than adding a null actor.
        if(infoButtonWrapper != null){
            card.addActor(infoButtonWrapper);
        }

    }

    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return FreeChestNotificationProvider.class;
    }

    @Override
    protected Table constructTitleSegment() {
        // The title segment holds only the offer title from meta, as one centered white stroked
        // label.
        ILabel title = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), meta.getTitle());
        title.setAlignment(Align.center);
        Table table = new Table();
        table.add(title);
        return table;
    }

    @Override
    protected Table constructImageDecorationLayer() {
        Table imageDecorationLayer = super.constructImageDecorationLayer();

        // Tapping the artwork does the same as tapping the info button.
        imageDecorationLayer.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onInfoButtonClicked();
            }
        });

        return imageDecorationLayer;
    }

    protected void onInfoButtonClicked(){
        // The dialog instance is filled before it is shown, and startTransaction is passed as the
        // callback the dialog can run to start the purchase.
        FreeChestInfoDialog freeChestInfoDialog = DialogManager.get(FreeChestInfoDialog.class);
        Cost<ICurrency> cost = getCost();
        freeChestInfoDialog.setData(payload, cost, this::startTransaction);
        DialogManager.show(FreeChestInfoDialog.class);
    }
}
