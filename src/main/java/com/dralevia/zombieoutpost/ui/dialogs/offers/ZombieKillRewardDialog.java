/*
 * Shows a reward offer of 10 HC whose green claim button is paid for by a rewarded ad rather than
 * currency, and grants the reward once the ad is confirmed. constructContent builds the button
 * first and then the reward table, whose payload uses that button as its source actor. A click
 * runs a save-data transaction with the button's cost and the SKU. The dialog learns of the reward
 * through AdRewardGrantedEvent, which it subscribes to when constructed, and it keeps only events
 * whose placement matches the SKU. Granting the payload hides the dialog, and each show keeps the
 * claim button hidden for one second.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class ZombieKillRewardDialog extends ADialog implements EventListener {

    /**
     * The same constant sets the granted payload amount and the "x10" caption, so changing it
     * keeps both in step.
     */
    private static final int HC_AMOUNT = 10;
    /**
     * Set in initGetButton and compared with each ad event's placement; it stays null until
     * content is constructed.
     */
    private String sku;

    private CostOffsetButton adClaimButton;
    private ILabel infoLabel;
    private HCPayload rewardPayload;

    public CostOffsetButton getAdClaimButton () {
        return adClaimButton;
    }

    public String getSku () {
        return sku;
    }

    public ZombieKillRewardDialog () {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent (Table contentTable) {
        infoLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.CLAIM_YOUR_REWARDS.getKey());
        infoLabel.setAlignment(Align.center);

        // Must run before constructRewardTable, because the reward payload takes adClaimButton as
        // its source actor and would get null otherwise.
        initGetButton();

        contentTable.pad(40, 75, 70, 75);
        contentTable.add(constructRewardTable()).minWidth(1000);

        contentTable.row();
        contentTable.add(infoLabel).spaceTop(40);

        contentTable.row();
        contentTable.add(adClaimButton).minWidth(370).height(180).spaceTop(29);


        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.MAY_GREEN.getColor()));
    }

    private Table constructRewardTable () {

        // Built here rather than in grantReward, so the payload exists, tied to its origin tags,
        // before any ad event can reach grantReward.
        rewardPayload = new HCPayload(HC_AMOUNT);
        rewardPayload.setSourceActor(adClaimButton);
        rewardPayload.setOrigin("zombie-kill");
        rewardPayload.setOriginType("reward");

        Table rewardsTable = new Table();


        Image hcImg = new Image(Currency.HC.getDrawable());
        hcImg.setScaling(Scaling.fit);

        ILabel hcLabel = Labels.make(FontSize.SIZE_60, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        hcLabel.setText("x" + HC_AMOUNT);

        rewardsTable.add(hcImg).size(200).row();
        rewardsTable.add(hcLabel);

        return rewardsTable;
    }

    private void initGetButton () {

        // The cost is a rewarded-ad cost drawn from a named ad unit, so the button shows the RW
        // state, whose count text is replaced by the GET label below.
        Cost<ICurrency> cost = Cost.makeRW(AdUnits.getAdUnit("ZOMBIE_PASS_CAP"));
        // With package name p the SKU is p.zombie-kill, and the same string is later matched
        // against event placements.
        sku = EngineGlobal.getPackageName() + ".zombie-kill";
        cost.setSku(sku);
        adClaimButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_40);
        adClaimButton.setStateCountTextOverride(CostState.RW, I18NKeys.GET.getKey());
        adClaimButton.setCost(cost);
        adClaimButton.setOnClick(() -> {
            // Passes the SKU as well as the origin tag, and the ad event handler relies on that
            // SKU to tell its own reward apart.
            API.get(ASaveData.class).performTransaction(cost, "zombie-kill", sku);
        });
    }

    @Override
    protected Color getTitleFontColor () {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.EXTRA_GEMS_QUESTION_MARK.getKey();
    }

    @Override
    protected GameFont getTitleFont () {
        return GameFont.BOLD_50;
    }

    @Override
    protected void constructTitleSegment (Table titleTable) {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setText(getDialogTitle());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleTable.add(titleLabel).pad(50).width(800);

        // This second pad call replaces the 50 set above, so the title cell ends up padded by 35
        // on every side.
        titleTable.getCell(titleLabel).pad(35);
    }

    @Override
    protected void initCloseButton () {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    @EventHandler
    public void onAdRewardGrantedEvent (AdRewardGrantedEvent event) {
        // Events from other placements return early, so ads shown elsewhere never grant this
        // reward.
        if (!event.getPlacement().equals(sku)) return;
        grantReward();
    }

    private void executeRewardRunnable (Cost<ICurrency> cost) {
        API.get(ASaveData.class).performTransaction(cost, "zombie-kill");
    }

    private void grantReward () {
        // silentGrant runs before grantReward, and hide is passed as grantReward's completion
        // callback rather than called at once.
        rewardPayload.silentGrant();
        rewardPayload.grantReward(new Runnable() {
            @Override
            public void run () {
                hide();
            }
        });
    }

    @Override
    public void show () {
        super.show();
        adClaimButton.setVisible(false);
        // Clearing first drops any pending reveal from an earlier show, so reopening the dialog
        // quickly never stacks two delayed reveals.
        adClaimButton.clearActions();
        // The button becomes visible one second after the dialog opens, and until then it can't be
        // pressed.
        adClaimButton.addAction(Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
            @Override
            public void run () {
                adClaimButton.setVisible(true);
            }
        })));
    }

    @Override
    public void hide () {
        super.hide();
    }
}
