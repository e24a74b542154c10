/*
 * Shows one tile per peaceful gear slot, holding the equipped item with a "+N%" profit label over
 * its bottom edge. The constructor builds a tile and a label for each slot once. update reads the
 * equipped gear from the save and refreshes each tile's data. It also sets the label text from the
 * gear balance's profit percent for the item's rarity and level. Tapping a tile opens the
 * owned-gear info dialog when that slot has an item.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.gears.OwnedGearInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear.EquipGearWidget;

public class TotalGearsBoostContainer extends Table {

    /**
     * Filled in PeacefulGearSlot.CACHED order and read back by slot ordinal in update, so the two
     * orders must match.
     */
    private final Array<ILabel> boostLabels;
    private final ObjectMap<PeacefulGearSlot, EquipGearWidget> equippedSlotWidgetMap;


    public TotalGearsBoostContainer() {
        setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#c2b8b0")));

        boostLabels = new Array<>();
        equippedSlotWidgetMap = new ObjectMap<>();

        add(constructPeacefulGearSegment()).growX();
    }

    private Table constructPeacefulGearSegment() {
        Table peacefulSegment = new Table();
        peacefulSegment.defaults().size(180).spaceLeft(81);

        for(PeacefulGearSlot slot: PeacefulGearSlot.CACHED) {
            final ILabel label = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            boostLabels.add(label);

            final Table labelTable = new Table();
            // Fill-parent makes the label table cover the whole tile so the label can sit at its
            // bottom edge.
            labelTable.setFillParent(true);
            labelTable.add(label).expand().bottom();

            final EquipGearWidget equipGearWidget = new EquipGearWidget(slot);
            equipGearWidget.setOnClick(() -> {
                // The data is read at click time, so the handler follows whatever update last set,
                // and an empty slot does nothing.
                if(equipGearWidget.getItemSaveData() != null) {
                    OwnedGearInfoDialog.SHOW(equipGearWidget.getItemSaveData());
                }
            });
            equipGearWidget.setShowLevel(false);
            equipGearWidget.addActor(labelTable);
            equippedSlotWidgetMap.put(slot, equipGearWidget);

            peacefulSegment.add(equipGearWidget);
        }
        return peacefulSegment;
    }



    public void update () {
        final IntMap<ItemSaveData> equippedGears = API.get(SaveData.class).get().getEquippedPeacefulGear();
        final PeacefulGearBalance pcb = GameData.get().getPcb();
        for(PeacefulGearSlot slot: PeacefulGearSlot.CACHED) {
            final ItemSaveData slotData = equippedGears.get(slot.ordinal());
            final EquipGearWidget equipGearWidget = equippedSlotWidgetMap.get(slot);
            // Data may be null for an empty slot; level display and the locked look are forced off
            // on every update.
            equipGearWidget.setData(slotData);
            equipGearWidget.setShowLevel(false);
            equipGearWidget.setLockedView(false);

            if(slotData != null) {
                // The level is cast to int, dropping any fraction, before the percent lookup.
                final int boostVal = pcb.getItemProfitPercent(slotData.getRarity(), (int) slotData.getLevel());
                ILabel label = boostLabels.get(slot.ordinal());
                // The shared builder is emptied first so text from earlier use does not leak in;
                // the label becomes "+", the formatNumber result, then "%".
                MiscUtils.builder.setLength(0);
                label.setText(MiscUtils.builder.append("+").append(MiscUtils.formatNumber(boostVal)).append("%").toString());
                label.setVisible(true);
            }
        }
    }


}
