/*
 * Fills the base gear panel for military gear. An overlay on the general segment shows the
 * equipped flag at the top right and a booster button at the bottom right. The advanced segment
 * holds a power tab, best-stat badges, a stats widget and the equipped item containers. setData
 * first runs the base flow and then asks MissionsManager for one summed stat map. Power, badges
 * and stat rows all come from that map, while the booster, flag and item containers come from the
 * military gear data. Click handlers use fields that the latest setData filled.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.MissionStatPerkData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryGearData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTextTable;
import com.dralevia.zombieoutpost.ui.widgets.DynamicPlayerStatWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.MissionItemInfoView;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.FlagEquippedItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PlayerEquipInfoContainer;

public class MilitaryGearInfoView extends GearInfoView {

    protected DynamicPlayerStatWidget playerStatsWidget;
    protected PlayerEquipInfoContainer playerEquipInfoContainer;

    private NameSpineCountWidget powerWidget;

    private BorderedTextTable badge;
    private BorderedTextTable antiBadge;
    /**
     * The cells are kept so that updateStatBadges can detach or reattach each badge without
     * rebuilding the table.
     */
    private Cell<BorderedTextTable> antiBadgeCell;
    private Cell<BorderedTextTable> badgeCell;


    private FlagEquippedItemContainer flagItemContainer;
    private MissionItemInfoView<MFlagItem> enemyFlagInfoView;

    protected PressableTable bonusTable;
    protected Image bonusImage;

    private Table generalSegmentOverlay;

    /**
     * The overlay is built after super so the general segment already exists; assemble needs both.
     */
    public void initComponents () {
        super.initComponents();
        this.generalSegmentOverlay = constructGeneralSegmentOverlay();
    }

    /**
     * stack puts the overlay over the general segment in a single cell, so its corners line up
     * with the avatar overlay's 45-unit inset.
     */
    public void assemble () {
        stack(generalInfoSegment, generalSegmentOverlay);

        row();

        add(advancedInfoSegment);
    }


    @Override
    protected void initAdditionalGeneralUserInfoSegment (Table table) {

    }

    @Override
    protected void initAdvancedInfoSegment (Table table) {
        Table statsSegment = constructStatsSegment();

        this.playerEquipInfoContainer = new PlayerEquipInfoContainer();

        table.defaults().growX().space(32);
        table.add(statsSegment);
        table.row();
        table.add(this.playerEquipInfoContainer);
    }

    private Table constructGeneralSegmentOverlay () {
        this.flagItemContainer = new FlagEquippedItemContainer();

        this.flagItemContainer.getIconCell().size(90);

        this.flagItemContainer.setIconPaddingBottom(35);
        this.flagItemContainer.getStarWidgetCell().padLeft(18).padTop(15);


        this.enemyFlagInfoView = new MissionItemInfoView<>();
        // The toast appears only when the container holds an item; refreshFlag keeps
        // enemyFlagInfoView in step with that item.
        this.flagItemContainer.setOnClick(() -> {
            if (this.flagItemContainer.getItemSaveData() != null) {
                ToastSystem.getInstance().showToast(this.flagItemContainer, this.enemyFlagInfoView);
            }
        });


        Table levelBonusSegment = constructLevelBonusSegment();


        Table table = new Table();
        table.pad(45);
        // Expanding, right-aligned defaults push the flag to the top-right corner and the bonus
        // button to the bottom-right corner. This mirrors the avatar and title on the left.
        table.defaults().expand().right();

        table.add(flagItemContainer).size(155).top();
        table.row();
        table.add(levelBonusSegment).size(155).bottom();

        return table;
    }

    private Table constructStatsSegment () {
        this.playerStatsWidget = DynamicPlayerStatWidget.MAKE_FOR_PLAYER(Color.valueOf("f4e7de"), true);
        this.playerStatsWidget.pad(50, 55, 35, 75);

        Table badgeTable = constructPlayerStatBadgeTable();

        this.powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.BOLD_24)
                .labelColor(Color.valueOf("#dd5739"))
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(70, 0.63f, 20, 0)
                .addCountLabel();
        this.powerWidget.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#f4e7de")));
        this.powerWidget.pad(0, 45, 0, 40);

        Table table = new Table();

        // The negative bottom padding makes the power tab overlap the stats panel by 10 units.
        // Badges sit on the right of the same row, and the stats widget below spans both columns.
        table.add(powerWidget).expandX().left().padLeft(25).padBottom(-10);
        table.add(badgeTable).padRight(20);
        table.row();
        table.add(this.playerStatsWidget).growX().colspan(2);

        return table;
    }

    /**
     * The image starts empty; updateBooster sets both its drawable and the table's click handler
     * on every setData.
     */
    private Table constructLevelBonusSegment () {
        this.bonusImage = new Image();
        this.bonusImage.setScaling(Scaling.fit);


        this.bonusTable = new PressableTable();
        this.bonusTable.add(this.bonusImage).size(150);

        return this.bonusTable;
    }

    /**
     * Both badges share one style and start with empty text; updateStatBadges sets the text and
     * whether each is shown.
     */
    private Table constructPlayerStatBadgeTable () {
        this.badge = new BorderedTextTable(
                Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#43a6f2")),
                Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#2e8bd3")),
                GameFont.BOLD_20,
                Color.WHITE,
                "");

        this.antiBadge = new BorderedTextTable(
                Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#43a6f2")),
                Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("#2e8bd3")),
                GameFont.BOLD_20,
                Color.WHITE,
                "");

        this.badge.getLabelCell().padLeft(10).padRight(10);
        this.antiBadge.getLabelCell().padLeft(10).padRight(10);

        Table table = new Table();

        table.defaults().spaceLeft(15);
        this.badgeCell = table.add(this.badge);
        this.antiBadgeCell = table.add(this.antiBadge);

        return table;
    }

    @Override
    public void setData(IPlayerInfoData data) {
        // super runs first: it stores data and calls setCharacter, which reads the military gear
        // from this.data.
        super.setData(data);
        PlayerMilitaryGearData gearData = data.getMilitaryGearData();

        // One summed map feeds power, badges and the stats widget, so all three show the same
        // numbers.
        ObjectFloatMap<MStat> additionalStats = API.get(MissionsManager.class).getSummedPlayerStats(gearData);
        float power = MissionsManager.calculatePower(additionalStats);

        updatePower(power);

        updateStatBadges(additionalStats);

        updateBooster(gearData.getBooster());

        refreshFlag(gearData.getEquippedItems().get(MissionItemData.ItemSlot.FLAG));

        playerStatsWidget.updateFrom(additionalStats);

        this.playerEquipInfoContainer.refreshItems(gearData);
    }

    private void updatePower(float power){
        // The friendly text becomes a String before free() returns the pooled number, so nothing
        // kept afterwards refers to it.
        BigNumber tempNumber = BigNumber.pool(power);
        String content = tempNumber.getFriendlyString(3, true, true).toString();
        tempNumber.free();
        powerWidget.setCount(content);

        // The count colour is chosen by comparing power with the no-argument calculatePower(). One
        // colour is used strictly above that value and another at or below it.
        if(power > MissionsManager.calculatePower()){
            this.powerWidget.setCountLabelColor(Color.valueOf("#fd6c67"));
        }else {
            this.powerWidget.setCountLabelColor(Color.valueOf("#519f4f"));
        }
    }

    /**
     * A null item only empties the slot and leaves enemyFlagInfoView unchanged. Any non-flag item
     * throws IllegalArgumentException. The info view is filled from what the container holds after
     * setData.
     */
    public void refreshFlag (MEquipItem equipItem) {
        if (equipItem == null) {
            flagItemContainer.setEmpty();
        } else {
            if(!(equipItem instanceof MFlagItem)) throw new IllegalArgumentException("Wrong data model");

            flagItemContainer.setData((MFlagItem)equipItem);

            this.enemyFlagInfoView.setItem(flagItemContainer.getItemSaveData());
            this.enemyFlagInfoView.setRarity(flagItemContainer.getItemSaveData().getRarity());
        }
    }

    /**
     * setActor(null) takes a badge out of the layout, so it leaves no gap where visibility alone
     * would keep its space. For example, with no best anti-stat only the best-stat badge remains,
     * and the badge table shrinks to fit it.
     */
    protected void updateStatBadges(ObjectFloatMap<MStat> playerStats){
        MStat bestStat = MissionsManager.getBestStat(playerStats);
        MStat bestAntiStat = MissionsManager.getBestAntiStat(playerStats);

        if(bestStat == null) {
            this.badge.setVisible(false);
            this.badgeCell.setActor(null);
        }else{
            this.badge.setVisible(true);
            this.badgeCell.setActor(this.badge);
            this.badge.getLabel().setText(bestStat.getTitle());
        }

        if(bestAntiStat == null) {
            this.antiBadge.setVisible(false);
            this.antiBadgeCell.setActor(null);
        }else{
            this.antiBadge.setVisible(true);
            this.antiBadgeCell.setActor(this.antiBadge);
            this.antiBadge.getLabel().setText(bestAntiStat.getTitle());
        }
    }

    /**
     * A null booster shows the flag icon and a toast with the banner text. Any other value shows
     * the "epic-banner" perk icon and description; the string only decides the branch. Each call
     * replaces the click handler, so the toast always matches the latest data.
     */
    private void updateBooster(String booster){
        Drawable drawable;
        if(booster == null) {
            drawable = Resources.getDrawable("ui/icons/ui-arena-flag-icon");
            this.bonusTable.setOnClick(() -> {
                ToastSystem.getInstance().showToast(bonusImage, I18NKeys.BANNER.getKey(), 1000f, GameFont.BOLD_24, ColorLibrary.AMERICANO.getColor());
            });
        }else{
            MissionStatPerkData perkData = GameData.get().getStatPerkData("epic-banner");
            drawable = perkData.getIcon();
            this.bonusTable.setOnClick(() -> {
                ToastSystem.getInstance().showToast(bonusImage, perkData.getDescription(), 1000f, GameFont.BOLD_24, Color.WHITE);
            });
        }

        this.bonusImage.setDrawable(drawable);
    }

    @Override
    public void setCharacter (PlayerGeneralData data) {
        spineActor.updateWithOwnedCharacterData(data.getCharacterName(), this.data.getMilitaryGearData().getEquippedItems());
        wrapper.toFront();
    }


}
