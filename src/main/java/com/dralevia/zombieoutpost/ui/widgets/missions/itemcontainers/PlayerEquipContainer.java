/*
 * Builds the player's loadout panel from two blocks: military gear slots laid out three per row
 * under a set-status bar, and a block holding the tactical, flag and pet containers. The gear, pet
 * and flag containers are kept in equipMap by slot. The refresh methods and the event handlers
 * both write to them through that map, so a slot's container is updated the same way whether the
 * change comes from a data snapshot or from an equip, unequip or upgrade event. checkGearSkinGroup
 * asks MissionsManager whether the equipped gear forms a complete skin set. It then restyles the
 * status bar and sets the static flag that the gear wrapper's background drawing reads.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.MissionItemUneqippedEvent;
import com.dralevia.zombieoutpost.events.PetEvent;
import com.dralevia.zombieoutpost.events.missions.FlagUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.flags.FlagNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.pets.PetNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinSetsGlossaryDialog;

import java.util.List;

public class PlayerEquipContainer extends Table implements EventListener {

    /**
     * Static, so every instance and every gear wrapper's background drawing share one value;
     * checkGearSkinGroup is the only code here that writes it, and each new container overwrites
     * it on construction.
     */
    public static boolean isMilitaryGearSkinGroupEquipped = false;

    private static final int STANDARD_WIDGET_SIZE = 232;

    /**
     * Keys are every military gear slot plus PET and FLAG. The tactical container is not in the
     * map, so handlers that look a container up by an item's slot need that slot to be one of
     * these keys.
     */
    private final ObjectMap<MissionItemData.ItemSlot, MissionItemContainer> equipMap = new ObjectMap<>();

    public ObjectMap<MissionItemData.ItemSlot, MissionItemContainer> getEquipMap() {
        return equipMap;
    }

    /**
     * Restyled by checkGearSkinGroup, so it must be assigned before that method first runs.
     */
    private final Table militaryGearWrapper;

    private TacticalItemsContainer tacticalItemsContainer;
    private LongPetItemContainer longPetItemContainer;
    private FlagEquippedItemContainer flagEquippedItemContainer;
    private PressableTable completeSetButton;
    private ILabel setStatusLabel;
    private Cell<ILabel> setStatusLabelCell;
    private Table setStatusLabelWrapper;
    private Image checkmarkIcon;

    public TacticalItemsContainer getTacticalItemsContainer() {
        return tacticalItemsContainer;
    }
    public LongPetItemContainer getLongPetItemContainer() {
        return longPetItemContainer;
    }

    public FlagEquippedItemContainer getFlagEquippedItemContainer() {
        return flagEquippedItemContainer;
    }

    public PlayerEquipContainer() {
        // Creates and assigns the tactical, flag and pet containers; the notification
        // registrations at the end of the constructor need them to be non-null.
        final Table miscSegment = constructMiscSegment();
        militaryGearWrapper = constructMilitaryGearWrapper();

        // Must follow constructMilitaryGearWrapper, which assigns militaryGearWrapper, the status
        // label, its cell and wrapper, and the checkmark that this call restyles.
        checkGearSkinGroup();

        // Both segments expand horizontally with 72 units between them; the gear block hugs the
        // right of its cell and the misc block the left, which draws the two together toward the
        // middle.
        defaults().expandX().space(72);
        add(militaryGearWrapper).right();
        add(miscSegment).left();
        // Registration lets the @EventHandler methods below keep the slots current after
        // construction.
        API.get(EventModule.class).registerEventListener(this);

        NotificationsManager.registerButton(TacticalNotificationProvider.class, tacticalItemsContainer);
        NotificationsManager.registerButton(PetNotificationProvider.class, longPetItemContainer);
    }

    private Table constructMilitaryGearSegment() {
        Table table = new Table();
        // Every gear slot gets a square 232-unit cell with 33 units between cells.
        table.defaults().space(33).size(STANDARD_WIDGET_SIZE);

        List<MissionItemData.ItemSlot> militaryGearSlots = MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS;

        for (int i = 0; i < militaryGearSlots.size(); i++) {
            MissionItemData.ItemSlot slot = militaryGearSlots.get(i);
            MilitaryGearContainer container = new MilitaryGearContainer(slot);
            container.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.OUTER_SPACE.getColor()));

            // Clicks on an empty slot do nothing; otherwise the info dialog is filled with the
            // slot's current item before it is shown.
            container.setOnClick(() -> {
                MMilitaryGearItem itemSaveData = container.getItemSaveData();
                if (itemSaveData == null) return;

                DialogManager.get(MilitaryGearItemInfoDialog.class).setData(itemSaveData);
                DialogManager.show(MilitaryGearItemInfoDialog.class);
            });

            table.add(container);
            equipMap.put(slot, container);

            // A row break follows every third slot: with six slots the breaks come after the 3rd
            // and 6th, giving two rows of three.
            int count = i + 1;
            if (count % 3 == 0) {
                table.row();
            }
        }

        return table;
    }

    private Table constructMilitaryGearWrapper() {
        // The anonymous subclass draws the normal background first and then, only while the static
        // set flag is true, tiles the star pattern over it.
        Table miscSegmentWrapper = new Table() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);

                if (!isMilitaryGearSkinGroupEquipped) {
                    return;
                }

                // tile the star pattern over the background when a full skin set is equipped
                int countX = MathUtils.floor(getWidth() / (regionWidth + HORIZONTAL_SPACE));
                // Tiles start at the wrapper's bottom-left corner and repeat at a pitch of region
                // size plus spacing. Both loops run up to and including the count, so one extra
                // tile is drawn in each direction. For example, an 800-wide wrapper with a
                // 40-pixel region gives floor(800 / 77.5) = 10, so 11 tiles are drawn per row.
                int countY = MathUtils.floor(getHeight() / (regionHeight + VERTICAL_SPACE));

                for (int col = 0; col <= countY; col++) {
                    float circleY = y + (regionHeight + VERTICAL_SPACE) * col;
                    for (int i = 0; i <= countX; i++) {
                        float circleX = x + (regionWidth + HORIZONTAL_SPACE) * i;
                        batch.draw(starsTexture, circleX, circleY);
                    }
                }
            }

            private static final float HORIZONTAL_SPACE = 37.5f;
            private static final float VERTICAL_SPACE = 38.2f;

            // Loaded once per wrapper when the anonymous class is constructed; the region's pixel
            // size is cached for the tiling pitch.
            private final TextureRegion starsTexture = API.get(Resources.class).getRegion("ui/icons/ui-set-complete-pattern-icon");
            private final int regionWidth = starsTexture.getRegionWidth();
            private final int regionHeight = starsTexture.getRegionHeight();
        };

        setStatusLabel = Labels.make(GameFont.BOLD_28);
        setStatusLabel.setAlignment(Align.center);

        Image infoIcon = new Image(Resources.getDrawable("ui/icons/ui-set-info-icon"), Scaling.fit);

        completeSetButton = new PressableTable();
        // Opens the skin sets glossary scrolled to the equipped set when there is one, and opens
        // it unscrolled otherwise.
        completeSetButton.setOnClick(() -> {
            if(MissionsManager.getMilitaryGearSkinGroupEquipped() != null) {
                DialogManager.get(SkinSetsGlossaryDialog.class).showAndScroll(MissionsManager.getMilitaryGearSkinGroupEquipped());
            } else {
                DialogManager.show(SkinSetsGlossaryDialog.class);
            }
        });
        completeSetButton.setBackground(Resources.getDrawable("ui/icons/ui-stats-info-button"));
        completeSetButton.add(infoIcon).pad(20, 20, 30, 20);

        checkmarkIcon = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);
        setStatusLabelWrapper = new Table();
        setStatusLabelWrapper.add(checkmarkIcon).size(50).pad(5, 10, 5, 0);
        setStatusLabelCell = setStatusLabelWrapper.add(setStatusLabel).growX();
        // Negative padding lets the info button reach beyond the 52-unit-high status bar and past
        // its right edge.
        setStatusLabelWrapper.add(completeSetButton).pad(-14f, 0f, -10f, -42f);

        Table gearSegment = constructMilitaryGearSegment();

        miscSegmentWrapper.pad(15f, 23f, 17f, 23f);
        miscSegmentWrapper.add(setStatusLabelWrapper).height(52).growX();
        miscSegmentWrapper.row();
        miscSegmentWrapper.add(gearSegment).spaceTop(13f);

        return miscSegmentWrapper;
    }

    private Table constructMiscSegment() {
        tacticalItemsContainer = new TacticalItemsContainer();

        flagEquippedItemContainer = new FlagEquippedItemContainer();
        NotificationsManager.registerButton(FlagNotificationProvider.class, flagEquippedItemContainer);

        longPetItemContainer = new LongPetItemContainer();

        // Pet and flag join the gear slots in equipMap so the equip, unequip and upgrade handlers
        // reach them by slot; the tactical container is refreshed only through refreshTacticals.
        equipMap.put(MissionItemData.ItemSlot.PET, longPetItemContainer);
        equipMap.put(MissionItemData.ItemSlot.FLAG, flagEquippedItemContainer);

        final Table utilityWrapper = new Table();
        utilityWrapper.defaults().space(33).size(STANDARD_WIDGET_SIZE);
        utilityWrapper.add(tacticalItemsContainer);
        utilityWrapper.row();
        utilityWrapper.add(flagEquippedItemContainer);

        final Table wrapper = new Table();
        wrapper.defaults().space(33);
        wrapper.add(utilityWrapper);
        // The pet container is one slot wide and grows to the full height of the
        // tactical-over-flag column beside it.
        wrapper.add(longPetItemContainer).width(STANDARD_WIDGET_SIZE).growY();


        return wrapper;
    }

    /**
     * Pushes one snapshot to all four areas; the steps do not depend on each other, so callers may
     * also invoke a single refresh on its own.
     */
    public void refreshItems(MissionGlobalPlayerData missionGlobalPlayerData) {
        refreshWarGear(missionGlobalPlayerData);
        refreshTacticals(missionGlobalPlayerData);
        refreshFlag(missionGlobalPlayerData);
        refreshPet(missionGlobalPlayerData);
    }

    /**
     * For each gear slot with an entry, the item is shown and the slot is written onto the
     * container's item data; slots with no entry are reset to their empty state.
     */
    public void refreshWarGear(MissionGlobalPlayerData missionGlobalPlayerData) {
        ObjectMap<MissionItemData.ItemSlot, MEquipItem> equippedItems = missionGlobalPlayerData.getEquippedItems();
        for (MissionItemData.ItemSlot militaryGearSlot : MissionItemData.ItemSlot.MILITARY_GEAR_SLOTS) {
            MissionItemContainer missionItemContainer = equipMap.get(militaryGearSlot);
            if (equippedItems.containsKey(militaryGearSlot)) {
                missionItemContainer.setData(equippedItems.get(militaryGearSlot));
                ((MMilitaryGearItem) missionItemContainer.getItemSaveData()).setSlot(militaryGearSlot);
            } else {
                missionItemContainer.setEmpty();
            }
        }
    }

    public void refreshTacticals(MissionGlobalPlayerData missionGlobalPlayerData) {
        tacticalItemsContainer.setTacticals(missionGlobalPlayerData);
    }


    public void refreshFlag(MissionGlobalPlayerData missionGlobalPlayerData) {
        // A locked flag container is left untouched, so a refresh never fills it.
        if (flagEquippedItemContainer.isLocked()) return;
        flagEquippedItemContainer.setData(missionGlobalPlayerData);
    }

    public void refreshPet(MissionGlobalPlayerData missionGlobalPlayerData) {
        // Same rule as the flag: a locked pet container ignores refreshes.
        if (longPetItemContainer.isLocked()) return;
        longPetItemContainer.setData(missionGlobalPlayerData);
    }

    /**
     * Both branches set the same properties, so calling this again after the set state changes
     * fully restyles the bar. A complete set gets a gold background, the set title, a stroked font
     * and a visible checkmark; otherwise the bar gets a grey background, the incomplete-set text,
     * a bold font and a hidden checkmark.
     */
    private void checkGearSkinGroup() {
        if(MissionsManager.isMilitaryGearSkinGroupEquipped()) {
            PlayerEquipContainer.isMilitaryGearSkinGroupEquipped = true;
            militaryGearWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#d5b279")));
            setStatusLabelWrapper.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#a48a64")));
            setStatusLabel.setText(MissionsManager.getMilitaryGearSkinGroupEquipped().getTitle());
            setStatusLabel.setColor(Color.valueOf("#f4e7de"));
            setStatusLabel.setStyle(API.get(Resources.class).getLabelStyle(22, FontType.STROKED));
            // Extra bottom padding is given to the title cell only with the stroked style; the
            // other branch resets it to zero so it does not carry over.
            setStatusLabelCell.padBottom(10);
            checkmarkIcon.setVisible(true);
        } else {
            PlayerEquipContainer.isMilitaryGearSkinGroupEquipped = false;
            militaryGearWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("cbc8c5")));
            setStatusLabelWrapper.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#a09891")));
            setStatusLabel.setText(I18NKeys.INCOMPLETE_SET.getKey());
            setStatusLabel.setColor(Color.valueOf("#49403d"));
            setStatusLabel.setStyle(API.get(Resources.class).getLabelStyle(22, FontType.BOLD));
            setStatusLabelCell.padBottom(0);
            checkmarkIcon.setVisible(false);
        }
    }

    /**
     * Shows a newly equipped item in the container for its slot; the slot must be a key of
     * equipMap, or the lookup returns null.
     */
    @EventHandler
    public void onMissionItemEquipped(MissionItemEquippedEvent event) {
        MEquipItem item = event.getItem();
        MissionItemData.ItemSlot slot = item.getSlot();

        equipMap.get(slot).setData(item);
    }
    @EventHandler
    public void onMilitaryGearSkinEquippedEvent(MilitaryGearSkinEquippedEvent event) {
        // Restyles the set bar first, since changing one piece's skin can complete or break a set,
        // then refreshes only the container for the skin's slot.
        checkGearSkinGroup();
        String skinName = event.getSkin();
        MilitaryGearSkinData militaryGearSkinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
        MissionItemData.ItemSlot itemSlot = militaryGearSkinData.getSlot();

        // The cast holds for gear slots, since each of them was filled with a
        // MilitaryGearContainer.
        MilitaryGearContainer container = (MilitaryGearContainer) equipMap.get(itemSlot);

        container.updateSkin();
    }

    @EventHandler
    public void onPetUpgraded(PetEvent petEvent) {
        // Only enhancement is handled here. The new level is read back from save data rather than
        // taken from the event, and nothing changes when no pet is equipped.
        if (petEvent.getActionType() == PetEvent.Action.ENHANCE) {
            SaveData saveData = API.get(SaveData.class);
            MEquipItem petItem = saveData.get().getMissionsData().getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.PET);

            if (petItem != null) {
                longPetItemContainer.setLevel(petItem.getLevel());
            }
        }
    }

    @EventHandler
    public void onMissionItemUnequip(MissionItemUneqippedEvent event) {
        MissionItemData.ItemSlot itemSlot = event.getItem().getSlot();
        equipMap.get(itemSlot).setData(null);
    }

    @EventHandler
    public void onFlagUpgraded(FlagUpgradedEvent flagUpgradedEvent) {
        SaveData saveData = API.get(SaveData.class);
        // The flag is re-read from save data and pushed to its container even when no flag is
        // equipped and the value is null.
        MEquipItem flagItem = saveData.get().getMissionsData().getMissionGlobalPlayerData().getEquippedItems().get(MissionItemData.ItemSlot.FLAG);
        equipMap.get(MissionItemData.ItemSlot.FLAG).setData(flagItem);
    }
}
