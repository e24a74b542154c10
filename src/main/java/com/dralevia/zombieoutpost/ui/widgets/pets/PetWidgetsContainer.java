/*
 * Builds a grid of pet item containers from the saved pet inventory and decorates them with
 * overlay layers for selection, checkmarks, equipped state, fuse locks and non-fusable dimming.
 * loadAll must run first: it rebuilds the widgets list with the equipped pet first, the rest by
 * descending rarity, and empty containers padding the grid to eight. The update methods walk that
 * list and attach shared or pooled overlay actors, mostly detaching the previous ones first.
 */
package com.dralevia.zombieoutpost.ui.widgets.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.pets.EquipPetNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.pets.FeedPetsNotificationProvider;
import com.dralevia.zombieoutpost.ui.widgets.CheckmarkLayer;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PetItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets.InUseLayerWidget;

public class PetWidgetsContainer extends WidgetsContainer<PetItemContainer> {

    /**
     * Every container in display order, including empty padding ones; findWidget and all update
     * passes walk this list.
     */
    private Array<PetItemContainer> widgets = new Array<>();
    /**
     * Selection order matters: the container at index i receives checkMarkPool entry i.
     */
    private Array<PetItemContainer> selected = new Array<>();
    private Array<CheckmarkLayer> checkMarkPool = new Array<>();

    private InUseLayerWidget inUseLayerWidget = new InUseLayerWidget();

    /**
     * Grows by one for each fuse-locked pet found beyond its current size, so lock layers are
     * reused across updates.
     */
    private Array<PetLockedLayerWidget> fuseLockedLayerPool = new Array<>();
    /**
     * Dim overlays for hideNonFuseAbles, grown the same way.
     */
    private Array<LayerWidget> lockedLayerPool = new Array<>();

    private LayerWidget currentShowingLayer;

    private Array<MPetItem> tmpSortArray = new Array<>();

    /**
     * Passed to setZIndex after attaching, so these are child positions inside a container; higher
     * values are drawn later among its children.
     */
    private final int LOCK_LAYER_ORDER = 4;
    private final int SELECT_LAYER_ORDER = 3;
    private final int IN_USE_LAYER_ORDER = 10;

    public Array<PetItemContainer> getWidgets() {
        return widgets;
    }

    public PetWidgetsContainer(int colCount, int maxCountOf, int spacing) {
        super(colCount, maxCountOf, spacing);
        currentShowingLayer = new LayerWidget(Resources.getDrawable("ui/ui-tactical-select-layer"), 6);

        // Three checkmarks are pre-made; updateCheckMarks takes them by selection index.
        for (int i = 0; i < 3; i++) {
            checkMarkPool.add(new CheckmarkLayer());
        }
    }

    public Array<PetItemContainer> getSelected() {
        return selected;
    }

    public PetItemContainer findWidget(MPetItem item) {
        for (PetItemContainer container : this.widgets) {
            // Matches by reference, not equals.
            if (container.getItemData() == item) return container;
        }
        return null;
    }

    /**
     * Also detaches the shared select layer and pooled lock layers, because clearChildren only
     * drops the old containers, which would otherwise keep these overlays as children.
     */
    private void wipeAll() {
        widgets.clear();
        selected.clear();
        currentShowingLayer.remove();
        clearChildren();

        for (PetLockedLayerWidget lockedLayerWidget : fuseLockedLayerPool) {
            lockedLayerWidget.remove();
        }

        for (LayerWidget lockedLayerWidget : lockedLayerPool) {
            lockedLayerWidget.remove();
        }

    }

    private void sortPetsByRarity(Array<MPetItem> pets) {
        tmpSortArray.clear();
        tmpSortArray.addAll(pets);
        // Descending rarity number: rarities 2, 5, 3 come out as 5, 3, 2; the inventory array
        // keeps its own order.
        tmpSortArray.sort((o1, o2) -> Integer.compare(o2.getRarity().getRarityNumber(), o1.getRarity().getRarityNumber()));
    }

    public void loadAll() {
        wipeAll();
        MissionGlobalPlayerData globalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

        sortPetsByRarity(globalPlayerData.getPetsInventory());

        // The equipped item is cast to MPetItem and placed first with the in-use layer, then
        // skipped by reference in the loop below.
        MEquipItem equipPet = globalPlayerData.getEquippedItems().get(MissionItemData.ItemSlot.PET);
        boolean hasPet = equipPet != null;

        if (hasPet) {
            PetItemContainer petItemContainer = new PetItemContainer();
            petItemContainer.setData((MPetItem) equipPet);

            widgets.add(petItemContainer);

            add(petItemContainer);

            petItemContainer.addInUseLayer(inUseLayerWidget);

            inUseLayerWidget.setZIndex(IN_USE_LAYER_ORDER);
        }

        for (MPetItem pet : tmpSortArray) {
            if (hasPet && pet == equipPet) continue;
            PetItemContainer petItemContainer = new PetItemContainer();
            petItemContainer.setData(pet);

            widgets.add(petItemContainer);

            add(petItemContainer);
        }

        // Pads the grid to eight cells: five pets give three empty containers; eight or more add
        // none.
        if (widgets.size < 8) {
            addEmpty(8 - this.widgets.size);
        }
    }

    public void lockMaxLevelsFromFuse() {
        for (PetItemContainer widget : widgets) {
            // Skips empty containers; each non-fusable pet gets a fresh dim layer and loses its
            // click handler.
            if(widget.getItemData() == null) continue;
            if (widget.getItemData().canBeFused()) continue;
            widget.addActor(new LayerWidget(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("10101070")), 0));
            widget.setOnClick(null);
        }
    }

    public void updateCheckMarks() {
        // Detaches all pooled checkmarks, then reattaches one per selected container in order, so
        // removing one from the middle shifts later checkmarks down.
        for (CheckmarkLayer checkmarkLayer : checkMarkPool) {
            checkmarkLayer.remove();
        }
        for (int i = 0; i < selected.size; i++) {
            PetItemContainer container = selected.get(i);
            container.addActor(checkMarkPool.get(i));
        }
    }

    public void addCheckMark(PetItemContainer container) {
        this.selected.add(container);
        updateCheckMarks();
    }

    public void removeCheckMark(PetItemContainer container) {
        // Compares with equals because the identity flag is false.
        this.selected.removeValue(container, false);
        updateCheckMarks();
    }

    private void addEmpty(int toLoad) {
        for (int i = 0; i < toLoad; i++) {
            PetItemContainer petItemContainer = new PetItemContainer();
            widgets.add(petItemContainer);
            add(petItemContainer);
        }
    }

    public void updateInUseLayer() {
        inUseLayerWidget.remove();
        MissionGlobalPlayerData globalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

        for (PetItemContainer widget : widgets) {
            MPetItem itemData = widget.getItemData();

            if (itemData == null) continue;

            // Compared with equals; attaching the single shared in-use layer to a container moves
            // it off any previous one.
            MEquipItem equipped = globalPlayerData.getEquippedItems().get(MissionItemData.ItemSlot.PET);



            if (!itemData.equals(equipped)) continue;

            // we found the one
            widget.addInUseLayer(inUseLayerWidget);
            inUseLayerWidget.setZIndex(IN_USE_LAYER_ORDER);
        }
    }

    /**
     * Handle the fusing locking.
     */
    public void updateLockIcons() {
        updateLockIcons(false);
    }

    public void updateLockIcons(boolean highlightLocked) {

        // Resets each pooled lock layer to icon-only and detaches it before they are reassigned.
        for (PetLockedLayerWidget widget : fuseLockedLayerPool) {
            widget.setNormalView();
            widget.remove();
        }

        int layerUsageCounter = 0;

        for (PetItemContainer widget : widgets) {
            if (widget.isEmpty()) continue; // skip empties
            final MPetItem itemData = widget.getItemData();
            final boolean fuseLocked = itemData.isFuseLocked();
            if (!fuseLocked) continue;

            // so this one needs to be marked.
            if (layerUsageCounter > fuseLockedLayerPool.size - 1) {
                // The counter rises by one for each locked pet, so adding a single layer makes
                // index layerUsageCounter valid.
                ensureLayerPoolCapacity(); // we need to resize it.
            }

            PetLockedLayerWidget layerWidget = fuseLockedLayerPool.get(layerUsageCounter);
            widget.addActor(layerWidget);
            layerWidget.setZIndex(LOCK_LAYER_ORDER);

            // Highlight mode also dims the container and removes its click handler; otherwise only
            // the lock icon is shown.
            if (highlightLocked) {
                layerWidget.makeFuseLocked();
                widget.setOnClick(null);
            }

            layerUsageCounter++;
        }


    }

    private void ensureLayerPoolCapacity() {
        PetLockedLayerWidget lockedLayerWidget = new PetLockedLayerWidget();
        fuseLockedLayerPool.add(lockedLayerWidget);
    }

    /**
     * Dims and disables each non-empty container whose pet cannot pair with thisOne: the rarity
     * number must match, and from rarity 5 upward the name must match too. Example: thisOne at
     * rarity 5 named A leaves rarity 5 pets named A clickable but dims rarity 5 pets named B; at
     * rarity 3 every rarity 3 pet stays clickable.
     */
    public void hideNonFuseAbles(MPetItem thisOne) {
        for (LayerWidget layerWidget : lockedLayerPool) {
            layerWidget.remove();
        }

        // extract condition

        int rarity = thisOne.getRarity().getRarityNumber();
        boolean maxRarityLim = thisOne.getRarity().getRarityNumber() >= 5;

        int layerUsageCounter = 0;

        for (PetItemContainer widget : widgets) {
            if (widget.isEmpty()) continue; // skip empties
            MPetItem itemData = widget.getItemData();
            String ourName = itemData.getData().getName();
            String otherName = thisOne.getData().getName();
            if (itemData.getRarity().getRarityNumber() == rarity && (!maxRarityLim || otherName.equals(ourName))) {
                // not need to lock
                continue;
            }
            // so this one needs to be marked.
            if (layerUsageCounter > lockedLayerPool.size - 1) {
                // Grows the pool on demand, as with the fuse lock pool.
                LayerWidget layerWidget = new LayerWidget(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("10101070")), 0);
                lockedLayerPool.add(layerWidget);
            }

            widget.addActor(lockedLayerPool.get(layerUsageCounter));
            widget.setOnClick(null);

            layerUsageCounter++;
        }
    }

    /**
     * Only detaches dim layers; click handlers cleared by hideNonFuseAbles are not restored here.
     */
    public void unHideAll() {
        for (LayerWidget layerWidget : lockedLayerPool) {
            layerWidget.remove();
        }
    }

    /**
     * Adding to a new container moves the one select layer off its previous parent, so only one
     * container shows it.
     */
    public void addSelectLayer(PetItemContainer widget) {
        widget.addActor(currentShowingLayer);
        currentShowingLayer.setZIndex(SELECT_LAYER_ORDER);
    }

    /**
     * Overlay with a lock icon in the bottom-right corner; its inherited layer drawable is cleared
     * for the normal view or set to the dim squircle when fuse-locked.
     */
    private static class PetLockedLayerWidget extends LayerWidget {

        public PetLockedLayerWidget() {
            add(new Image(Resources.getDrawable("ui/icons/ui-pet-lock-on-icon"), Scaling.fit)).expand().bottom().right()
                    .size(56, 70);
        }

        public void setNormalView() {
            layer.setDrawable(null);
        }

        public void makeFuseLocked() {
            layer.setDrawable(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("10101070")));
        }
    }

    public void updateNotifications() {
        FeedPetsNotificationProvider feedPetsNotificationProvider = NotificationsManager.getProvider(FeedPetsNotificationProvider.class);
        EquipPetNotificationProvider equipPetsNotificationProvider = NotificationsManager.getProvider(EquipPetNotificationProvider.class);

        // A pending equip notification marks every non-empty container; otherwise a container
        // shows one only when the feed provider lists its pet uuid as feedable, with absent uuids
        // counting as false.
        boolean equipNotification = equipPetsNotificationProvider.getNotificationCount() > 0;

        for (PetItemContainer widget : widgets) {
            MPetItem itemData = widget.getItemData();
            if (itemData != null) {
                if (equipNotification || feedPetsNotificationProvider.getCanFeed().get(itemData.getUuid(), false)) {
                    widget.showNotification();
                } else {
                    widget.hideNotification();
                }
            } else {
                widget.hideNotification();
            }
        }
    }
}
