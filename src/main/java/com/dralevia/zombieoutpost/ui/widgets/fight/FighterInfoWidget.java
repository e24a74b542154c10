/*
 * Shows a fighter's loadout: three gear slots on each side of a posed character, with the power
 * total underneath. setData drives all of it: it swaps the slot views to the current loadout,
 * derives final stats to update the power display, and rebuilds the character. Tapping a filled
 * slot opens the enemy gear dialog for that item, reading equipMap as left by the last setItems.
 * When power is at least 1.15 times the ideal power from FightBalanceFormulas, a toast under the
 * power widget suggests looting. Its button travels home and opens the looting page.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.EnemyMilitaryGearItemDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.EmptySlotView;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class FighterInfoWidget extends Table {

    /**
     * These six slots are the only keys in slotMap. setItems looks each item's slot up there
     * without a null check, so every equipped item must use one of them.
     */
    private static final MilitarySlot[] LEFT_SLOTS = {
            MilitarySlot.MELEE, MilitarySlot.BODY, MilitarySlot.GLOVES
    };

    private static final MilitarySlot[] RIGHT_SLOTS = {
            MilitarySlot.WEAPON, MilitarySlot.SHOES, MilitarySlot.HEAD
    };
    private CharacterEquippedWidget characterEquippedWidget;
    /**
     * This is the threshold for power divided by ideal power; at or above it, the looting
     * suggestion is shown.
     */
    private final float POWER_RATIO = 1.15f;

    /**
     * slotMap holds the views and is filled once during construction. equipMap holds the gear
     * currently shown and is rebuilt by setItems for the click handlers.
     */
    private final ObjectMap<MilitarySlot, SlotContainer> slotMap = new ObjectMap<>();
    private final ObjectMap<MilitarySlot, MilitaryGear> equipMap = new ObjectMap<>();

    private final WidgetsContainer<SlotContainer> leftSlots;
    private final WidgetsContainer<SlotContainer> rightSlots;
    private final FighterPowerWidget powerWidget;
    private final ToastWidget lootingSuggestionWidget;

    public FighterInfoWidget() {
        leftSlots = constructSlotsSegment(LEFT_SLOTS);
        rightSlots = constructSlotsSegment(RIGHT_SLOTS);
        Table characterSegment = constructCharacterSegment();
        powerWidget = new FighterPowerWidget();

        ILabel lootingSuggestionLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#453e3b"),
                I18NKeys.LOOTING_SUGGESTION.getKey());
        lootingSuggestionLabel.setWrap(true);

        IconOffsetButton lootingButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_30_9,
                "ui-main-screen-looting");
        lootingButton.setOnClick(() -> {
            // The looting page is shown from the callback passed to travelToHomeWorld rather than
            // right away.
            GameLogic.travelToHomeWorld(() -> {
                PageManager.show(LootingPage.class);
            }, true);
        });

        Table tip = new Table();
        tip.pad(20).defaults().space(20);
        tip.add(lootingSuggestionLabel).width(522);
        tip.add(lootingButton).width(119);

        lootingSuggestionWidget = new ToastWidget();
        lootingSuggestionWidget.setPointerAlignment(Align.top);
        lootingSuggestionWidget.setContent(tip);
        lootingSuggestionWidget.setSize(730, 186);
        // As a child of powerWidget at a fixed offset, the toast moves with that widget and stays
        // outside table layout. It is 730 wide and starts 200 pixels to the left of it.
        lootingSuggestionWidget.setPosition(-200, -210);
        powerWidget.addActor(lootingSuggestionWidget);

        add(leftSlots);
        add(characterSegment).grow();
        add(rightSlots);
        row();
        add(powerWidget).minWidth(381).colspan(3);
    }

    private Table constructCharacterSegment() {
        Table table = new Table();
        characterEquippedWidget = new CharacterEquippedWidget();
        characterEquippedWidget.setUiSize(0, 0);
        characterEquippedWidget.setSpineScale(2f);

        Table wrapper = new Table();
        wrapper.add(characterEquippedWidget).expandY().bottom();

        table.add(wrapper).size(627, 550);
        return table;
    }

    private WidgetsContainer<SlotContainer> constructSlotsSegment(MilitarySlot[] slots) {
        WidgetsContainer<SlotContainer> container = new WidgetsContainer<>(1);
        container.defaults().size(190).space(34);

        for (MilitarySlot slot : slots) {
            SlotContainer slotContainer = new SlotContainer(slot);
            // The handler reads equipMap at click time instead of capturing gear, so it reflects
            // the latest setItems. An empty slot does nothing.
            slotContainer.setOnClick(() -> {
                MilitaryGear gear = equipMap.get(slot);
                if (gear == null) return;

                EnemyMilitaryGearItemDialog dialog = DialogManager.get(EnemyMilitaryGearItemDialog.class);
                dialog.setData(gear);
                DialogManager.show(EnemyMilitaryGearItemDialog.class);
            });

            container.add(slotContainer);
            slotMap.put(slot, slotContainer);
        }

        return container;
    }

    public void setData(IFightData data) {
        ItemLoadoutSaveData<MilitaryGear> currentLoadout = data.getMilitaryGearSaveData().getCurrentLoadout();
        setItems(currentLoadout);
        // The final stats are used before FightBalanceFormulas.free releases fighterStats, and
        // fighterStats is not touched afterwards.
        FighterStats fighterStats = FightBalanceFormulas.obtainStatsFromFightData(data);
        setStats(fighterStats.getFinalStats());
        FightBalanceFormulas.free(fighterStats);
        setCharacter(data);
    }

    private void setCharacter(IFightData data) {
        characterEquippedWidget.updateWithOwnedCharacterData(data.getCharacter(), data.getMilitaryGearSaveData().getCurrentLoadout());
    }

    public void setStats(ObjectFloatMap<MStat> stats) {
        powerWidget.setData(stats);
        // Example: an ideal power of 1000 and a power of 1150 give a ratio of 1.15, which shows
        // the suggestion, while 1149 hides it. A non-positive ideal power leaves the ratio at 0,
        // so the suggestion is hidden.
        long idealPower = FightBalanceFormulas.calculatePower();
        long power = FightBalanceFormulas.calculatePower(stats);
        double powerRatio = 0;
        if (idealPower > 0) {
            powerRatio = power / (double) idealPower;
        }
        if (powerRatio >= POWER_RATIO) {
            lootingSuggestionWidget.setVisible(true);
        } else {
            lootingSuggestionWidget.setVisible(false);
        }
    }

    private void setItems(ItemLoadoutSaveData<MilitaryGear> items) {
        // Every slot is reset first, so slots missing from the new loadout show the empty view
        // rather than old gear. If two items share a slot, the later one wins.
        equipMap.clear();
        for (SlotContainer container : slotMap.values()) {
            container.setEmpty();
        }

        for (MilitaryGear slot : items.getSlots()) {
            MilitarySlot militarySlot = slot.getSlot();
            slotMap.get(militarySlot).setData(slot);
            equipMap.put(militarySlot, slot);
        }
    }

    /**
     * Switches between one EmptySlotView and one MilitaryGearContainer, both built in the
     * constructor rather than on each update. container.fill makes whichever one is shown fill the
     * slot.
     */
    public static class SlotContainer extends PressableTable implements IDataContainer<MilitaryGear> {

        private final Container<Table> container = new Container<>();
        private final EmptySlotView emptySlotView;
        private final MilitaryGearContainer itemContainer;

        public SlotContainer(MilitarySlot slot) {
            container.fill();

            emptySlotView = new EmptySlotView(slot);

            itemContainer = new MilitaryGearContainer();

            add(container).grow();
        }

        @Override
        public void setData(MilitaryGear data) {
            // Resetting first means null data leaves the empty view showing.
            setEmpty();
            if (data == null) return;

            itemContainer.setData(data);
            container.setActor(itemContainer);
        }

        @Override
        public void setEmpty() {
            container.setActor(emptySlotView);
        }
    }
}
