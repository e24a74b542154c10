/*
 * Offers a rewarded ad in exchange for the gems the player lacks, then runs the caller's pending
 * action. setData stores the shortfall and that action and puts the amount into the title.
 * Clicking the cost button performs a rewarded-video transaction tagged with SKU; when an
 * AdRewardGrantedEvent with that placement arrives, performTransaction grants the gems silently,
 * runs the stored action and hides the dialog, and the save is then forced. Each instance
 * registers itself as an event listener when constructed.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.WatchAdForGemsDialogEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class WatchAdForGemsDialog extends ADialog implements EventListener {

    /**
     * Links the ad cost set in constructContent to the placement checked in
     * onAdRewardGrantedEvent.
     */
    public static final String SKU = "rw-tiny-gems-purchase";
    private int missingGems;
    private Runnable transaction;
    private CostOffsetButton rwCostButton;

    public WatchAdForGemsDialog() {
        // The handler below checks only the placement, not whether this dialog is visible.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        ILabel descriptionLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.DARK_GRAY.getColor(), I18NKeys.MISSING_GEMS_DESCRIPTION.getKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        // make cost
        Cost rwCost = Cost.makeRW(AdUnits.getAdUnit("ZOMBIE_PASS_CAP"));
        // The same SKU is compared with the event placement when the reward arrives.
        rwCost.setSku(SKU);

        rwCostButton = new CostOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36);
        rwCostButton.getFrontTable().padLeft(20).padRight(20f);
        rwCostButton.setEnabledLabelColor(Color.WHITE);
        rwCostButton.setCost(rwCost);

        // The click only starts the ad transaction; gems are granted later, from
        // onAdRewardGrantedEvent.
        rwCostButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WatchAdForGemsDialogEvent.fireClick();
                ASaveData saveData = API.get(ASaveData.class);

                saveData.performTransaction(rwCost, "tiny-amount-of-gems-from-rw");
            }
        });

        table.pad(40, 100, 60, 100);

        table.add(descriptionLabel).width(1000);
        table.row();
        table.add(rwCostButton).minWidth(430).height(200).spaceTop(50);
    }

    /**
     * Must be called before the reward arrives, since performTransaction uses both stored values;
     * the title is formatted with the gem count and the button's RW state text is overridden.
     */
    public void setData(int missingGems, Runnable transaction) {
        this.missingGems = missingGems;
        this.transaction = transaction;

        titleLabel.format(missingGems);
        rwCostButton.setStateCountTextOverride(CostState.RW, I18NKeys.MISSING_GEMS_BUTTON.getKey());
    }

    /**
     * The stored action runs only after the gems for the shortfall are granted, and the dialog
     * hides last.
     */
    private void performTransaction() {
        HCPayload payload = new HCPayload(missingGems);
        payload.setSourceActor(rwCostButton);
        payload.setOrigin(SKU);
        payload.setOriginType("rv");
        payload.silentGrant();
        transaction.run();
        hide();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.MISSING_GEMS_TITLE.getKey();
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Rewards from any other placement are ignored.
        if(event.getPlacement().equals(SKU)) {
            WatchAdForGemsDialogEvent.fireRewardGet();
            performTransaction();
            // Forces a save right after the grant and the stored action.
            API.get(SaveData.class).forceSave();
        }
    }

    @Override
    public void show() {
        super.show();
        WatchAdForGemsDialogEvent.fireAppear();
    }
}
