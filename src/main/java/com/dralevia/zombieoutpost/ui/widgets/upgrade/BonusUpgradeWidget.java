/*
 * Builds bordered cards with a coloured title strip above a padded content area, and each subclass
 * fills that area in buildInnerContent. ImmediateUpgrade wraps an ImmediateUpgradeWidget.
 * RescueBonus shows a character portrait and a button that spends an RW cost. It then waits for
 * the AdRewardGrantedEvent whose placement matches that cost's sku, and answers it by closing
 * dialogs and opening the rescue page and the bonus-skill screen. RescueBonus does nothing until
 * setRescuePerk has stored a perk of the RESCUE type.
 */
package com.dralevia.zombieoutpost.ui.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.RescuePage;
import com.dralevia.zombieoutpost.ui.screens.RescueChooseBonusSkillsScreen;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public abstract class BonusUpgradeWidget extends BorderedTable {
    public BonusUpgradeWidget(Color titleBackgroundColor, Color borderColor, String title) {
        super(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(borderColor));
        setPressedScale(0.98f);

        Table titleLabelBackground = new Table();
        titleLabelBackground.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(titleBackgroundColor));

        ILabel titleLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor(), title);
        titleLabel.setAlignment(Align.center);
        titleLabelBackground.add(titleLabel).growX();

        Table innerPadded = new Table();
        // buildInnerContent runs inside the super constructor, before the subclass's field
        // initializers. Fields assigned there must have no initializer, or the initializer would
        // run afterwards and overwrite them.
        buildInnerContent(innerPadded);
        Table padd = new Table();
        // The content is inset by 15 at the top and by 42 on the other three sides.
        padd.pad(15, 42, 42, 42);
        padd.add(innerPadded).grow();

        add(titleLabelBackground).growX().height(100);
        row();
        add(padd).grow();
        // Called after both rows are added so the border is brought in front of them.
        bringBorderFront();
    }

    protected abstract void buildInnerContent(Table contentTable);

    public static class ImmediateUpgrade extends BonusUpgradeWidget {

        private final static Color BG_COLOR = Color.valueOf("#f07725");

        private ImmediateUpgradeWidget upgradeWidget;

        public ImmediateUpgradeWidget getUpgradeWidget() {
            return upgradeWidget;
        }

        public ImmediateUpgrade() {
            super(BG_COLOR, BG_COLOR, I18NKeys.UPGRADE_IMMEDIATELY.getKey());
        }

        @Override
        protected void buildInnerContent(Table contentTable) {
            // this is the outer card, so its own padding is removed here, not the content table's.
            pad(0f);
            contentTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#ddd1c7")));
            upgradeWidget = new ImmediateUpgradeWidget();
            contentTable.add(upgradeWidget).grow();
        }

        /**
         * upgradeWidget already exists, because buildInnerContent created it during construction.
         */
        public void setPerk(LevelPerkData perk) {
            upgradeWidget.setPerk(perk);
        }
    }

    public static class RescueBonus extends BonusUpgradeWidget implements EventListener {

        /**
         * The same sku is set on the button's cost and checked against the event placement in
         * onAdRewardGranted, so the two always match.
         */
        private static final String RW_SKU = "rescue_fight_bonus_rw";
        private Image characterImage;
        private LevelPerkData perkData;


        public RescueBonus() {
            super(Color.valueOf("#f44444"), Color.valueOf("#922929"), I18NKeys.ALMOST_THERE.getKey());

            // Registered once per instance, so every RescueBonus receives every
            // AdRewardGrantedEvent and filters on its placement.
            API.get(EventModule.class).registerEventListener(this);

            pad(0f);
        }

        @EventHandler
        public void onAdRewardGranted(AdRewardGrantedEvent event) {
            // Grants are ignored until setRescuePerk stores a rescue perk; passing a non-rescue
            // perk clears it again.
            if(perkData == null) return;
            if(RW_SKU.equals(event.getPlacement())) {
                // Order matters: open dialogs are closed, the page gets its perk before it is
                // shown, and the bonus-skill screen opens last.
                DialogManager.closeAll();
                PageManager.get(RescuePage.class).setData(perkData);
                PageManager.show(RescuePage.class);

                CustomScreenManager.show(RescueChooseBonusSkillsScreen.class);
            }
        }

        @Override
        protected void buildInnerContent(Table contentTable) {
            contentTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#ddd1c7")));

            characterImage = new Image();
            characterImage.setScaling(Scaling.fit);

            // Clicking only runs the transaction; the visible result comes later, from
            // onAdRewardGranted, not from a callback.
            Cost watchAdForBonusCost = Cost.makeRW();
            watchAdForBonusCost.setSku(RW_SKU);

            ILabel watchAdForBonusLabel = Labels.make(GameFont.BOLD_22, I18NKeys.WATCH_AD_FOR_RESCUE_BONUS.getKey());
            watchAdForBonusLabel.setWrap(true);
            
            Image rescuePerkIcon = new Image(Resources.getDrawable("ui-rescue-perk-icon"), Scaling.fit);
            
            JuicyCostButton watchAdToUpgradeButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_40_20, GameFont.STROKED_28);
            watchAdToUpgradeButton.setShowRwLimitLabel(false);
            watchAdToUpgradeButton.setCost(watchAdForBonusCost);
            watchAdToUpgradeButton.addListener(UIUtils.getTouchdownConsumeListener());
            watchAdToUpgradeButton.setOnClick(() -> {
                API.get(ASaveData.class).performTransaction(watchAdForBonusCost, "rescue_bonus", "main");
            });

            contentTable.pad(13f, 19f, 18f , 18f);
            contentTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#ddd1c7")));
            // The content row holds a 150 by 139 portrait, a label that takes the spare width, an
            // icon 85 wide and a 300 by 142 button.
            contentTable.add(characterImage).width(150).height(139);
            contentTable.add(watchAdForBonusLabel).growX().spaceLeft(17).expandY();
            contentTable.add(rescuePerkIcon).width(85).spaceLeft(5);
            contentTable.add(watchAdToUpgradeButton).size(300, 142).spaceLeft(20);

        }

        public void setRescuePerk(LevelPerkData perkData) {
            // Cleared first so that a non-rescue perk leaves the card inert and does not keep the
            // previous perk.
            this.perkData = null;
            if(perkData.getPerkType() != LevelPerkData.PerkType.RESCUE) return;

            this.perkData = perkData;
            
            // The path is built from the first rescue character name; for a name "x" it is
            // "global/profile/avatars/ui-chmini-x". When no drawable exists, the previous portrait
            // stays.
            String path = "global/profile/avatars/ui-chmini-" + perkData.getRescueData().getRescueCharacterNames().first();
            if(Resources.hasDrawable(path)) {
                characterImage.setDrawable(Resources.getDrawable(path));
            }
        }


    }
}
