/*
 * Shows the VIP rewards for each level, with arrows to step between levels. The reward rows are
 * created once from level one's payloads at construction. Each setLevel keeps those rows and
 * rewrites only their counts, using the chosen level's payloads resolved through VIPManager. It
 * also updates the claim-interval label in hours and plays a staggered bounce on every row. show
 * opens at the player's stored VIP level when VIP is unlocked and at level one otherwise, and a
 * MissionsLevelUpEvent re-runs setLevel on the current level while the dialog is shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.offer.VIP.VIPRewardInfoWidget;

public class VIPRewardsInfoDialog extends ADialog implements EventListener {

    /**
     * Level last applied by setLevel, within 1..max after that call; the arrows step from it.
     */
    private int currentLevel;

    private LevelSwitchWidget switcher;

    private Table rewardsContainer;
    /**
     * Rows in display order; setLevel reaches each one by its payload's position.
     */
    private Array<VIPRewardInfoWidget> widgets;

    private ILabel intervalLabel;

    public VIPRewardsInfoDialog() {
        initDialogBorder();
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table contentTable) {

        Table body = new Table();
        body.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#ddd1c7")));


        widgets = new Array<>();
        rewardsContainer = new Table();
        rewardsContainer.defaults().growX().width(820).minHeight(112).spaceTop(38);
        Array<ARewardPayload> payloads = GameData.get().getVipOfferGameData().getRewardsForLevel(1);
        for (ARewardPayload payload : payloads) {
            VIPRewardInfoWidget widget = new VIPRewardInfoWidget();
            // Icon and title come from level one and setLevel never changes them; it only rewrites
            // counts.
            widget.setData(UIUtils.getBorderedDrawable(payload), payload.getTitle(), payload.getCountText());
            addReward(widget);
        }

        switcher = new LevelSwitchWidget();
        switcher.leftArrow.setOnTouchDown(() -> {
            // Steps down by one with a floor of 0, and ignores the press when the level would not
            // change.
            int newLevel = Math.max(0, currentLevel - 1);
            if(currentLevel == newLevel) {
                return;
            }

            setLevel(newLevel);
        });

        switcher.rightArrow.setOnTouchDown(() -> {
            int maxLevel = GameData.get().getVipOfferGameData().getMaxLevel();
            // Steps up by one, capped at the max level, and ignores presses once the cap is
            // reached.
            int newLevel = Math.min(currentLevel + 1, maxLevel);
            if(currentLevel == newLevel) {
                return;
            }

            setLevel(newLevel);
        });

        intervalLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"), I18NKeys.CLAIM_EVERY_X.getKey());
        intervalLabel.setAlignment(Align.center);

        contentTable.pad(20, 70, 55, 70);
        contentTable.add(switcher).size(690, 90);
        contentTable.row();
        contentTable.add(intervalLabel).pad(30).growX().padTop(50).padBottom(10);
        contentTable.row();
        contentTable.add(rewardsContainer).spaceTop(60).grow();
    }

    private void addReward(VIPRewardInfoWidget widget) {
        rewardsContainer.add(widget);
        rewardsContainer.row();
        widgets.add(widget);
    }

    @Override
    protected void constructTitleSegment(Table topSegment) {
        super.constructTitleSegment(topSegment);
        titleLabel.setAlignment(Align.center);
    }

    private void setLevel(int level) {
        // Clamped into 1..max; e.g. with a max of 5, a stored level of 8 shows as 5.
        currentLevel = MathUtils.clamp(level, 1, GameData.get().getVipOfferGameData().getMaxLevel());
        switcher.setLevel(currentLevel);
        // Duration in seconds divided by 3600 gives hours, e.g. 86400 seconds shows 24.
        intervalLabel.format(GameData.get().getVipOfferGameData().getDurationSeconds(level) / (60 * 60));

        Array<ARewardPayload> payloads = GameData.get().getVipOfferGameData().getRewardsForLevel(currentLevel);
        for (int i = 0; i < payloads.size; i++) {
            // Each payload goes through VIPManager before its count is shown, so the displayed
            // number is the resolved value rather than the raw data value.
            ARewardPayload payload = API.get(VIPManager.class).resolveVipRewardPayload(payloads.get(i));
            widgets.get(i).setCount(String.valueOf(payload.getCount()));
        }

        float delay = 0.1f;
        // Rows bounce one after another, with delays of 0.1, 0.15, 0.2 seconds and so on.
        for (int i = 0; i < widgets.size; i++) {
            VIPRewardInfoWidget widget = widgets.get(i);
            MiscUtils.boinkActor(widget, 0.45f, delay, true);
            delay += 0.05f;
        }
    }

    @Override
    public void show() {
        super.show();
        if(API.get(VIPManager.class).isVIPUnlocked()) {
            setLevel(API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getVipLevel());
        } else {
            setLevel(1);
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_VIP_INFO.getKey();
    }

    @EventHandler
    public void onMissionsLevelUpEvent(MissionsLevelUpEvent event) {
        if(!isShown()) {
            return;
        }

        // Re-applies the same level so the counts are resolved again after the level-up.
        setLevel(currentLevel);
    }

    private static class LevelSwitchWidget extends Table {

        ILabel levelLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"), I18NKeys.LEVEL_N.getKey());
        IconButton leftArrow;
        IconButton rightArrow;
        Table leftArrowWrapper;
        Table rightArrowWrapper;

        LevelSwitchWidget() {
            leftArrow = new IconButton(Resources.getDrawable("ui-stroked-arrow-icon"));
            leftArrow.setClickBoxPad(100);
            rightArrow = new IconButton(Resources.getDrawable("ui-stroked-arrow-icon"));
            rightArrow.setClickBoxPad(100);

            // Both arrows share one drawable; the right icon is sized and rotated 180 degrees
            // about its center so it points the other way.
            Image arrowImage = rightArrow.getIcon();
            arrowImage.setSize(53, 57);
            arrowImage.setOrigin(Align.center);
            arrowImage.setRotation(180);

            leftArrowWrapper = new Table();
            Drawable borderedDrawable = Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#a09891"));
            leftArrowWrapper.setBackground(borderedDrawable);
            leftArrowWrapper.add(leftArrow);

            rightArrowWrapper = new Table();
            rightArrowWrapper.setBackground(Squircle.SQUIRCLE_35_RIGHT.getDrawable(Color.valueOf("#a09891")));
            rightArrowWrapper.add(rightArrow);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));

            add(leftArrowWrapper).growY().width(102);
            add(levelLabel).expandX();
            add(rightArrowWrapper).growY().width(102);
        }

        void setLevel(int level) {
            levelLabel.format(level);

            // Wrappers are hidden rather than removed, so their cells still hold their width and
            // the label stays in place; the right arrow disappears at the max level.
            leftArrowWrapper.setVisible(level != 0);
            rightArrowWrapper.setVisible(level != GameData.get().getVipOfferGameData().getMaxLevel());
        }

    }

}
