/*
 * Stacks a GearInfoComponent above two stat blocks: the item's own active stats and the bonus
 * stats of its current skin. setData drives everything. It stores the item, forwards it to the
 * info panel, rebuilds the gear stat widgets, then shows the skin stats for the item's skin.
 * updateSkinStats reads the stored item's slot, so it can only be called on its own after setData.
 * Stat widgets are taken from the shared pool, and each container is cleared before it is
 * refilled.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatWidget;

public class GearStatInfoComponent extends Table {

    private final GearInfoComponent gearInfoComponent;

    /**
     * Null until setData; updateSkinStats dereferences it.
     */
    private MMilitaryGearItem data;

    private final WidgetsContainer<StatWidget> gearStatsContainer;
    private final WidgetsContainer<StatWidget> skinStatsContainer;
    private final Table emptyStatsTable;
    /**
     * This cell has a fixed height of 160 and starts empty. updateSkinStats fills it with either
     * the skin stat list or the "no skin stats" table.
     */
    private final Cell<?> skinStatsContainerCell;

    public MMilitaryGearItem getData () {
        return data;
    }

    public GearInfoComponent getGearInfoComponent () {
        return gearInfoComponent;
    }

    public GearStatInfoComponent() {
        gearInfoComponent = new GearInfoComponent();

        ILabel gearStatLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.GEAR_STATS.getKey());

        gearStatsContainer = new WidgetsContainer<>(340, 40, 3, 30);
        Drawable gearStatsBackground = Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9e91"));
        gearStatsContainer.setBackground(gearStatsBackground);
        gearStatsContainer.pad(25);

        ILabel skinStatsLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.SKIN_STATS.getKey());
        skinStatsContainer = new WidgetsContainer<>(340, 40, 3, 30);
        skinStatsContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9e91")));
        skinStatsContainer.pad(25f);

        ILabel noSkinStatsLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#847466"), I18NKeys.NO_SKIN_STATS.getKey());
        emptyStatsTable = new Table();
        emptyStatsTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9e91")));
        emptyStatsTable.add(noSkinStatsLabel);

        defaults().spaceTop(20);


        add(gearInfoComponent).growX();
        row();
        add(gearStatLabel);
        row();
        add(gearStatsContainer).growX();
        row();
        add(skinStatsLabel);
        row();
        skinStatsContainerCell = add().growX().height(160);
    }

    /**
     * Goes through MStat.cache so gear stats always appear in that fixed order. Zero values are
     * dropped: with active stats {A: 5, B: 0}, only A gets a widget. The OrderedMap keeps that
     * order for the loop below.
     */
    private void updateGearStats (MMilitaryGearItem gearItem) {
        ObjectFloatMap<MStat> statValues = gearItem.getActiveStats();

        OrderedMap<MStat, Float> statValuesOrdered = new OrderedMap<>();
        for (MStat stat : MStat.cache) {
            float value = statValues.get(stat, 0f);
            if (value == 0f) {
                continue;
            }
            statValuesOrdered.put(stat, value);
        }

        // Clears the previous item's widgets before adding new ones, so stats do not pile up
        // across setData calls.
        gearStatsContainer.freeChildren();
        for (ObjectMap.Entry<MStat, Float> entry : statValuesOrdered) {
            StatWidget statWidget = Pools.obtain(StatWidget.class);
            statWidget.setStat(entry.key, entry.value);

            LabelStyle labelStyle = API.get(Resources.class).getLabelStyle(20, FontType.BOLD);
            statWidget.getTextLabel().setStyle(labelStyle);
            statWidget.getTextLabel().setColor(Color.valueOf("#49403d"));

            statWidget.getValueLabelCell().padBottom(10);
            statWidget.getValueLabel().setColor(Color.valueOf("#f4e7de"));

            gearStatsContainer.add(statWidget);
        }
    }

    /**
     * An empty stats map shows the placeholder table and returns before skinStatsContainer is
     * cleared. Its old widgets stay inside it but are not shown.
     */
    public void updateSkinStats (String transmogSkin) {
        ObjectFloatMap<MStat> statValues = GameData.get().getSkinDataOrDefault(transmogSkin, data.getSlot()).getStatsMap();
        if (statValues.isEmpty()) {
            skinStatsContainerCell.setActor(emptyStatsTable);
            return;
        }
        skinStatsContainerCell.setActor(skinStatsContainer);
        skinStatsContainer.freeChildren();

        // ObjectFloatMap has no set order, so skin stats are not sorted like gear stats.
        for (ObjectFloatMap.Entry<MStat> entry : statValues) {
            StatWidget statWidget = Pools.obtain(StatWidget.class);
            // Skin stat values are divided by 100 before display; a stored 15 is passed to the
            // widget as 0.15.
            statWidget.setBonusStat(entry.key, entry.value / 100f);

            LabelStyle labelStyle = API.get(Resources.class).getLabelStyle(20, FontType.BOLD);
            statWidget.getTextLabel().setStyle(labelStyle);
            statWidget.getTextLabel().setColor(Color.valueOf("#49403d"));

            statWidget.getValueLabel().setColor(Color.valueOf("#96f094"));
            statWidget.getValueLabelCell().padBottom(10);

            skinStatsContainer.add(statWidget);
        }
    }

    /**
     * The order matters: data must be stored before updateSkinStats reads its slot. The skin shown
     * is the item's own skin, passed through getSkin.
     */
    public void setData (MMilitaryGearItem data) {
        this.data = data;
        gearInfoComponent.setData(data);
        updateGearStats(data);
        updateSkinStats(data.getSkin());
    }
}
