/*
 * Shows a gear loadout that is handed in as PlayerMilitaryGearData. It reads no save data and
 * listens to no events: refreshItems is the entry point and fans out to the gear grid, the
 * tactical container and the pet slot. Gear containers are kept in equipMap by slot and open
 * EnemyMilitaryGearItemDialog when clicked, while the pet slot shows one shared info view in a
 * toast. When the supplied gear forms a skin set, a title bar is placed in a cell reserved above
 * the grid.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryGearData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.EnemyMilitaryGearItemDialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.MissionItemInfoView;

import java.util.List;

public class PlayerEquipInfoContainer extends Table {

    /**
     * Side length of every gear slot and of the pet and tactical containers; the no-argument
     * constructor uses 232.
     */
    private final int widgetSize;

    /**
     * Only the military gear slots are keyed here; the pet and tactical containers are held in
     * their own fields.
     */
    private final ObjectMap<MissionItemData.ItemSlot, MissionItemContainer<?>> equipMap;
    public ObjectMap<MissionItemData.ItemSlot, MissionItemContainer<?>> getEquipMap() {
        return equipMap;
    }


    private PetItemContainer petItemContainer;
    private TacticalItemsContainer tacticalItemsContainer;
    private ILabel setNameLabel;
    private Table setNameTable;
    private Cell<?> setNameCell;

    /**
     * A single view is reused for every pet toast and refilled on each click.
     */
    private final MissionItemInfoView<MPetItem> enemyPetInfoView;

    private static final int STANDARD_WIDGET_SIZE = 232;
    private static final int CONTAINER_INNER_PAD = 28;

    public PlayerEquipInfoContainer() {
        this(STANDARD_WIDGET_SIZE);
    }

    public PlayerEquipInfoContainer(int widgetSize) {
        this.widgetSize = widgetSize;
        equipMap = new ObjectMap<>();
        enemyPetInfoView = new MissionItemInfoView<>();

        final Table militaryGearSegment = constructMilitaryGearSegment();
        final Table petFlagDogSegment = constructPetFlagContainer();

        add(militaryGearSegment).growX();
        // The pet and tactical column sits 30 units right of the gear block and is aligned to the
        // bottom of the row.
        add(petFlagDogSegment).spaceLeft(30).expandY().bottom();
    }

    private Table constructMilitaryGearSegment() {
        Table wrapper = new Table();
        wrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        wrapper.defaults().space(45f).size(widgetSize);
        wrapper.pad(CONTAINER_INNER_PAD);

        setNameLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
        setNameTable = new Table();
        setNameTable.add(setNameLabel);
        setNameTable.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#f4e7de")));

        List<MissionItemData.ItemSlot> militaryGearSlots = MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS;

        // Same three-per-row layout as the player's own panel; a click on an empty slot does
        // nothing.
        for (int i = 0; i < militaryGearSlots.size(); i++) {
            MissionItemData.ItemSlot slot = militaryGearSlots.get(i);
            MilitaryGearContainer container = new MilitaryGearContainer(slot);
            container.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.OUTER_SPACE.getColor()));
            wrapper.add(container);

            container.setOnClick(() -> {
                if(container.getItemSaveData() == null) {
                    return;
                }
                DialogManager.get(EnemyMilitaryGearItemDialog.class).setData(container.getItemSaveData());
                DialogManager.show(EnemyMilitaryGearItemDialog.class);
            });

            equipMap.put(slot, container);
            int count = i + 1;
            if (count % 3 == 0) {
                wrapper.row();
            }
        }
        final Table table = new Table();
        // Reserves an empty cell at least 600 units wide above the grid; refreshWarGear puts the
        // set title table into it or removes it.
        Cell<?> miscSegCell = table.add().minWidth(600f);
        setNameCell = miscSegCell;
        table.row();
        table.add(wrapper);

        return table;
    }

    private Table constructPetFlagContainer() {
        Table wrapper = new Table();
        wrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        wrapper.pad(CONTAINER_INNER_PAD);

        petItemContainer = new PetItemContainer();

        petItemContainer.setOnClick(() -> {
            // Empty pet slots ignore clicks; otherwise the shared view is filled with the pet and
            // its rarity and shown as a toast anchored to the pet container.
            if(petItemContainer.getItemData() != null) {
                enemyPetInfoView.setItem(petItemContainer.getItemData());
                enemyPetInfoView.setRarity(petItemContainer.getItemData().getRarity());
                ToastSystem.getInstance().showToast(petItemContainer, enemyPetInfoView);
            }
        });

        petItemContainer.setEmptyBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c4b8af")));
        petItemContainer.setBorder(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#6c584a")));

        tacticalItemsContainer = new TacticalItemsContainer();
        tacticalItemsContainer.setEmptyBackgroundColor(Color.valueOf("#c2b8b0"));
        // Removing the background and the click handler leaves the tactical display here passive.
        tacticalItemsContainer.setBackground((Drawable) null);
        tacticalItemsContainer.setOnClick(null);

        wrapper.add(petItemContainer).size(widgetSize);
        wrapper.row();
        wrapper.add(tacticalItemsContainer).size(widgetSize).spaceTop(45);


        return wrapper;
    }

    public void refreshItems(PlayerMilitaryGearData playerMilitaryGearData) {
        refreshWarGear(playerMilitaryGearData.getEquippedItems());
        setTacticals(playerMilitaryGearData.getTacticalSlots(), playerMilitaryGearData.getTacticalsInventoryMap());
        // The pet comes from the same equipped-items map as the gear, so a missing PET entry
        // reaches refreshPet as null.
        refreshPet( (MEquipItem) playerMilitaryGearData.getEquippedItems().get(MissionItemData.ItemSlot.PET) );
    }

    public void refreshWarGear(ObjectMap<MissionItemData.ItemSlot, MEquipItem> equippedItems) {
        // The set check runs on the supplied items, so the title matches the loadout being shown
        // rather than any other.
        MilitaryGearSkinGroupData data = MissionsManager.getMilitaryGearSkinGroupEquipped(equippedItems);
        if(data != null) {
            setNameCell.setActor(setNameTable);
            setNameLabel.setText(data.getTitle());
        } else {
            setNameCell.setActor(null);
        }
        for (MissionItemData.ItemSlot militaryGearSlot : MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS) {
            MilitaryGearContainer missionItemContainer = (MilitaryGearContainer) equipMap.get(militaryGearSlot);
            if (equippedItems.containsKey(militaryGearSlot)) {
                missionItemContainer.setData( (MMilitaryGearItem)equippedItems.get(militaryGearSlot));
            } else {
                missionItemContainer.setEmpty();
            }
        }
    }

    public void setTacticals(IntMap<String> tacticalsSlots, ObjectMap<String, MTacticalItem> playerTacticalMap) {
        Array<MTacticalItem> equippedTacticals = new Array<>();
        // Only slot indices 0 to 3 are read and empty slots are skipped, so the result is
        // compacted. For example, slots {0: "a", 2: "b"} give [item a, item b], and the container
        // never sees the gap.
        for(int i = 0; i < 4; i++) {
            String tacticalId = tacticalsSlots.get(i);
            if(tacticalId != null) {
                MTacticalItem item = playerTacticalMap.get(tacticalId);
                equippedTacticals.add(item);
            }
        }
        tacticalItemsContainer.setTacticalsFromPlayerData(equippedTacticals);
    }

    public void refreshPet(MEquipItem pet) {
        // A missing pet gets the empty-with-icon state; any other item must be an MPetItem for the
        // cast to hold.
        if (pet == null) {
            petItemContainer.setEmptyWithIcon();
        } else {
            petItemContainer.setData((MPetItem) pet);
        }
    }

}
