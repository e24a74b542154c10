/*
 * Builds a loot-item panel as a Table with two columns: one for the gear icon, rarity label and
 * power-difference widget, and one for stats. One StatRowWidget per MStat is built once and
 * cached. setData clears the stats column and re-adds only the rows where the shown item or the
 * item it is compared with has a positive value. setCurrent marks every cached row as current and
 * shows an "in use" overlay on the icon.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.MilitaryGearContainer;

import java.util.Iterator;

public class MissionLootItemBlockWidget extends Table {
    /**
     * A field initializer runs before the constructor body, so this overlay exists when the
     * constructor adds it to the icon container.
     */
    private final Table inUseLayer = constructInUseLayer();
    private final MilitaryGearContainer itemIconContainer = new MilitaryGearContainer();


    private Table statsSegment;

    public MilitaryGearContainer getItemIconContainer() {
        return itemIconContainer;
    }

    private final ILabel rarityLabel;

    public ILabel getItemNameLabel() {
        return itemNameLabel;
    }

    private final ILabel itemNameLabel;
    private final PowerDiffWidget powerDiffWidget;
    private final Cell<?> powerDiffWidgetCell;

    public PowerDiffWidget getPowerDiffWidget() {
        return powerDiffWidget;
    }

    public Cell<?> getPowerDiffWidgetCell() {
        return powerDiffWidgetCell;
    }

    /**
     * Rows are kept across setData calls and only re-attached, so each stat's widget is built
     * once.
     */
    private ObjectMap<MStat, StatRowWidget> statStatWidgetObjectMap;


    public MissionLootItemBlockWidget() {
        itemIconContainer.addActor(inUseLayer);

        rarityLabel = Labels.make(GameFont.STROKED_24, "");
        itemNameLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#534b46"), "");
        powerDiffWidget = new PowerDiffWidget(GameFont.STROKED_28, 90);

        Table itemIconTable = new Table();
        itemIconTable.add(itemIconContainer).size(322, 322);
        itemIconTable.row();
        itemIconTable.add(rarityLabel).spaceTop(20);
        itemIconTable.row();
        // The cell is kept so callers can resize or collapse the power-difference area later.
        powerDiffWidgetCell = itemIconTable.add(powerDiffWidget).spaceTop(20);

        // Besides returning the table, this sets statsSegment and the stat row map, which
        // updateStats needs.
        Table statsTable = constructStatsSegment();

        // Table defaults apply only to cells added afterwards, so this must come before the two
        // add calls.
        defaults().top().space(20);

        add(itemIconTable);
        add(statsTable).growX();
    }

    private Table constructStatsSegment() {
        statsSegment = new Table();
        statsSegment.top().defaults().growX().space(10);

        statStatWidgetObjectMap = new ObjectMap<>();

        for (MStat stat : MStat.values()) {
            // Rows are configured here but not added; updateStats decides which ones go into the
            // segment.
            StatRowWidget widget = new StatRowWidget(stat);
	        widget.getLabel().setEllipsis(true);
	        widget.getStatLabelCell().width(400);
			widget.getValueLabelCell().padBottom(15);
            statStatWidgetObjectMap.put(stat, widget);
        }

        return statsSegment;
    }

    private Table constructInUseLayer() {
        ILabel inUseText = Labels.make(GameFont.STROKED_24, Color.valueOf("#96F094"), I18NKeys.TACTICALS_IN_USE.getKey());
        Table table = new Table();
        // Filling its parent lets the label sit centered over the whole icon container.
        table.setFillParent(true);
        table.add(inUseText);

        table.setVisible(false);

        return table;

    }

    /**
     * currentItem must be non-null; a null equippedItem makes each compared value 0.
     */
    public void setData (MMilitaryGearItem currentItem, MMilitaryGearItem equippedItem) {
        itemIconContainer.setData(currentItem);
        itemIconContainer.setLevel(currentItem.getLevel());
        updateStats(currentItem, equippedItem);

        MilitaryGearRarityData militaryGearRarityData = currentItem.getMilitaryGearRarityData();
        rarityLabel.setText(militaryGearRarityData.getMilitaryGearRarityStyle().getTitle());
        rarityLabel.setColor(militaryGearRarityData.getMilitaryGearRarityStyle().getBackgroundColor());

        itemNameLabel.setText(currentItem.getTitle());

    }

    private void updateStats(MMilitaryGearItem itemToDisplay, MMilitaryGearItem itemToCompare) {
	    // Removing the previous rows first lets the cached widgets be added again without
	    // duplicates.
	    statsSegment.clearChildren();

	    for (MStat stat : MStat.values()) {
		    float value = itemToDisplay.getActiveStats().get(stat, 0f);

		    float prevFinalValue = 0;

		    if(itemToCompare != null) {
			    prevFinalValue = itemToCompare.getActiveStats().get(stat, 0f);
		    }

			// Non-percentage stats are rounded:
		    if(!stat.isPercentageStat()) {
			    // Math.round turns 12.6 into 13 and 12.4 into 12, while percentage stats keep
			    // their fractions for display.
			    value = Math.round(value);
			    prevFinalValue = Math.round(prevFinalValue);
		    }

		    // A stat that is 0 on both items gets no row; a stat the new item lacks but the
		    // compared item has still shows, with value 0.
		    if((value > 0 || prevFinalValue > 0)) {
			    StatRowWidget statRowWidget = (StatRowWidget) statStatWidgetObjectMap.get(stat);

	            statRowWidget.setValues(value, prevFinalValue);

				// The tighter padding depends on how many stats the compared item has: with 6 it
				// uses pad(0,20,0,15), and with 5 or fewer, or with no compared item, it uses
				// pad(6,20,5,15).
				if(itemToCompare != null && itemToCompare.getActiveStats().size > 5) {
					statRowWidget.getStatRowWrapper().pad(0,20,0,15);
				} else {
					statRowWidget.getStatRowWrapper().pad(6,20,5,15);
				}

			    statsSegment.add(statRowWidget).row();
		    }
	    }
    }

    public void setCurrent() {
        // Flags every cached row, including rows not currently attached by updateStats.
        Iterator<ObjectMap.Entry<MStat, StatRowWidget>> iterator = statStatWidgetObjectMap.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<MStat, StatRowWidget> entry = iterator.next();
            StatRowWidget row = entry.value;

            row.setCurrent(true);
        }

        inUseLayer.setVisible(true);
    }

    public void setIcon (Drawable image) {
        itemIconContainer.setIcon(image);
    }
}
