/*
 * Pet version of the current-loadout panel, made of five slot containers, a grid of active synergy
 * widgets and an overall owned-bonus line in the info area. The panel registers itself with the
 * event module at construction, and every pet event handler calls updateData. That method
 * recomputes the bonus, rebuilds the synergy widgets and passes the saved loadouts to the
 * inherited setData, which works with resolveSlotData and bindDataToSlot. updateOverallBonus needs
 * the label that initInfoContent creates, so initInfoContent must run before any refresh. Each
 * SlotContainer shows a pet, an empty placeholder or locked-slot progress, and its click either
 * swaps a pet or opens the equip dialog.
 */
package com.dralevia.zombieoutpost.pets.ui.pages.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetSynergyGroup;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.notification.PetsQuickEquipNotifProvider;
import com.dralevia.zombieoutpost.pets.ui.dialogs.PetEquipDialog;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.dialogs.loadout.PetLoadoutChangeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvSwapHighlightComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IInvSwappable;
import com.dralevia.zombieoutpost.ui.widgets.pets.PetSynergyWidget;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.SlotLockedComponent;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment.UniversalCurrentLoadoutSegment;

import java.util.Iterator;

/**
 * Slot raw data is a pet name (String), resolved into a Pet for display.
 */
public class PetCurrentLoadoutSegment
        extends UniversalCurrentLoadoutSegment<String, Pet, PetCurrentLoadoutSegment.SlotContainer>
        implements EventListener {

    private ILabel overallOwnedBonusLabel;

    private WidgetsContainer<PetSynergyWidget> synergiesContainer;

    public PetCurrentLoadoutSegment() {
        super();

        // Brings the shadow, the border and then the title layer to the front of the draw order,
        // so the title ends up drawn above both.
        bringShadowToFront();
        bringBorderFront();
        titleLayer.toFront();

        titleLabel.setText(I18NKeys.PETS.getKey());

        // Opens the loadout-change dialog and then fills it with every pet loadout.
        setOnLoadoutChange(() -> {
            DialogManager.show(PetLoadoutChangeDialog.class);
            DialogManager.get(PetLoadoutChangeDialog.class).setData(PetsManager.getLoadouts());
        });

        // Toggles the lock flag of the current loadout and saves at once. It updates the button,
        // then asks the quick-equip notification provider to recompute its state.
        setOnLockButtonClick(() -> {
            ItemLoadoutSaveData<String> loadout = PetsManager.getSaveData().getCurrentLoadout();
            boolean newState = !loadout.isLocked();
            loadout.setLocked(newState);

            API.get(SaveData.class).save();
            updateLockButton(newState);

            NotificationsManager.updateNotificationState(PetsQuickEquipNotifProvider.class);
        });

        // The panel listens for pet events from construction on, so the handlers below can refresh
        // it.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void assemble() {
        Table synergiesSegment = constructSynergiesSegment();

        {
            // changeSetSegment, setSlotsSegment and infoSegment are inherited fields; the
            // synergies segment is placed between the slots and the info area.
            add(changeSetSegment).growX().height(74f).padTop(106f).padLeft(22f).padRight(22f);
            row();
            add(setSlotsSegment).spaceTop(28f);
            row();
            add(synergiesSegment).growX().spaceTop(50f).padLeft(75f).padRight(75f);
            row();
            add(infoSegment).growX().spaceTop(50f);
        }
    }

    @Override
    public void updateData() {
        PetsSaveData saveData = API.get(SaveData.class)
                .get().getMissionsData()
                .getPetsSaveData();

        // The bonus and synergies are refreshed before the inherited setData rebinds the slots
        // from the saved loadouts.
        updateOverallBonus();
        updateSynergyWidget();

        super.setData(saveData.getLoadouts());
    }

    protected void updateOverallBonus() {
        float bonus = PetsManager.getOverallOwnedBonus();
        // The formatted percent fills the placeholder of the BASE_STAT_BONUS_N text set on the
        // label in initInfoContent.
        String str = MiscUtils.formatPercent(bonus, true, true);
        overallOwnedBonusLabel.format(str);
    }

    private void updateSynergyWidget() {
        // Earlier synergy widgets are freed before new pooled ones are added, so repeated
        // refreshes do not stack them.
        synergiesContainer.freeChildren();

        // The iterator is raw and each element is cast; an element that is not a PetSynergyGroup
        // would throw ClassCastException.
        Iterator iterator = PetsManager.getAllActiveSynergyGroups(PetsManager.getSaveData()).iterator();
        while (iterator.hasNext()) {
            PetSynergyGroup synergyGroup = (PetSynergyGroup) iterator.next();
            PetSynergyWidget synergyWidget = Pooling.WIDGET_POOL.obtain(PetSynergyWidget.class);
            synergyWidget.setSynergy(synergyGroup);
            synergiesContainer.add(synergyWidget);
        }
    }

    /**
     * Every pet event handler ignores the event's contents and runs a full updateData.
     */
    @EventHandler
    public void onUnequipped(PetUnequippedEvent event) {
        updateData();
    }

    @EventHandler
    public void onEquipped(PetEquippedEvent event) {
        updateData();
    }

    @EventHandler
    public void onEnhanced(PetEnhancedEvent event) {
        updateData();
    }

    @EventHandler
    public void onAdded(PetAddedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLoadoutChanged(PetsLoadoutChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLoadoutTitleChanged(PetsLoadoutTitleChangedEvent event) {
        updateData();
    }

    @Override
    protected void initInfoContent(Table table) {
        super.initInfoContent(table);

        ILabel leftLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.OVERALL_OWNED_BOOST.getKey());

        overallOwnedBonusLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"), I18NKeys.BASE_STAT_BONUS_N.getKey());

        {
            // Table.pad takes top, left, bottom and right, so the info row gets 22 on top, 30 at
            // the bottom and 40 on each side.
            table.pad(22f, 40f, 30f, 40f);

            table.add(leftLabel);
            table.add(overallOwnedBonusLabel);
        }

    }

    private Table constructSynergiesSegment() {
        {
            synergiesContainer = new WidgetsContainer<>(2, 100);
            // Each synergy widget cell is a fixed 540 by 112 and expands horizontally.
            synergiesContainer.defaults().size(540f, 112f).expandX();
        }

        Table synergiesSegment = new Table();
        synergiesSegment.add(synergiesContainer).grow();
        return synergiesSegment;
    }

    @Override
    protected Array<SlotContainer> constructSlotContainers() {
        // Creates five slots, indices 0 to 4, which are the slotIndex values later passed to
        // bindDataToSlot.
        final int start = 0;
        final int end = 5;

        Array<SlotContainer> gearContainers = new Array<>();
        for (int i = start; i < end; ++i) {
            gearContainers.add(new SlotContainer());
        }
        return gearContainers;
    }

    @Override
    protected Pet resolveSlotData(String loadout, int slotIndex) {
        if (loadout == null) {
            return null;
        }

        String name = loadout;
        return PetsManager.getItem(name);
    }

    @Override
    protected void bindDataToSlot(SlotContainer container, String rawData, Pet data, int slotIndex) {
        // The lock check comes before the data check, so a locked slot shows unlock progress even
        // if a pet name is stored for it. For example, with 12 draws and 30 required, it shows 12
        // of 30.
        if (PetsManager.isSlotLocked(slotIndex)) {
            final int draws = PetsManager.getDraws();
            final int drawsRequired = PetsManager.getDrawsRequiredToUnlockSlot(slotIndex);

            container.setLocked(draws, drawsRequired);

            return;
        }

        if (data == null) {
            container.setEmpty();
            return;
        }

        container.setData(data);
    }

    /**
     * Swaps one of three views into its container: the pet, an empty placeholder or the locked
     * progress. The pet field is null in the empty and locked states, which disables click actions
     * and animation.
     */
    public static class SlotContainer extends PressableTable implements IDataContainer<Pet>, IInvSwappable<String>, IAnimatable {

        private final PetContainer itemContainer;

        private final LevelBadgeComponent currentLevelBadgeComponent;
        private final PetInventoryFamilyIconComponent familyIconComponent;

        private final SlotLockedComponent lockedView;
        private final Table emptyView;

        private final InvSwapHighlightComponent swappableView;
        private final Container<Actor> container;

        private Pet pet;
        private boolean isLocked;

        public SlotContainer() {
            {
                itemContainer = new PetContainer();
                itemContainer.setPressedScale(1f);
            }

            {
                currentLevelBadgeComponent = new LevelBadgeComponent();
                // The badge starts at level 0 with the common style until setData supplies the
                // pet's real level and rarity.
                currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), 0, RarityStyle.COMMON);
                itemContainer.addActor(currentLevelBadgeComponent);
            }

            {
                familyIconComponent = new PetInventoryFamilyIconComponent();
                itemContainer.addActor(familyIconComponent);
            }

            lockedView = new SlotLockedComponent();
            emptyView = constructEmptyView();

            {
                // The swap highlight is built once and is only attached while the slot is in
                // swappable state.
                swappableView = new InvSwapHighlightComponent.Builder(itemContainer.getScaleProvider()).build();
            }

            {
                container = new Container<>();
                container.fill();
            }

            {
                add(container).grow();
            }

            // Every new slot starts in the empty view with the default click handler.
            setEmpty();
        }

        @Override
        public void setData(Pet data) {
            // Resetting first clears a previous locked state and swap click, so the slot always
            // goes back to the default click.
            setEmpty();
            if (data == null) {
                return;
            }
            this.pet = data;

            itemContainer.setData(data);

            familyIconComponent.setData(itemContainer.getScaleProvider(), data.getData());

            container.setActor(itemContainer);

            int currentLevel = data.getLevel();
            RarityStyle currentRarityStyle = data.getRarity().getStyle();
            currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), currentLevel, currentRarityStyle);
            // Raised after the badge update so the family icon draws above the level badge.
            familyIconComponent.toFront();
        }

        @Override
        public void setEmpty() {
            // Clearing isLocked here lets a slot that was locked become swappable again once it is
            // bound as empty or filled.
            isLocked = false;
            pet = null;
            disableSwappableState();
            itemContainer.setEmpty();
            familyIconComponent.setData(itemContainer.getScaleProvider(), null);

            container.setActor(emptyView);
        }

        @Override
        public void setSwappableState(OnSwapRunnable<String> swapRunnable) {
            // The highlight is added behind the slot's other children, so the slot content stays
            // visible on top of it.
            addActor(swappableView);
            swappableView.toBack();

            // Replaces the default click: it swaps in this slot's pet name only when a runnable, a
            // pet and a name are all present, so clicking an empty slot does nothing.
            setOnClick(() -> {
                if (swapRunnable == null) {
                    return;
                }

                Pet data = pet;
                if (data == null) {
                    return;
                }

                String dataId = data.getName();
                if (dataId == null) {
                    return;
                }

                swapRunnable.swap(dataId);
            });
        }

        @Override
        public void disableSwappableState() {
            swappableView.remove();

            // Restores the default click, which opens the equip dialog for the shown pet and
            // ignores empty or locked slots.
            setOnClick(() -> {
                Pet data = pet;
                if (data == null) {
                    return;
                }

                DialogManager.get(PetEquipDialog.class).setData(data);
                DialogManager.show(PetEquipDialog.class);
            });
        }

        @Override
        public boolean canBeSwappable() {
            // Only locked slots refuse swap mode; empty slots may still become swappable.
            return !isLocked;
        }

        /**
         * Clears the pet and shows unlock progress instead of content, and canBeSwappable then
         * returns false.
         */
        public void setLocked(int draws, int drawsRequired) {
            isLocked = true;
            pet = null;
            disableSwappableState();
            itemContainer.setEmpty();

            lockedView.setProgress(draws, drawsRequired);
            container.setActor(lockedView);
        }

        @Override
        public void animate(float delta) {
            // Only slots that hold a pet play the bounce animation.
            Pet data = pet;
            if (data == null) {
                return;
            }

            MiscUtils.boinkActor(this, 0.3f, delta, false);
        }

        private Table constructEmptyView() {
            Image icon = new Image(Resources.getDrawable("ui-gear-plus-icon"), Scaling.fit);

            Table view = new Table();
            view.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));
            // The negative top pad shifts the plus icon 11 pixels upward inside its tinted
            // background.
            view.add(icon).padTop(-11f);

            return view;
        }

    }
}
