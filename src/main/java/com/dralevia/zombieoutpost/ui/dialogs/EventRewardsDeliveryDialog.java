/*
 * Tells the player that event rewards are on their way, with a looping spine animation above a
 * centred, wrapped info message. The dialog uses its own smaller, wrapped title label.
 * notifyReceivedDelivery acts only while the dialog is visible: it closes the dialog and opens a
 * CustomNewsDialog showing the inbox item that matches the saved gift promise. hideIfShown closes
 * the dialog without opening anything else.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushUIController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.news.CustomNewsDialog;

public class EventRewardsDeliveryDialog extends ADialog {


    @Override
    protected void constructContent (Table content) {
        Table envelopeTable = new Table();

        Table spineTable = new Table();
        SpineActor spineActor = new SpineActor();
        // The actor draws with the renderer shared by GameUI, which must already exist when this
        // content is built.
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        spineActor.setFromAssetRepository("ui-rush-rewards-on-way");
        spineActor.playAnimation("animation", true);
        spineActor.setSpineScale(0.97f,0f,-300f);

        // The stack lets the animation stretch across the table's width, within the fixed height
        // set below.
        spineTable.stack(spineActor).growX();

        envelopeTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bbb9b9")));
        ILabel infoLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#666464"), I18NKeys.DELIVERY_EVENT_REWARDS.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);
        envelopeTable.add(infoLabel).width(1220).pad(20);

        content.pad(40);
        content.add(spineTable).height(633).spaceBottom(30);
        content.row();
        content.add(envelopeTable).padBottom(20);
    }

    @Override
    protected void constructTitleSegment (Table wrapper) {
        super.constructTitleSegment(wrapper);

        // Swaps the titleLabel field for a smaller font that wraps and centres, so a long
        // translated title breaks across lines.
        titleLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setText(getDialogTitle());
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.REWARDS_ON_WAY.getKey();
    }

    public void hideIfShown () {
        if (isShown()) hide();
    }

    public void notifyReceivedDelivery () {
        // While the dialog is hidden the call does nothing, so this dialog announces a delivery
        // only when the player is looking at it.
        if (isShown()) {
            hide();

            // Finds the delivery by matching the gift promise stored in save data against the
            // inbox.
            InboxItemDataModel rewardsDeliveryItem = ASMRushUIController.findAsmDeliveryInInbox(API.get(SaveData.class).get().getAsmGiftPromise());

            CustomNewsDialog dialog = DialogManager.get(CustomNewsDialog.class);
            dialog.setData(rewardsDeliveryItem);
            DialogManager.show(dialog);
        }
    }


}
