/*
 * Shows the player's tactical items: a row of equipped slots, an info panel for the selected
 * tactical, a scrollable grid with one container per tactical in game data, and "get more" and
 * "enhance all" buttons. Equipping, unequipping and enhancing go through MissionsManager, and the
 * dialog redraws only when the matching events arrive. The selection is kept by name in
 * currentlySelectedTactical, and select() moves one shared highlight layer between containers.
 * When every slot is full, equipping switches to a replace state built on UIHighlightSystem, in
 * which clicking a slot equips the selected item there.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.tactical;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals.EnhanceAllNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals.GetMoreTacticalsNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIHighlightSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.screens.TacticalsEnhanceScreen;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.TacticalInfoSegment;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.TacticalItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets.InUseLayerWidget;

public class TacticalsDialog extends ADialog implements EventListener {

    private CustomScrollPane tacticalsListSegment;
    private Table tacticalsOnDisplaySegment;
    private Table buttonsSegment;
    private TacticalInfoSegment tacticalInfoSegment;

    /**
     * Name of the selected tactical, or null until the first select(). It is used as a key into
     * tacticalContainerNameMap and into the save inventory map. It is not reset between shows.
     */
    private String currentlySelectedTactical;

    /**
     * Holds one grid container per tactical from game data, keyed by name. Later lookups expect
     * every owned or equipped name to be present here.
     */
    private ObjectMap<String, TacticalItemContainer> tacticalContainerNameMap;
    /**
     * Keys run from 0 to MAX_SLOTS_TO_SHOW - 1, and getEmptySlotIndex relies on that.
     */
    private IntMap<TacticalItemContainer> tacticalSlots;

    /**
     * Each of these layers is shared, so it sits on at most one container at a time; adding it to
     * another container takes it off the previous one.
     */
    private LayerWidget slotTacticalSelectLayer;
    private LayerWidget inventoryTacticalSelectLayer;

    /**
     * Both arrays are indexed by slot. Whatever item is equipped in slot i shows slot layer i on
     * the slot and inventory layer i on its grid container.
     */
    private Array<LayerWidget> slotTacticalEquippedLayers;
    private Array<LayerWidget> inventoryTacticalEquippedLayers;

    private WidgetsContainer<TacticalItemContainer> inventory;

    private EasyTextButton getMoreTacticalsButton;
    private EasyTextButton enhanceAllTacticalsButton;

    public final int MAX_SLOTS_TO_SHOW = 4;

    private static final int ITEM_CONTAINER_EQUIP_Z_INDEX = 3;
    private static final int ITEM_CONTAINER_SELECT_Z_INDEX = 4;

    /**
     * getMoreTacticalsButton and enhanceAllTacticalsButton are created in constructButtonsSegment,
     * so content must already be built when they are registered with NotificationsManager here.
     */
    public TacticalsDialog() {
        API.get(EventModule.class).registerEventListener(this);

        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("c2b8b0")));
        initTacticalSelectLayer();
        initTacticalEquippedLayer();

        NotificationsManager.registerButton(GetMoreTacticalsNotificationProvider.class, getMoreTacticalsButton);
        NotificationsManager.registerButton(EnhanceAllNotificationProvider.class, enhanceAllTacticalsButton);
    }

    /**
     * Stacks four rows: equipped slots, the info panel, the grid at a fixed height of 774, and the
     * buttons.
     */
    @Override
    protected void constructContent(Table content) {
        tacticalsOnDisplaySegment = constructTacticalsOnDisplaySegment();
        tacticalInfoSegment = new TacticalInfoSegment();
        tacticalsListSegment = constructTacticalsListSegment();
        buttonsSegment = constructButtonsSegment();

        content.pad(52, 68, 49, 68);
        content.add(tacticalsOnDisplaySegment).growX(); content.row();
        content.add(tacticalInfoSegment).growX().spaceTop(53f); content.row();
        content.add(tacticalsListSegment).growX().height(774).spaceTop(44); content.row();
        content.add(buttonsSegment).growX().spaceTop(42);
    }

    /**
     * Builds MAX_SLOTS_TO_SHOW slot containers at 260 each. What a click does depends on
     * inEquipState.
     */
    private Table constructTacticalsOnDisplaySegment() {
        tacticalSlots = new IntMap<>();
        Table segment = new Table();

        segment.defaults().size(260).space(47);

        for(int i = 0; i < MAX_SLOTS_TO_SHOW; i++) {
            TacticalItemContainer tacticalContainer = new TacticalItemContainer();
            tacticalContainer.getProgressBar().setVisible(false);

            // Copies the loop index into a final variable so the click lambda can use this slot's
            // position.
            final int index = i;
            tacticalContainer.setOnClick(() -> {
                MTacticalItem itemSaveData = tacticalContainer.getItemSaveData();
                // Clicks on empty slots are ignored. Replace state is only entered when no slot is
                // empty, so in that state every slot can be clicked.
                if (itemSaveData == null) return;

                // In replace state the selected item is equipped into this slot. The slot itself
                // changes only later, when TacticalEquippedEvent arrives. Turning off the
                // highlight runs the after-disable runnable, which restores the regular state.
                if (inEquipState) {
                    MTacticalItem itemToEquip = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalsInventoryMap().get(currentlySelectedTactical);
                    MissionsManager.Tacticals.equip(itemToEquip, index);
                    GameUI.getUIHighlightSystem().disableHighlight();
                } else {
                    String tacticalName = itemSaveData.getName();
                    select(tacticalName);
                }
            });

            segment.add(tacticalContainer);
            tacticalSlots.put(i, tacticalContainer);
        }


        return segment;
    }

    /**
     * Every tactical in game data gets a container, sorted by ITEM_DATA_RARITY_SORTER. All start
     * locked, and setData unlocks the ones the player owns.
     */
    private CustomScrollPane constructTacticalsListSegment() {
        inventory = new WidgetsContainer<>(192, 5, 40);
        inventory.pad(34, 27, 34, 27);

        tacticalContainerNameMap = new ObjectMap<>();

        Array<TacticalItemData> tactical = GameData.get().getMissionGameData().getTacticalsItemMap().values().toArray();
        tactical.sort(MissionsManager.Tacticals.ITEM_DATA_RARITY_SORTER);

        for (TacticalItemData tacticalItemData : tactical) {
            String name = tacticalItemData.getName();

            TacticalItemContainer tacticalContainer = new TacticalItemContainer();
            tacticalContainer.setData(tacticalItemData);
            tacticalContainer.setLocked(true);
            tacticalContainer.setShowNotification(true);

            // The click handler keeps this tactical's name, so clicking selects it whether or not
            // it is owned.
            tacticalContainer.setOnClick(() -> {
                select(name);
            });

            inventory.add(tacticalContainer);
            tacticalContainerNameMap.put(name, tacticalContainer);
        }

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(inventory);
        scrollPane.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("bebab7")));

        return scrollPane;
    }

    private Table constructButtonsSegment() {
        getMoreTacticalsButton = new EasyTextButton(EasyOffsetButton.Style.BLUE_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.GET_MORE.getKey());
        getMoreTacticalsButton.wrapText(300, Align.center);
        getMoreTacticalsButton.setOffset(37);
        getMoreTacticalsButton.setOnClick(() -> {
            GameUI.showDialog(TacticalsChestDialog.class);
        });

        enhanceAllTacticalsButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.ENHANCE_ALL.getKey());
        enhanceAllTacticalsButton.wrapText(300, Align.center);
        // Copies the ready-to-enhance set into an array and sorts it by rarity, so items are
        // enhanced in that order. The previous count is read before enhance() because enhance()
        // can change it. The two arrays stay parallel: enhanced A (count 2) and B (count 0) give
        // [A, B] and [2, 0].
        enhanceAllTacticalsButton.setOnClick(() -> {
            ObjectSet<MTacticalItem> enhancibleTacticals = MissionsManager.Tacticals.get().getTacticalsReadyToEnhance();
            if (enhancibleTacticals.isEmpty()) return;

            Array<MTacticalItem> sortedTacticals = new Array<>();
            for (MTacticalItem enhancibleTactical : enhancibleTacticals) {
                sortedTacticals.add(enhancibleTactical);
            }
            sortedTacticals.sort(MissionsManager.Tacticals.ITEM_RARITY_SORTER);

            Array<MTacticalItem> enhanced = new Array<>();
            Array<Integer> numEnhancementsPreviously = new Array<>();

            for (MTacticalItem enhancibleTactical : sortedTacticals) {
                int previousEnhancementsCount = enhancibleTactical.getEnhancementCount();
                boolean success = MissionsManager.Tacticals.enhance(enhancibleTactical);
                if (success) {
                    enhanced.add(enhancibleTactical);
                    numEnhancementsPreviously.add(previousEnhancementsCount);
                }
            }

            // The result screen opens only if at least one enhancement succeeded.
            if (enhanced.size > 0) {
                TacticalsEnhanceScreen screen = GameUI.showCustomScreen(TacticalsEnhanceScreen.class);
                screen.setData(enhanced, numEnhancementsPreviously);
            }

            // The info panel is refreshed only when the selected item is one of those enhanced,
            // matched by identity.
            MTacticalItem selectedTactical = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalsInventoryMap().get(currentlySelectedTactical);
            if (enhanced.contains(selectedTactical, true)) {
                tacticalInfoSegment.setData(selectedTactical);
            }
        });

        Table segment = new Table();
        segment.defaults().width(420).space(117).growY();
        segment.add(getMoreTacticalsButton);
        segment.add(enhanceAllTacticalsButton);

        return segment;
    }

    /**
     * Refreshes everything from save data each time the dialog opens, then clears any leftover
     * replace state.
     */
    @Override
    public void show() {
        super.show();
        setData();
        setRegularState();
    }

    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
    }

    @Override
    protected void constructTitleSegment(Table titleSegments) {
        super.constructTitleSegment(titleSegments);
        titleSegments.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("799f6c")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_TACTICALS_DETAILS.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * The slot layer and the grid layer are given different values for LayerWidget's second
     * argument, but both are set to ITEM_CONTAINER_SELECT_Z_INDEX once attached.
     */
    private void initTacticalSelectLayer() {
        slotTacticalSelectLayer = new LayerWidget(Resources.getDrawable("ui/ui-tactical-select-layer"), ITEM_CONTAINER_SELECT_Z_INDEX + 6);
        inventoryTacticalSelectLayer = new LayerWidget(Resources.getDrawable("ui/ui-tactical-select-layer"), ITEM_CONTAINER_SELECT_Z_INDEX + 1);
    }

    /**
     * Stores the new name and moves the slot layer to the first slot whose item has that name, or
     * leaves it detached if none does. The grid layer is removed only when something was selected
     * before, because before that it has no parent. The info panel shows save data for an owned
     * item and static item data otherwise. A null name detaches both layers and leaves the panel
     * as it was.
     */
    private void select(String tacticalName) {
        String prev = currentlySelectedTactical;
        currentlySelectedTactical = tacticalName;

        slotTacticalSelectLayer.remove();
        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;

            TacticalItemData data = tacticalSlot.getItemData();
            if (data == null) continue;

            String name = data.getName();
            // Stops after the first match, since there is only one slot layer to place.
            if (name.equals(currentlySelectedTactical)) {
                tacticalSlot.addActor(slotTacticalSelectLayer);
                slotTacticalSelectLayer.setZIndex(ITEM_CONTAINER_SELECT_Z_INDEX);
                break;
            }
        }

        if (prev != null) inventoryTacticalSelectLayer.remove();

        if (currentlySelectedTactical != null) {
            TacticalItemContainer tacticalContainer = tacticalContainerNameMap.get(currentlySelectedTactical);

            tacticalContainer.addActor(inventoryTacticalSelectLayer);
            inventoryTacticalSelectLayer.setZIndex(ITEM_CONTAINER_SELECT_Z_INDEX);

            MTacticalItem item = tacticalContainer.getItemSaveData();
            if (item == null) {
                tacticalInfoSegment.setData(tacticalContainer.getItemData());
            } else {
                tacticalInfoSegment.setData(tacticalContainer.getItemSaveData());
            }
        }

    }

    /**
     * Builds one "in use" overlay per slot: a bordered layer with a wrapped label for the slot
     * row, and an InUseLayerWidget for the grid.
     */
    private void initTacticalEquippedLayer() {
        slotTacticalEquippedLayers = new Array<>();
        inventoryTacticalEquippedLayers = new Array<>();
        for(int i = 0; i < MAX_SLOTS_TO_SHOW; i++) {
            ILabel inUseLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("a4fe7f"), I18NKeys.TACTICALS_IN_USE.getKey());
            inUseLabel.setAlignment(Align.center);
            inUseLabel.setWrap(true);
            LayerWidget layerWidget = new LayerWidget(Squircle.SQUIRCLE_42_BORDER.getDrawable(Color.valueOf("9dff75")), ITEM_CONTAINER_EQUIP_Z_INDEX + 3);
            Cell<?> labelCell = layerWidget.add(inUseLabel);
            labelCell.expand().bottom().padBottom(20);
            labelCell.width(200);
            slotTacticalEquippedLayers.add(layerWidget);
        }

        for(int i = 0; i < MAX_SLOTS_TO_SHOW; i++) {
            InUseLayerWidget layerWidget = new InUseLayerWidget(GameFont.STROKED_20);
            inventoryTacticalEquippedLayers.add(layerWidget);
        }
    }

    /**
     * First detaches every grid overlay, then handles each slot. An empty slot loses its overlay.
     * A filled slot gets overlay i, and overlay i is also placed on that item's grid container.
     * For example, if slot 2 holds X, layer 2 goes on slot 2 and grid layer 2 goes on X's
     * container. Afterwards every grid container updates its notification status.
     */
    private void updateEquip() {
        for (LayerWidget inventoryTacticalEquippedLayer : inventoryTacticalEquippedLayers) {
            inventoryTacticalEquippedLayer.remove();
        }

        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;
            int index = tacticalSlotEntry.key;

            MTacticalItem item = tacticalSlot.getItemSaveData();
            LayerWidget equipLayer = slotTacticalEquippedLayers.get(index);
            if (item == null) {
                equipLayer.remove();
            } else {
                tacticalSlot.addActor(equipLayer);
                equipLayer.setZIndex(ITEM_CONTAINER_EQUIP_Z_INDEX);

                String name = item.getName();
                TacticalItemContainer tacticalContainer = tacticalContainerNameMap.get(name);

                LayerWidget inListEquipLayer = inventoryTacticalEquippedLayers.get(index);

                tacticalContainer.addActor(inListEquipLayer);
                inListEquipLayer.setZIndex(ITEM_CONTAINER_EQUIP_Z_INDEX);
            }
        }

        for (ObjectMap.Entry<String, TacticalItemContainer> tacticalContainerEntry : tacticalContainerNameMap) {
            TacticalItemContainer tacticalContainer = tacticalContainerEntry.value;
            tacticalContainer.updateNotificationStatus();
        }
    }

    /**
     * The button's look follows whether the manager reports any tactical ready to enhance; its
     * click handler checks the same set again.
     */
    private void updateEnhanceAllButton() {
        ObjectSet<MTacticalItem> enhancibleTacticals = MissionsManager.Tacticals.get().getTacticalsReadyToEnhance();

        if (enhancibleTacticals.isEmpty()) {
            enhanceAllTacticalsButton.visuallyDisable();
        } else {
            enhanceAllTacticalsButton.visuallyEnable();
        }
    }

    /**
     * Scans keys 0 to size - 1 in order and returns the first empty slot, or -1 when every slot is
     * filled.
     */
    public int getEmptySlotIndex() {
        for (int i = 0; i < tacticalSlots.size; i++) {
            if (tacticalSlots.get(i).isEmpty()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Updates the grid container of the enhanced item, and also its slot if it is equipped,
     * animating each one that changes. It then rechecks whether enhance-all is available.
     */
    @EventHandler
    public void onTacticalEnhanced(TacticalEnhancedEvent event) {
        MTacticalItem item = event.getItem();
        String name = item.getName();

        TacticalItemContainer tacticalContainer = tacticalContainerNameMap.get(name);
        tacticalContainer.setData(item);
        MiscUtils.boinkActor(tacticalContainer, 0.2f, 0.f);

        if (MissionsManager.Tacticals.isTacticalEquipped(item)) {
            for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
                TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;
                MTacticalItem tacticalSlotItem = tacticalSlot.getItemSaveData();
                // Matching uses equals. The slot's own item object is passed back to setData so
                // the slot redraws with the new enhancement values.
                if (item.equals(tacticalSlotItem)) {
                    tacticalSlot.setData(tacticalSlotItem);
                    MiscUtils.boinkActor(tacticalSlot, 0.2f, 0.f);
                    break;
                }
            }
        }

        updateEnhanceAllButton();
    }

    /**
     * Empties only the first slot that holds the unequipped item, refreshes the overlays, and
     * reselects the item so its highlight moves to the grid.
     */
    @EventHandler
    public void onTacticalUnequipped(TacticalUnequippedEvent event) {
        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;
            MTacticalItem item = tacticalSlot.getItemSaveData();
            if (event.getItem().equals(item)) {
                tacticalSlot.setEmpty();
                updateEquip();
                select(item.getName());
                return;
            }
        }
    }

    /**
     * The slot index comes from the event and is used directly as a key into tacticalSlots.
     * updateEquip must run after the slot gets its data so the overlays match the new state.
     */
    @EventHandler
    public void onTacticalEquipped(TacticalEquippedEvent event) {
        int slotIndex = event.getSlot();
        MTacticalItem tacticalItem = event.getItem();

        TacticalItemContainer tacticalSlot = tacticalSlots.get(slotIndex);
        tacticalSlot.setData(tacticalItem);
        MiscUtils.boinkActor(tacticalSlot, 0.2f, 0.f);

        updateEquip();

        select(tacticalItem.getName());
    }

    /**
     * Reads the mission player data from the current save.
     */
    public void setData() {
        MissionGlobalPlayerData data = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        setData(data);
    }

    /**
     * Each owned item unlocks its grid container. Each slot is then filled by looking up its name
     * in the inventory map; get(name, null) gives null when the name is not owned.
     */
    public void setData(MissionGlobalPlayerData data) {
        Array<MTacticalItem> tacticals = data.getTacticalsInventory();
        for (MTacticalItem tactical : tacticals) {
            TacticalItemContainer tacticalContainer = tacticalContainerNameMap.get(tactical.getName());
            tacticalContainer.setData(tactical);
            tacticalContainer.setLocked(false);
        }

        IntMap<String> equippedTacticalNames = data.getTacticalSlots();
        ObjectMap<String, MTacticalItem> tacticalMap = data.getTacticalsInventoryMap();
        for (IntMap.Entry<TacticalItemContainer> tacticalSlot : tacticalSlots) {
            TacticalItemContainer tacticalContainer = tacticalSlot.value;

            String equippedTacticalName = equippedTacticalNames.get(tacticalSlot.key);
            if (equippedTacticalName == null) {
                tacticalContainer.setEmpty();
            } else {
                tacticalContainer.setData(tacticalMap.get(equippedTacticalName, null));
            }
        }

        // Selects the first entry the IntMap iterator returns, which is not guaranteed to be slot
        // 0.
        for (IntMap.Entry<String> tacticalEntry : equippedTacticalNames) {
            if (tacticalEntry != null) {
                select(tacticalEntry.value);
                break;
            }
        }

        // When nothing is equipped and nothing has been selected before, the first owned tactical
        // becomes the selection, if there is one.
        if (currentlySelectedTactical == null) {
            for (MTacticalItem tactical : tacticals) {
                select(tactical.getName());
                break;
            }
        }

        // Runs after the slots are filled so the overlays and notifications match the new state.
        updateEquip();

        updateEnhanceAllButton();
    }

    /**
     * Equips the selected item into the first empty slot. For example, with slots 0 and 1 filled
     * and slot 2 empty, it goes into slot 2. If every slot is full, replace state starts instead
     * and the next slot click picks the slot.
     */
    public void startItemEquip() {
        MTacticalItem itemToEquip = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getTacticalsInventoryMap().get(currentlySelectedTactical);

        int emptySlotIndex = getEmptySlotIndex();
        if (emptySlotIndex != -1) {
            MissionsManager.Tacticals.equip(itemToEquip, emptySlotIndex);
        } else {
            inEquipState = true;
            setReplaceState(itemToEquip);
        }
    }

    /**
     * Read by the slot click handlers. Set in startItemEquip and cleared by setRegularState.
     */
    private boolean inEquipState;
    /**
     * The grid container of the item being equipped. The highlight runnables animate it.
     */
    private TacticalItemContainer itemToEquipContainer;

    /**
     * Registers the highlight callbacks before calling highlight. Clicking the dark layer cancels.
     * Enabling resets the slots, grows the item to 1.1, shrinks the slots to 0.9 and starts the
     * endless wiggle. Disabling returns to the regular state and reverses both scales;
     * clearSlotsAnimation then stops the wiggle. The item and each slot are highlighted together
     * with their layout cells.
     */
    public void setReplaceState (MTacticalItem item) {
        itemToEquipContainer = tacticalContainerNameMap.get(item.getName());

        Cell<TacticalItemContainer> cell = inventory.getCell(itemToEquipContainer);

        UIHighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
        uiHighlightSystem.setOnBlackLayerClicked(uiHighlightSystem::disableHighlight);

        uiHighlightSystem.setAfterEnableRunnable(() -> {
            clearSlotsAnimation();

            itemToEquipContainer.clearActions();
            scaleUp(itemToEquipContainer);
            scaleSlotsDown();
            wiggleSlots();
        });

        uiHighlightSystem.setAfterDisableRunnable(() -> {
            setRegularState();

            scaleBack(itemToEquipContainer);
            scaleSlotsUp(this::clearSlotsAnimation);
        });

        uiHighlightSystem.highlight(itemToEquipContainer, cell);

        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer slot = tacticalSlotEntry.value;
            uiHighlightSystem.highlight(slot, tacticalsOnDisplaySegment.getCell(slot));
        }

        itemToEquipContainer.setData(item);
    }

    /**
     * Clears the flag and any actions on the slot row table. Actions on the slot containers
     * themselves are cleared by clearSlotsAnimation.
     */
    public void setRegularState () {
        inEquipState = false;
        tacticalsOnDisplaySegment.clearActions();
    }

    /**
     * clearActions also stops the endless wiggle. Alpha, scale, rotation and transform are then
     * set back to their defaults.
     */
    private void clearSlotsAnimation() {
        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;
            tacticalSlot.clearActions();
            tacticalSlot.getColor().a = 1f;
            tacticalSlot.setScale(1f);
            tacticalSlot.setTransform(false);
            tacticalSlot.setRotation(0f);
        }
    }

    /**
     * Starts every slot at scale 1 and shrinks it to 0.9 over 0.1 seconds around its centre.
     * Transform must be on for a Table to draw scaled or rotated.
     */
    private void scaleSlotsDown() {
        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;
            tacticalSlot.setTransform(true);
            tacticalSlot.setOrigin(Align.center);
            tacticalSlot.setScale(1f);
            tacticalSlot.addAction(Actions.scaleTo(0.9f, 0.9f, 0.1f, Interpolation.sine));
        }
    }

    /**
     * Grows each slot from 0.9 to 1 over 0.1 seconds, then turns transform off. The runnable runs
     * once per slot, when that slot's animation ends.
     */
    public void scaleSlotsUp(Runnable runnable) {
        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;
            tacticalSlot.setTransform(true);
            tacticalSlot.setOrigin(Align.center);
            tacticalSlot.setScale(0.9f);
            tacticalSlot.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.1f, Interpolation.sine), Actions.run(() -> {
                tacticalSlot.setTransform(false);
                runnable.run();
            })));
        }
    }

    /**
     * Repeats forever: wait 0.3 seconds, then rotate to 12, -7, 5 and 0 degrees in 1/8 second
     * each. One cycle lasts 0.8 seconds.
     */
    private void wiggleSlots() {
        for (IntMap.Entry<TacticalItemContainer> tacticalSlotEntry : tacticalSlots) {
            TacticalItemContainer tacticalSlot = tacticalSlotEntry.value;
            tacticalSlot.setTransform(true);
            tacticalSlot.setOrigin(Align.center);
            tacticalSlot.setRotation(0f);
            tacticalSlot.addAction(Actions.forever(Actions.sequence(
                    Actions.delay(0.3f),
                    Actions.rotateTo(12f, 1/8f, Interpolation.sineOut),
                    Actions.rotateTo(-7f, 1/8f, Interpolation.sineIn),
                    Actions.rotateTo(5f, 1/8f, Interpolation.sineOut),
                    Actions.rotateTo(0f, 1/8f, Interpolation.sineIn)
            )));
        }
    }

    /**
     * Grows the table from 1 to 1.1 over 0.1 seconds and leaves transform on so scaleBack can
     * reverse it.
     */
    private void scaleUp(Table table) {
        table.setTransform(true);
        table.setOrigin(Align.center);
        table.setScale(1f);
        table.addAction(Actions.scaleTo(1.1f, 1.1f, 0.1f, Interpolation.sine));

    }

    /**
     * Shrinks the table from 1.1 back to 1 over 0.1 seconds, then turns transform off.
     */
    private void scaleBack(Table table) {
        table.setTransform(true);
        table.setOrigin(Align.center);
        table.setScale(1.1f);
        table.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.1f, Interpolation.sine), Actions.run(() -> {
            table.setTransform(false);
        })));
    }
}
