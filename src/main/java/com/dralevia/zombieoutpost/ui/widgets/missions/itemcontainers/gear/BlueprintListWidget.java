/*
 * Horizontally scrolling list of every blueprint whose created item belongs to one gear slot,
 * ordered by rarity. The constructor builds the tiles once from game data and records them in an
 * insertion-ordered map. reevaluate later refreshes owned counts and notification badges from save
 * data. onShow scrolls to the first tile in display order whose owned item has a pending
 * notification. Clicking a tile opens the create dialog when the item is owned, or the info dialog
 * when it is not.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.gears.save.PeacefulGearSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.gear.APeacefulGearTabNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.gears.BlueprintInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.gears.CreatePeacefulGearDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Comparator;

public class BlueprintListWidget extends Table {
    private final WidgetsContainer<ListBlueprintWidget> widgetsContainer;
    private final PeacefulGearSlot slot;
    private final OrderedMap<BlueprintData, ListBlueprintWidget> idContainerMap;

    private final CustomScrollPane scrollPane;

    /**
     * Sorts ascending by rarity enum ordinal, so lower-declared rarities come first.
     */
    private static final Comparator<BlueprintData> blueprintRarityComparator = (o1, o2) -> {
        Rarity rarity1 = o1.getItemToCreate().getRarity();
        Rarity rarity2 = o2.getItemToCreate().getRarity();
        return Integer.compare(rarity1.ordinal(), rarity2.ordinal());
    };

    public BlueprintListWidget (PeacefulGearSlot slot) {
        this.slot = slot;
        this.widgetsContainer = WidgetsContainer.makeHorizontal();
        // Each tile is 232 units square, with 34 units between tiles and 25 units of padding
        // around the row.
        widgetsContainer.pad(25, 25, 25, 25).defaults().size(232).space(34);
        idContainerMap = new OrderedMap<>();
        // The tiles must exist in the container before it is wrapped in the scroll pane on the
        // next line.
        buildForSlot(slot);
        scrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(widgetsContainer);
        add(scrollPane).grow();
    }

    private void buildForSlot(PeacefulGearSlot slot) {
        ObjectMap<String, BlueprintData> blueprintMap = GameData.get().getPeacefulGearGameData().getBlueprintMap();
        Array<BlueprintData> listData = new Array<>();
        // Only blueprints whose created item targets this slot are kept, then sorted by rarity.
        for (BlueprintData blueprintData : blueprintMap.values()) {
            if (blueprintData.getItemToCreate().getGearSlot() != slot) continue;
            listData.add(blueprintData);
        }
        listData.sort(blueprintRarityComparator);

        for (BlueprintData blueprintData : listData) {
            ListBlueprintWidget item = new ListBlueprintWidget();
            // Ownership is checked when the tile is clicked, not when it is built, so the dialog
            // choice follows the current save data.
            item.setOnClick(() -> {
                PeacefulGearSaveData peacefulGearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();
                ItemSaveData itemSaveData = peacefulGearSaveData.search(blueprintData.getItemName(), -1);
                if (itemSaveData != null) {
                    CreatePeacefulGearDialog dialog = DialogManager.get(CreatePeacefulGearDialog.class);
                    dialog.setData(itemSaveData);
                    DialogManager.show(CreatePeacefulGearDialog.class);
                } else {
                    BlueprintInfoDialog dialog = DialogManager.get(BlueprintInfoDialog.class);
                    dialog.setData(blueprintData);
                    DialogManager.show(BlueprintInfoDialog.class);
                }
            });
            item.setData(blueprintData.getItemToCreate());
            widgetsContainer.add(item);
            // Entries go into the map in sorted order, and onShow relies on that order to find the
            // first notifying tile as displayed.
            idContainerMap.put(blueprintData, item);
        }
    }

    /**
     * Call this after save data changes; tiles show their not-owned overlay until it runs. An
     * owned item shows its count and clears the overlay. A badge appears only when the owned item
     * has at least one notification from this slot's provider. An unowned blueprint gets a count
     * of 0 and no badge.
     */
    public void reevaluate () {
        PeacefulGearSaveData peacefulGearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();
        APeacefulGearTabNotificationProvider notificationProvider = NotificationsManager.getNotification(slot.getNotificationProviderClass());

        for (BlueprintData blueprintData : idContainerMap.keys()) {
            ItemSaveData itemSaveData = peacefulGearSaveData.search(blueprintData.getItemName(), -1);
            boolean owned = itemSaveData != null;
            ListBlueprintWidget listBlueprintWidget = idContainerMap.get(blueprintData);
            listBlueprintWidget.setOwnedAmount(owned ? itemSaveData.getCount() : 0);
            if (owned) {
                boolean show = notificationProvider.getNotificationsCountForItem(itemSaveData) > 0;
                listBlueprintWidget.showNotification(show);
            } else {
                listBlueprintWidget.showNotification(false);
            }
        }
    }

    public void onShow () {
        PeacefulGearSaveData peacefulGearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();
        APeacefulGearTabNotificationProvider notificationProvider = NotificationsManager.getNotification(slot.getNotificationProviderClass());

        for (ObjectMap.Entry<BlueprintData, ListBlueprintWidget> entry: idContainerMap.entries()) {
            ItemSaveData itemSaveData = peacefulGearSaveData.search(entry.key.getItemName(), -1);
            ListBlueprintWidget widget = entry.value;

            // Only owned items can have a notification count; the null check skips the provider
            // for unowned blueprints.
            if (itemSaveData != null && notificationProvider.getNotificationsCountForItem(itemSaveData) > 0) {
                // scroll to the first blueprint with a notification on the next frame
                Gdx.app.postRunnable(() -> {
                    scrollPane.centerActorX(widget, -20);
                });
                // Stops after the first match, so only the earliest notifying tile in display
                // order is centred.
                break;
            }
        }
    }

    /**
     * A blueprint tile with a not-owned overlay, and its amount label moved from the top-right to
     * the bottom-right corner.
     */
    private static class ListBlueprintWidget extends BlueprintWidget {
        private final Table notOwnedLayer;

        ListBlueprintWidget () {
            ILabel notOwnedLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.NOT_OWNED.getKey());
            notOwnedLabel.setWrap(true);
            notOwnedLabel.setAlignment(Align.center);

            // amountLabelCell already exists here because the superclass constructor ran assemble
            // before this body.
            amountLabelCell.expand().align(Align.bottomRight).pad(15);

            Table notOwnedTable = new Table();
            notOwnedTable.setFillParent(true);
            notOwnedTable.add(notOwnedLabel).expand().fillX();

            Image background = new Image(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#80808080")));

            notOwnedLayer = new Table();
            notOwnedLayer.setFillParent(true);
            // The negative top and left padding match the offsets used by BlueprintWidget's
            // selected view, so the grey overlay lines up with the blueprint background.
            notOwnedLayer.add(background).padTop(-5).grow().padLeft(-8);
            notOwnedLayer.addActor(notOwnedTable);
            // Added after the layer container and the notification badge, so this overlay draws
            // above both.
            addActor(notOwnedLayer);
        }

        /**
         * A positive amount shows the count and hides the overlay. Zero or a negative amount hides
         * the count and shows the overlay.
         */
        void setOwnedAmount (int amount) {
            setAmount(amount);
            setShowAmount(amount > 0);
            notOwnedLayer.setVisible(amount <= 0);
        }
    }

}
