/*
 * Fills the base gear panel for peaceful gear. It adds a level tab and a total-revenue box, and
 * its advanced segment holds one gear widget per peaceful slot above a scrolling stats list.
 * setData runs the base flow and then takes the peaceful gear data: the global level feeds the
 * level labels. The equipped-gear map feeds the revenue figure, the per-slot widgets and the stats
 * container. Tapping a filled slot opens MinimalGearInfoDialog for that item.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerPeacefulGearData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.gears.MinimalGearInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearStatsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.EquipGearWidget;

public class PeacefulGearInfoView extends GearInfoView {

    private Table levelInfoSegment;

    private ILabel levelLabel;
    private ILabel levelNameLabel;

    private ILabel revenueLabel;
    private PeacefulGearStatsContainer peacefulGearStatsContainer;
    private ObjectMap<PeacefulGearSlot, EquipGearWidget> gearContainers;

    /**
     * The level tab is built after super; assemble places it between the general and revenue
     * segments.
     */
    public void initComponents () {
        super.initComponents();

        levelInfoSegment = constructLevelInfoSegment();
    }

    @Override
    public void assemble () {
        add(generalInfoSegment);
        row();
        // fill(false, false) keeps the tab at its own 600 width and height despite the inherited
        // growX. The zero spaceBottom here and spaceTop below let the tab meet the revenue box
        // with no gap.
        add(levelInfoSegment).width(600).spaceBottom(0).fill(false, false);
        row();
        add(this.userInfoSegment).spaceTop(0).width(950);
        row();
        add(advancedInfoSegment);
    }

    /**
     * Both labels start empty; setPeacefulLevelInfo sets them on every setData.
     */
    private Table constructLevelInfoSegment () {
        levelLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("48403d"));
        levelNameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("48403d"));

        Image starImage = new Image(Resources.getDrawable("ui/ui-prestige-icon"), Scaling.fit);

        Table table  = new Table();
        table.defaults().space(20);
        table.pad(5);

        table.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#f4e7de")));

        table.add(starImage).size(45);
        table.add(levelLabel);
        table.add(levelNameLabel);

        return table;
    }

    @Override
    protected void initAdditionalGeneralUserInfoSegment (Table table) {
        table.add(constructTotalRevenueSegment()).growX().height(180);
    }

    @Override
    protected void initAdvancedInfoSegment (Table table) {
        Table equippedGearSegment = constructEquippedGearSegment();

        this.peacefulGearStatsContainer = new PeacefulGearStatsContainer();
        // The stats container scrolls inside a fixed 420-unit height, so a long stats list does
        // not stretch the panel.
        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(peacefulGearStatsContainer);

        table.defaults().growX().space(30);

        table.add(equippedGearSegment);
        table.row();
        table.add(scrollPane).height(420);
    }

    private Table constructTotalRevenueSegment () {
        ILabel title = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.TOTAL_REVENUE_INCREASE.getKey());
        title.setWrap(true);
        title.setAlignment(Align.center);

        Image revenueIcon = new Image(Resources.getDrawable("ui/icons/ui-revenue-increase-icon"), Scaling.fit);
        revenueIcon.setScaling(Scaling.fit);

        revenueLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"));

        Table revenueSegment = new Table();
        revenueSegment.defaults().expandX().space(35);
        revenueSegment.add(revenueIcon).size(75);
        revenueSegment.add(revenueLabel);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#f4e7de")));
        table.add(title).width(600);
        table.row();
        table.add(revenueSegment);

        return table;
    }

    /**
     * One 232-unit EquipGearWidget is made for each slot in PeacefulGearSlot.CACHED, in that
     * order. The map is keyed by slot so that updateEquippedPeacefulGear can find each widget
     * again.
     */
    private Table constructEquippedGearSegment () {
        Table table = new Table();
        table.pad(28);
        table.defaults().size(232).space(55);
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));

        gearContainers = new ObjectMap<>();

        PeacefulGearSlot[] peacefulGearSlots = PeacefulGearSlot.CACHED;
        for (PeacefulGearSlot peacefulGearSlot : peacefulGearSlots) {
            EquipGearWidget equipGearWidget = new EquipGearWidget(peacefulGearSlot);
            // The dialog opens only for a filled slot; the (int) cast drops any fractional part of
            // the item's level.
            equipGearWidget.setOnClick(() -> {
                if(equipGearWidget.getItemSaveData() != null) {
                    DialogManager.get(MinimalGearInfoDialog.class).setData(equipGearWidget.getItemSaveData().getPeacefulGearItemData(), (int)equipGearWidget.getItemSaveData().getLevel());
                    DialogManager.show(MinimalGearInfoDialog.class);
                }
            });
            gearContainers.put(peacefulGearSlot, equipGearWidget);
            table.add(equipGearWidget);
        }

        return table;
    }

    private void setPeacefulLevelInfo (int levelNumber) {
        levelLabel.setText(GameData.get().getFormattedLevelNumber(levelNumber));
        levelNameLabel.setText(GameData.get().getLevelTitleFromGlobalLevel(levelNumber));
    }

    @Override
    public void setData(IPlayerInfoData data) {
        super.setData(data);
        PlayerPeacefulGearData peacefulGearData = data.getPeacefulGearData();
        // All three updates below read the same equipped-gear map; super runs first so
        // setCharacter can read this.data.
        setPeacefulLevelInfo(peacefulGearData.getGlobalLevel());
        recalculateGlobalRevenue(peacefulGearData.getEquippedPeacefulGear());
        updateEquippedPeacefulGear(peacefulGearData.getEquippedPeacefulGear());
        peacefulGearStatsContainer.refreshStats(peacefulGearData.getEquippedPeacefulGear());
    }

    public void recalculateGlobalRevenue (IntMap<ItemSaveData> equippedPeacefulGear) {
        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);
        // The cast truncates: a profit of 12.7 becomes 12, and the label shows "+", the formatted
        // 12 and then "%".
        int totalProfit = (int) balanceFormulas.getPlayerTotalGlobalProfit(equippedPeacefulGear);
        String profitString = MiscUtils.formatNumber(totalProfit);
        revenueLabel.setText(MiscUtils.append("+", profitString, "%"));
    }

    /**
     * The map key is the slot's ordinal. A slot with no entry gets null from IntMap.get, so its
     * widget is set to null data. Every widget's locked view is switched off on each refresh.
     */
    private void updateEquippedPeacefulGear (IntMap<ItemSaveData> equippedGearMap) {
        PeacefulGearSlot[] peacefulGearSlots = PeacefulGearSlot.CACHED;
        for (PeacefulGearSlot peacefulGearSlot : peacefulGearSlots) {
            EquipGearWidget equipGearWidget = gearContainers.get(peacefulGearSlot);
            ItemSaveData saveData = equippedGearMap.get(peacefulGearSlot.ordinal());
            equipGearWidget.setData(saveData);
            equipGearWidget.setLockedView(false);
        }
    }

    @Override
    public void setCharacter (PlayerGeneralData data) {
        spineActor.updateForPeacefulGear(this.data.getPeacefulGearData().getEquippedPeacefulGear(), data.getCharacterName());
        wrapper.toFront();
    }
}
