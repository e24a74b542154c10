/*
 * Shows the tactical gear loadout as a card of five slots, each showing a locked, empty or
 * equipped state. `updateData` reads the tactical save data, refreshes the overall owned bonus
 * label and hands the loadouts to the base `setData`. The base `setData` then calls
 * `resolveSlotData` and `bindDataToSlot` for every slot. The segment registers itself with the
 * `EventModule` when constructed, and every tactical equip, unequip, enhance, add, loadout change
 * or title change event triggers a full `updateData`. The lock button flips the lock flag of the
 * current loadout, saves, swaps the icon and refreshes the quick-equip notification state. Each
 * `SlotContainer` holds one of three views in a single `Container` and switches its click action
 * between opening the equip dialog and calling a swap callback.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment;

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
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsQuickEquipNotifProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.dialogs.info.tactical.TacticalEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.loadout.TacticalLoadoutChangeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvSwapHighlightComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IInvSwappable;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.SlotLockedComponent;

public class TacticalCurrentLoadoutSegment extends UniversalCurrentLoadoutSegment<String, TacticalItem, TacticalCurrentLoadoutSegment.SlotContainer>  implements EventListener {

    private ILabel overallOwnedBonusLabel;

    /**
     * The base constructor has already built the title layer, slots and info segment. Shadow and
     * border are raised above that content, and `titleLayer` is raised last so the header panel
     * stays on top of both.
     */
    public TacticalCurrentLoadoutSegment() {
        bringShadowToFront();
        bringBorderFront();
        titleLayer.toFront();

        titleLabel.setText(I18NKeys.TACTICAL_GEAR.getKey());

        // The dialog is shown first and then filled with every tactical loadout from
        // `TacticalsManager`.
        setOnLoadoutChange(() -> {
            DialogManager.show(TacticalLoadoutChangeDialog.class);
            DialogManager.get(TacticalLoadoutChangeDialog.class).setData(TacticalsManager.getLoadouts());
        });

        // The toggled state is written to the current loadout and saved before the icon changes,
        // so the button never shows a state that was not persisted.
        setOnLockButtonClick(() -> {
            ItemLoadoutSaveData<String> currentLoadout = TacticalsManager.getSaveData().getCurrentLoadout();
            boolean newLockedState = !currentLoadout.isLocked();
            currentLoadout.setLocked(newLockedState);
            API.get(SaveData.class).save();

            updateLockButton(newLockedState);

            // The quick-equip notification provider is updated after the lock change.
            NotificationsManager.updateNotificationState(TacticalsQuickEquipNotifProvider.class);
        });

        // Registration happens here, so the `@EventHandler` methods below start receiving events
        // as soon as the segment exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateData() {
        // The bonus label is refreshed before the base `setData` rebinds every slot; that rebind
        // may also play the staggered slot animation when the current loadout index changed.
        TacticalSaveData tacticalSaveData = API.get(SaveData.class).get().getMissionsData().getTacticalSaveData();
        updateOverallBonus();
        super.setData(tacticalSaveData.getLoadouts());
    }

    protected void updateOverallBonus() {
        // Fills the `BASE_STAT_BONUS_N` placeholder with the overall owned bonus formatted as a
        // percent by `MiscUtils.formatPercent`.
        overallOwnedBonusLabel.format(MiscUtils.formatPercent(TacticalsManager.getOverallOwnedBonus(), true, true));
    }

    /**
     * Each handler below ignores the event contents and rebuilds the whole segment from save data.
     */
    @EventHandler
    public void onTacticalUnequipped(TacticalUnequippedEvent event) {
        updateData();
    }

    @EventHandler
    public void onTacticalEquipped(TacticalEquippedEvent event) {
        updateData();
    }

    @EventHandler
    public void onTacticalEnhanced(TacticalEnhancedEvent event) {
        updateData();
    }

    @EventHandler
    public void onTacticalAdded(TacticalAddedEvent event) {
        updateData();
    }

    @EventHandler
    public void onTacticalLoadoutChanged(TacticalLoadoutChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onTacticalLoadoutTitleChangedEvent(TacticalLoadoutTitleChangedEvent event) {
        updateData();
    }

    @Override
    protected void initInfoContent(Table infoSegment) {
        // The base constructor calls this method, before this class's own field initializers run.
        // `overallOwnedBonusLabel` has no initializer, so the label assigned here survives; giving
        // that field an initializer would overwrite it with null after this call.
        super.initInfoContent(infoSegment);

        ILabel infoLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.OVERALL_OWNED_BOOST.getKey());
        overallOwnedBonusLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"), I18NKeys.BASE_STAT_BONUS_N.getKey());

        infoSegment.pad(22, 40, 30, 40);

        infoSegment.add(infoLabel);
        infoSegment.add(overallOwnedBonusLabel);
    }

    @Override
    protected Array<SlotContainer> constructSlotContainers() {
        Array<SlotContainer> containers = new Array<>();
        for (int i = 0; i < 5; i++) {
            SlotContainer slotContainer = new SlotContainer();
            containers.add(slotContainer);
        }

        return containers;
    }

    @Override
    protected TacticalItem resolveSlotData(String name, int slotIndex) {
        // A null slot name resolves to no item, which leads `bindDataToSlot` to the empty view
        // unless the slot index is locked.
        if (name == null) return null;

        return TacticalsManager.getItem(name);
    }

    @Override
    protected void bindDataToSlot(SlotContainer container, String name, TacticalItem tacticalItem, int slotIndex) {
        // The lock check comes first, so a locked index shows unlock progress even when the save
        // data holds a name for it; for example 3 draws against 10 required gives `setLocked(3,
        // 10)`.
        if (TacticalsManager.isSlotLocked(slotIndex)) {
            container.setLocked(TacticalsManager.getDraws(), TacticalsManager.getDrawsRequiredToUnlockSlot(slotIndex));
        } else if (tacticalItem == null) {
            container.setEmpty();
        } else {
            container.setData(tacticalItem);
        }

    }

    /**
     * Only `setLocked` sets `isLocked` to true, while `setEmpty` clears it. `canBeSwappable`
     * reports that flag, so the base class skips locked slots when turning swap mode on or off.
     */
    public static class SlotContainer extends PressableTable implements IDataContainer<TacticalItem>, IInvSwappable<String>, IAnimatable {

        private boolean isLocked;

        private TacticalItem tacticalItem;
        private final TacticalContainer itemContainer = new TacticalContainer();

        private final LevelBadgeComponent currentLevelBadgeComponent;

        private final SlotLockedComponent lockedView;
        private final Table emptyView;
        private final InvSwapHighlightComponent swappableView;

        private final Container<Actor> container;

        public SlotContainer() {
            // The pressed scale of 1.0 keeps the inner item container from scaling on press.
            itemContainer.setPressedScale(1.0f);

            currentLevelBadgeComponent = new LevelBadgeComponent();
            // The level badge starts at level 0 with the common style and is added to the item
            // container, so it appears only while the item container is shown.
            currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), 0, RarityStyle.COMMON);
            itemContainer.addActor(currentLevelBadgeComponent);

            lockedView = new SlotLockedComponent();

            emptyView = constructEmptyView();

            swappableView = new InvSwapHighlightComponent.Builder(itemContainer.getScaleProvider()).build();

            this.container = new Container<>();
            this.container.fill();
            add(this.container).grow();

            // `setEmpty` installs the empty view and the default click action, which opens the
            // equip dialog.
            setEmpty();
        }

        @Override
        public void setData(TacticalItem data) {
            // Resetting first clears the lock flag, the stored item and any swap highlight.
            // Because of this, a null argument leaves a plain empty slot, and setting data always
            // ends swap mode for this slot.
            setEmpty();
            if (data == null) {
                return;
            }
            this.tacticalItem = data;

            itemContainer.setData(data);
            container.setActor(itemContainer);

            // The badge is rebuilt with the item's level and the style of its rarity.
            int currentLevel = data.getLevel();
            RarityStyle style = data.getRarity().getStyle();
            currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), currentLevel, style);
        }

        @Override
        public void setEmpty() {
            // The lock flag is cleared here, so an empty slot counts as swappable again.
            isLocked = false;
            tacticalItem = null;
            disableSwappableState();
            itemContainer.setEmpty();
            container.setActor(emptyView);
        }

        @Override
        public void setSwappableState(IInvSwappable.OnSwapRunnable<String> runnable) {
            // The highlight is added as a loose child and sent to the back so it sits behind the
            // slot's view.
            this.addActor(swappableView);
            swappableView.toBack();

            // In swap mode a click passes the equipped item's name to the callback. Clicks on an
            // empty slot, or with a null callback or null name, do nothing.
            setOnClick(() -> {
                if (runnable == null || tacticalItem == null) {
                    return;
                }
                String id = tacticalItem.getName();
                if (id == null) {
                    return;
                }
                runnable.swap(id);
            });
        }

        @Override
        public void disableSwappableState() {
            // Removes the highlight and restores the default click action. The dialog receives its
            // item before it is shown, and clicks on an empty slot are ignored.
            swappableView.remove();
            setOnClick(() -> {
                if (tacticalItem == null) {
                    return;
                }
                DialogManager.get(TacticalEquipDialog.class).setData(tacticalItem);
                DialogManager.show(TacticalEquipDialog.class);
            });
        }

        @Override
        public boolean canBeSwappable() {
            return !isLocked;
        }

        public void setLocked(int draws, int drawsRequired) {
            // The stored item is cleared and swap mode is turned off, so a locked slot responds to
            // clicks only with the empty-item guard.
            isLocked = true;
            tacticalItem = null;
            disableSwappableState();
            itemContainer.setEmpty();
            lockedView.setProgress(draws, drawsRequired);
            container.setActor(lockedView);
        }

        private Table constructEmptyView() {
            // Builds a plus icon fitted over a translucent black layer, shifted 11 pixels up by
            // the negative top pad.
            Image emptyIcon = new Image(Resources.getDrawable("ui-gear-plus-icon"), Scaling.fit);

            Table table = new Table();
            table.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));
            table.add(emptyIcon).padTop(-11);
            return table;
        }

        @Override
        public void animate(float delay) {
            // Only slots holding an item bounce; empty and locked slots stay still during the
            // staggered segment animation.
            if (tacticalItem == null) return;
            MiscUtils.boinkActor(this, 0.3f, delay, false);
        }

    }
}
