/*
 * Builds a read-only scene2d Table showing another player's mission loadout: a grid of military
 * gear slots, a column with pet and flag, and a row of four tactical slots. The constructor
 * creates every slot widget once and keeps them in fields. refreshItems, or the single refresh
 * methods, then copy a MissionGlobalPlayerData snapshot into those widgets, so they must only be
 * called after construction. Tapping a filled slot loads its item into the shared info view for
 * that item kind and shows it as a toast anchored to the slot; taps on empty slots do nothing.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.missions.MissionItemInfoView;

import java.util.List;

public class EnemyEquipContainer extends Table {

    /**
     * Cell size in pixels for each gear slot; the pet, flag and tactical cells use the same value
     * as a literal 200.
     */
    private static final int STANDARD_WIDGET_SIZE = 200;

    /**
     * Filled by constructMilitaryGearSegment with one container per military gear slot.
     * refreshWarGear looks containers up here, so a gear slot absent from this map would give it a
     * null container.
     */
    private final ObjectMap<MissionItemData.ItemSlot, MissionItemContainer> equipMap = new ObjectMap<>();
    private FlagEquippedItemContainer flagItemContainer;
    private PetItemContainer petItemContainer;
    /**
     * The four tactical containers in grid order; the list index is the tactical slot number that
     * setTacticals reads from the slot map.
     */
    private Array<TacticalItemContainer> tacticals = new Array<>();

    /**
     * Each item kind has one info view reused for every tap, so opening a second item of that kind
     * replaces the first one's content.
     */
    private final MissionItemInfoView<MMilitaryGearItem> enemyMilitaryGearInfoView = new MissionItemInfoView<>();
    private final MissionItemInfoView<MFlagItem> enemyFlagInfoView = new MissionItemInfoView<>();
    private final MissionItemInfoView<MPetItem> enemyPetInfoView = new MissionItemInfoView<>();
    /**
     * Before stats are shown, the HP and ATK boosts from MissionBalance are put into the map
     * returned by getActiveStats, and that map is passed to the base updateStats.
     */
    private final MissionItemInfoView<MTacticalItem> enemyTacticalView = new MissionItemInfoView<MTacticalItem>() {
        @Override
        protected void updateStats(MTacticalItem item) {
            ObjectFloatMap<MStat> stats = item.getActiveStats();
            float hp = MissionBalance.Tacticals.getTacticalHPBoost(item);
            float attack = MissionBalance.Tacticals.getTacticalAttackBoost(item);
            stats.put(MStat.HP, hp);
            stats.put(MStat.ATK, attack);

            super.updateStats(stats);
        }
    };

    public ObjectMap<MissionItemData.ItemSlot, MissionItemContainer> getEquipMap() {
        return equipMap;
    }

    /**
     * The first row holds the gear grid, which grows horizontally, and the pet/flag column 30 px
     * to its right. The second row holds the tactical strip, spanning both columns.
     */
    public EnemyEquipContainer() {
        Table warGear = constructMilitaryGearSegment();
        Table flagPetContainer = constructPetFlagContainer();
        Table tacticalSegment = constructTacticalSegment();

        add(warGear).growX();
        add(flagPetContainer).spaceLeft(30f);
        row();
        add(tacticalSegment).colspan(2).growX().spaceTop(30f);
    }

    private Table constructMilitaryGearSegment() {
        Table gearTable = new Table();

        gearTable.defaults().space(33f).size(STANDARD_WIDGET_SIZE);
        List<MissionItemData.ItemSlot> slots = MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS;

        // Counts slots added so far and starts a new table row after every third one, so six slots
        // form two rows of three.
        int index = 0;

        for (int i = 0; i < slots.size(); i++) {
            MissionItemData.ItemSlot itemSlot = slots.get(i);
            MilitaryGearContainer container = new MilitaryGearContainer(itemSlot);
            container.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.OUTER_SPACE.getColor()));
            gearTable.add(container);
            equipMap.put(itemSlot, container);
            container.setOnClick(() -> {
                // An empty slot has no item, so the tap is ignored and no toast is shown.
                if (container.getItemSaveData() == null) return;
                enemyMilitaryGearInfoView.setItem(container.getItemSaveData());
                ToastSystem.getInstance().showToast(container, enemyMilitaryGearInfoView);
            });
            index++;
            if (index % 3 == 0) {
                gearTable.row();
            }
        }

        gearTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cdcdcb")));
        gearTable.pad(45f, 0, 45f, 27f);

        return gearTable;
    }


    private Table constructPetFlagContainer() {
        Table table = new Table();

        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cdcdcb")));
        table.pad(45f, 31f, 45f, 31f);

        //pet
        petItemContainer = new PetItemContainer();
        petItemContainer.setOnClick(() -> {
            if (petItemContainer.getItemData() == null) return;
            enemyPetInfoView.setItem(petItemContainer.getItemData());
            ToastSystem.getInstance().showToast(petItemContainer, enemyPetInfoView);
        });

        petItemContainer.setEmptyBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c4b8af")));
        petItemContainer.setBorder(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#6c584a")));

        //flag
        flagItemContainer = new FlagEquippedItemContainer();
        flagItemContainer.setOnClick(() -> {
            if (flagItemContainer.getItemSaveData() == null) return;
            enemyFlagInfoView.setItem(flagItemContainer.getItemSaveData());
            ToastSystem.getInstance().showToast(flagItemContainer, enemyFlagInfoView);
        });

        // The pet sits above the flag, with a 34 px gap between them.
        table.add(petItemContainer).size(200f);
        table.row();
        table.add(flagItemContainer).size(200f).spaceTop(34f);

        return table;
    }

    private Table constructTacticalSegment() {
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cdcdcb")));

        Table grid = new Table();
        grid.pad(30f, 15f, 30f, 15f).defaults().space(25f);

        // Add slot containers to the grid
        for (int i = 0; i < 4; i++) {
            TacticalItemContainer container = new TacticalItemContainer();
            // The progress bar is hidden in every tactical slot of this view.
            container.getProgressBar().setVisible(false);
            container.setOnClick(() -> {
                if (container.getItemSaveData() == null) return;
                enemyTacticalView.setItem(container.getItemSaveData());
                ToastSystem.getInstance().showToast(container, enemyTacticalView);
            });
            grid.add(container).size(200f).expand();
            tacticals.add(container);
        }

        table.add(grid).spaceTop(10f).growX();

        return table;
    }

    /**
     * Each step updates its own widgets, so the order of these four calls does not change the
     * result.
     */
    public void refreshItems(MissionGlobalPlayerData data) {
        refreshWarGear(data);
        setTacticals(data);
        refreshFlag(data);
        refreshPet(data);
    }

    public void refreshWarGear(MissionGlobalPlayerData data) {
        ObjectMap<MissionItemData.ItemSlot, MEquipItem> equipMap1 = data.getEquippedItems();

        List<MissionItemData.ItemSlot> slots = MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS;
        for (MissionItemData.ItemSlot slot : slots) {
            MissionItemContainer container = equipMap.get(slot);
            // This tests the key rather than the value, so a slot mapped to null would pass null
            // to setData instead of emptying the slot.
            if (equipMap1.containsKey(slot)) {
                container.setData(equipMap1.get(slot));
            } else {
                container.setEmpty();
            }
        }
    }

    public void setTacticals(MissionGlobalPlayerData data) {
        IntMap<String> tacticalMap = data.getTacticalSlots();
        ObjectMap<String, MTacticalItem> inventory = data.getTacticalsInventoryMap();

        for (int i = 0; i < tacticals.size; i++) {
            // IntMap.get returns null for a slot number with no entry, which marks that tactical
            // slot as empty.
            String globalUID = tacticalMap.get(i);
            TacticalItemContainer container = tacticals.get(i);
            if (globalUID == null) {
                container.setEmpty();
                // An empty slot shows the generic tactical slot icon with a tint and 40 px of
                // padding.
                container.setIcon(Resources.getDrawable(MissionItemContainer.slotRegions.get(MissionItemData.ItemSlot.TACTICAL), Color.valueOf("#a29890")));
                container.getIconCell().pad(40f);
            } else {
                // The slot stores a UID, and the item itself is looked up in the tactical
                // inventory; a UID with no inventory entry passes null to setData.
                MTacticalItem tacticalItem = inventory.get(globalUID);

                // The padding is reset to 0 so that a slot which was empty on an earlier refresh
                // does not keep the 40 px padding of the placeholder icon.
                container.getIconCell().pad(0f);
                container.setData(tacticalItem);
            }
        }
    }

    public void refreshFlag(MissionGlobalPlayerData data) {
        MEquipItem flagItem = data.getEquippedItems().get(MissionItemData.ItemSlot.FLAG);
        if(flagItem != null) {
            // The cast expects the FLAG slot to hold an MFlagItem; any other type throws
            // ClassCastException.
            flagItemContainer.setData((MFlagItem) flagItem);
        }else {
            flagItemContainer.setEmpty();
        }
    }

    public void refreshPet(MissionGlobalPlayerData data) {
        MEquipItem petItem = data.getEquippedItems().get(MissionItemData.ItemSlot.PET);
        if(petItem != null) {
            petItemContainer.setData((MPetItem) petItem);
        }else {
            // Unlike the flag, an empty pet slot uses setEmptyWithIcon.
            petItemContainer.setEmptyWithIcon();
        }
    }
}
