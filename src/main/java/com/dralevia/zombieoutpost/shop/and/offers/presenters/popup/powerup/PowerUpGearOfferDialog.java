/*
 * Power-up offer popup for military gear. It lays out a red title header, a spine layer with the
 * gear icon, level and two stat labels attached to bones, a rewards panel with banner, decorations
 * and a value badge, then the cost button and timer. constructContent assigns the widget fields
 * the base class fills. When the base reports a special reward, bindSpecialReward expects a
 * MilitaryGearPayload, writes its icon, level and up to two qualifying stats into the
 * bone-attached widgets, and adds a rarity name label on every rarity bone the skeleton has.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerUpGearOfferDialog extends APowerUpOfferDialog {

    private static final Logger log = LoggerFactory.getLogger( PowerUpGearOfferDialog.class );

    /**
     * Bone names in the offer skeleton that receive the stats and level wrappers.
     */
    protected static final String REWARD_STATS_BONE = "stats-bone";
    protected static final String LEVEL_BONE = "gear-level-bone";

    private Image specialAttachmentImage;
    private ILabel itemLevelLabel;
    private Array<ILabel> statLabels;
    private SpineActor offerSpine;

    /**
     * The spine layer is added with addActor and fills the content, so it takes no cell. The cells
     * stack the title, the rewards panel, the cost button and the timer.
     */
    @Override
    protected void constructContent (Table content) {
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), "");
        titleLabel.setDynamic(true);
        titleLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
        titleLabel.setAlignment(Align.center);

        Table titleContent = new Table();
        titleContent.setBackground(Resources.getDrawable("ui-offer-power-header-panel-red-1"));
        // The negative bottom padding lets the cell below pull up by 20 under the header.
        titleContent.add(titleLabel).size(700f, 92f).padLeft(35f).padRight(35f).padBottom(-20f);

        costButton = createCostButton();
        timerWidget = createTimerWidget();

        BorderedTable rewardsContainerWrapper = constructRewardsContainer();

        content.addActor(constructOfferSpineLayer());
        content.add(titleContent).height(175f);
        content.row();
        content.add(rewardsContainerWrapper).spaceTop(620f).height(635f);
        content.row();
        content.add(costButton).size(522, 236f).spaceTop(40f);
        content.row();
        content.add(timerWidget).spaceTop(60);
    }

    private Table constructOfferSpineLayer() {
        specialAttachmentImage = new Image();
        specialAttachmentImage.setScaling(Scaling.fit);

        Table rewardConfigWrapper = new Table();
        rewardConfigWrapper.add(specialAttachmentImage).size(550f).padBottom(60f);

        // Created with the LV_X_GEAR key; bindSpecialReward later formats it with gear.getLevel()
        // + 1.
        itemLevelLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#556a35"), I18NKeys.LV_X_GEAR.getKey());
        itemLevelLabel.setAlignment(Align.center);

        Table itemLevelWrapper = new Table();
        itemLevelWrapper.add(itemLevelLabel).padBottom(10f);
        // Packing gives the wrapper its size before the origin is centered, ahead of attaching it
        // to a bone.
        itemLevelWrapper.pack();
        itemLevelWrapper.setOrigin(Align.center);

        // There are exactly two stat labels, and bindSpecialReward fills at most this many.
        ILabel statLabel1 = Labels.make(GameFont.STROKED_24, Color.valueOf("#f6ff5e"));
        statLabel1.setAlignment(Align.center);
        ILabel statLabel2 = Labels.make(GameFont.STROKED_24, Color.valueOf("#f6ff5e"));
        statLabel2.setAlignment(Align.center);
        statLabels = new Array<>();
        statLabels.add(statLabel1);
        statLabels.add(statLabel2);

        Table statsWrapper = new Table();
        statsWrapper.defaults().padBottom(10);
        statsWrapper.add(statLabel1);
        statsWrapper.row();
        statsWrapper.add(statLabel2);
        statsWrapper.pack();
        statsWrapper.setOrigin(Align.center);

        // Traced through createOfferPowerSpine: track 0 loops bundle-1, and each time
        // roll-nuclear-intro completes, roll-nuclear-idle starts looping on track 1.
        offerSpine = createOfferPowerSpine("bundle-1", "roll-nuclear-intro", "roll-nuclear-idle", 50f);

        Table offerSpineLayer = new Table();
        offerSpineLayer.setFillParent(true);
        offerSpineLayer.add(offerSpine).padBottom(130f);

        // These three wrappers stay attached for the dialog's life, apart from the rarity labels
        // the base class attaches and detaches.
        offerSpine.attachActorToBone(SPECIAL_REWARD_BONE, rewardConfigWrapper);
        offerSpine.attachActorToBone(LEVEL_BONE, itemLevelWrapper);
        offerSpine.attachActorToBone(REWARD_STATS_BONE, statsWrapper);

        return offerSpineLayer;
    }

    private BorderedTable constructRewardsContainer() {
        rewardsContainer = new WidgetsContainer<>(246, 253, 4, 29);

        Table banner = constructBannerSegment();
        Table decorationLayer = constructDecorationLayer();
        Table badgeLayer = constructBadgeLayer();

        BorderedTable rewardsContainerWrapper = new BorderedTable();
        rewardsContainerWrapper.setPressedScale(1f);
        Drawable background = Squircle.SQUIRCLE_60_100.getDrawable(Color.valueOf("#ffebda"));
        rewardsContainerWrapper.setBackground(background);
        rewardsContainerWrapper.setBorderDrawable(Resources.getDrawable("ui-offer-power-bg-stroke"));
        rewardsContainerWrapper.addActor(decorationLayer);
        rewardsContainerWrapper.add(banner).colspan(2);
        rewardsContainerWrapper.row();
        rewardsContainerWrapper.add(rewardsContainer).padBottom(40f).expand().center().padBottom(40f);
        // The badge layer is added after the border is brought forward, so as the last child it
        // draws over everything added before it.
        rewardsContainerWrapper.bringBorderFront();
        rewardsContainerWrapper.addActor(badgeLayer);
        return rewardsContainerWrapper;
    }

    private Table constructBannerSegment () {
        // Created with the POWER_INCREASE_X key; the base setData calls format on it with the
        // presenter's power-up value.
        powerUpLabel = Labels.make(GameFont.STROKED_36, I18NKeys.POWER_INCREASE_X.getKey());

        Table triangles = constructBannerTrianglesSegment();

        Table powerUpBackground = new Table();
        powerUpBackground.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#eb4b32")));
        powerUpBackground.add(powerUpLabel).expandX().padTop(25f);

        Table banner = new Table();
        banner.add(powerUpBackground).height(100f).growX();
        banner.row();
        banner.add(triangles);
        return banner;
    }

    /**
     * Ten full triangles at 115 wide plus one half triangle at 85 make a strip 10 * 115 + 85 =
     * 1235 wide.
     */
    private Table constructBannerTrianglesSegment () {
        Table triangles = new Table();

        triangles.defaults().size(115f, 72f);

        for (int i = 0; i < 10; i++) {
            Image triangle = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-full", Color.valueOf("#eb4b32")));
            triangles.add(triangle);
        }

        Image triangle = new Image(Resources.getDrawable("ui-offer-trio-bg-triangle-half", Color.valueOf("#eb4b32")));
        triangles.add(triangle).size(85, 72f);
        return triangles;
    }

    /**
     * The patterns are placed at absolute positions with addActor inside a fill-parent table,
     * outside the cell layout.
     */
    private Table constructDecorationLayer () {
        Image squarePattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-5", Color.valueOf("#e1c1ad")));
        squarePattern.setScaling(Scaling.fit);
        Image pyramidPattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-4", Color.valueOf("#e1c1ad")));
        pyramidPattern.setScaling(Scaling.fit);
        Image spherePattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-7", Color.valueOf("#d9c09c")));
        spherePattern.setScaling(Scaling.fit);
        Image radiationPattern = new Image(Resources.getDrawable("ui-offer-trio-bg-pattern-6", Color.valueOf("#d9c09c")));
        radiationPattern.setScaling(Scaling.fit);

        squarePattern.setSize(51f, 60f);
        pyramidPattern.setSize(33f, 55f);
        spherePattern.setSize(140f, 145f);
        radiationPattern.setSize(140f, 145f);

        squarePattern.setPosition(100f, 380f);
        pyramidPattern.setPosition(1000f, 70f);
        spherePattern.setPosition(2f, 3f);
        radiationPattern.setPosition(1130f, 9f);


        Table popUpInnerDecorationTable = new Table();
        popUpInnerDecorationTable.setFillParent(true);
        popUpInnerDecorationTable.addActor(squarePattern);
        popUpInnerDecorationTable.addActor(pyramidPattern);
        popUpInnerDecorationTable.addActor(spherePattern);
        popUpInnerDecorationTable.addActor(radiationPattern);
        return popUpInnerDecorationTable;
    }

    /**
     * valueMulLabel is filled with the presenter's sale value by the base setData. The -70 top
     * padding lets the badge stick up past the panel's top edge.
     */
    private Table constructBadgeLayer () {
        valueMulLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#8ceb2f"));

        ILabel valueText = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

        Table badge = new Table();
        badge.setBackground(Resources.getDrawable("ui-hero-pack-badge"));
        badge.add(valueMulLabel);
        badge.row();
        badge.add(valueText).padBottom(10f);

        Table popUpInnerDecorationTable = new Table();
        popUpInnerDecorationTable.setFillParent(true);
        popUpInnerDecorationTable.add(badge).size(215f, 215f).expand().top().right().padTop(-70f).padRight(30f);
        return popUpInnerDecorationTable;
    }

    /**
     * Builds one bone name per rarity, for example a constant named ABC gives text-draw-abc, and
     * attaches the translated rarity title there through the base class. Locale.ENGLISH keeps the
     * lower-casing the same whatever the device locale.
     */
    private void attachAllMilitaryRarityLabels () {
        if (offerSpine == null || offerSpine.getSkeleton() == null) {
            return;
        }
        // each rarity has an optional text bone named after it in the offer skeleton
        for (MilitaryRarity rarity : MilitaryRarity.CACHE) {
            String rarityBone = "text-draw-" + rarity.name().toLowerCase(Locale.ENGLISH);
            if (offerSpine.getSkeleton().findBone(rarityBone) == null) {
                continue;
            }
            CharSequence rarityText = API.get(Localization.class).getTranslatedKey(rarity.getTitle());
            attachDropRarityLabel(offerSpine, rarityBone, rarityText);
        }
    }

    /**
     * A payload of the wrong type, a null item or a null rarity is logged, and the method returns
     * before any widget is touched.
     */
    @Override
    protected void bindSpecialReward (ARewardPayload reward) {
        if (!(reward instanceof MilitaryGearPayload)) {
            log.error("Power up gear special reward payload is not MilitaryGearPayload");
            return;
        }
        MilitaryGearPayload gearReward = (MilitaryGearPayload) reward;

        MilitaryGear gear = gearReward.getItem();
        if (gear == null) {
            log.error("Power up gear special reward payload has null item");
            return;
        }
        if (gear.getRarity() == null) {
            log.error("Power up gear special reward item has null rarity");
            return;
        }

        int labelIndex = 0;
        // Only MISC_STAT and ANTI_STAT entries are shown, in the stats map's iteration order. With
        // three qualifying stats the loop stops after two; with one, the loop below blanks the
        // second label.
        for (ObjectFloatMap.Entry<MStat> stat : gear.getStats()) {
            MStat.StatType statType = stat.key.getStatType();
            if (statType != MStat.StatType.MISC_STAT && statType != MStat.StatType.ANTI_STAT) {
                continue;
            }
            // Each label reads the translated stat name, a space, then the value formatted as a
            // percent.
            String statValue = MiscUtils.formatPercent(stat.value);
            CharSequence statName = API.get(Localization.class).getTranslatedKey(stat.key.getTitle());
            statLabels.get(labelIndex).setText(MiscUtils.append(statName, " ", statValue));
            labelIndex++;
            if (labelIndex >= statLabels.size) {
                break;
            }
        }
        for (int i = labelIndex; i < statLabels.size; i++) {
            statLabels.get(i).setText("");
        }

        // Shown as getLevel() + 1, so a level of 0 displays as 1.
        itemLevelLabel.format(gear.getLevel() + 1);
        attachAllMilitaryRarityLabels();
        specialAttachmentImage.setDrawable(gear.getIcon());
    }

    /**
     * Plays roll-nuclear-intro once on track 1. Its completion fires the callback set up in
     * createOfferPowerSpine, which loops roll-nuclear-idle on track 1.
     */
    @Override
    protected void playOfferIntroAnimation () {
        if (offerSpine == null) {
            return;
        }
        offerSpine.playAnimation(1, "roll-nuclear-intro", false);
    }

    /**
     * Gives base logs such as "Power up gear offer has no cost".
     */
    @Override
    protected String getOfferLogName () {
        return "Power up gear";
    }
}
