/*
 * Free chest giveaway widget that adds an info button over the card's top-right corner and makes
 * the image decoration layer clickable. Both open FreeChestInfoDialog with the offer's payload,
 * its cost and a callback that starts the transaction. It also replaces the title segment with a
 * single centered stroked label taken from the meta title.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.shop.ShopOffersData;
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

public class FreeChestOfferWidget extends AGiveawayOfferWidget {

    private Table infoButtonWrapper;

    @Override
    protected void initComponentsFromItemData (ShopOffersData.OfferItemData itemData) {
        super.initComponentsFromItemData(itemData);

        final PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setClickBoxPad(130, 110);
        infoButton.setOnClick(this::onInfoButtonClicked);

        infoButtonWrapper = new Table();
        // The fill-parent wrapper pins the button top-right with a 20-unit inset over the whole
        // card.
        infoButtonWrapper.setFillParent(true);
        infoButtonWrapper.add(infoButton).expand().top().right().pad(20);
    }

    @Override
    protected void assembleCardLayout () {
        super.assembleCardLayout();
        // Added after the base assembly so the button draws above the rest of the card.
        // infoButtonWrapper is built in initComponentsFromItemData, which must have run first.
        card.addActor(infoButtonWrapper);
    }

    @Override
    protected Class<? extends LimitedRwNotificationProvider> getNotificationProvider() {
        return FreeChestNotificationProvider.class;
    }

    @Override
    protected Table constructTitleSegment () {
        final ILabel titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), meta.getTitle());
        titleLabel.setAlignment(Align.center);

        final Table layout = new Table();
        layout.add(titleLabel);
        return layout;
    }

    @Override
    protected Table constructImageDecorationLayer () {
        final Table layout = super.constructImageDecorationLayer();
        // Clicking anywhere on the image layer behaves like pressing the info button.
        layout.addListener(new ClickListener() {
            @Override public void clicked (InputEvent event, float x, float y) {
                onInfoButtonClicked();
            }
        });
        return layout;
    }

    protected void onInfoButtonClicked() {
        // The dialog is initialised before it is shown. Passing startTransaction lets the dialog
        // start the purchase through this widget.
        DialogManager.get(FreeChestInfoDialog.class).initDialog(payload, getItemData().getCost(), this::startTransaction);
        DialogManager.show(FreeChestInfoDialog.class);
    }
}
