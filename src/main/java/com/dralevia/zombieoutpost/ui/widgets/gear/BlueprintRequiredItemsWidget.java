/*
 * Lists the items a blueprint consumes, as pooled tiles in a scrolling grid under a title. setData
 * clears the previous list, then for each needed item name looks up its game data and asks
 * TradeGearManager for the lowest-level owned copy. An owned copy is shown, recorded in
 * collectedItems and opens its info dialog on click. A missing one shows the item's game data with
 * a not-owned overlay and opens the source finder on click. clearInventory empties both the
 * recorded items and the tiles.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.NotOwnedComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Ownable;

public class BlueprintRequiredItemsWidget extends Table implements Pool.Poolable {

    /**
     * Tile that wraps a TradeGearContainer; it is kept in the widget pool and can show a not-owned
     * overlay.
     */
    private static class RequiredTradeGearContainer extends PressableTable implements IDataContainer<ItemSaveData>, Ownable{

        /**
         * At most one overlay per tile; it is borrowed from the pool and returned there when
         * removed.
         */
        private NotOwnedComponent currentNotOwned;

        static {
            // Registers the factory that lets Pooling.WIDGET_POOL create tiles of this class.
            Pooling.WIDGET_POOL.addPool(RequiredTradeGearContainer::new, RequiredTradeGearContainer.class);
        }

        private final TradeGearContainer container;

        public RequiredTradeGearContainer() {
            container = new TradeGearContainer();
            add(container).grow();
        }

        @Override
        public void setData(ItemSaveData data) {
            // Clears the previous item and overlay first, so a null argument leaves the tile
            // empty.
            setEmpty();
            if(data == null) return;
            container.setData(data);


        }

        public void setGameData(PeacefulGearItemData data) {
            // Shows catalog data rather than a saved item; the overlay is left as it is, so
            // callers add it with setNotOwned.
            container.setEmpty();
            container.setGameData(data);
        }

        @Override
        public void setEmpty() {
            container.setEmpty();

            removeAdditionalComponents();
        }

        @Override
        public void setOwned() {
            removeNotOwnedComponent();
        }

        @Override
        public void setNotOwned() {
            // Reuses the existing overlay on repeated calls instead of borrowing another one from
            // the pool.
            if(currentNotOwned == null) {
                currentNotOwned = Pooling.WIDGET_POOL.obtain(NotOwnedComponent.class);
            }
            container.addActor(currentNotOwned);
        }

        private void removeAdditionalComponents() {
            removeNotOwnedComponent();
        }

        private void removeNotOwnedComponent() {
            if(currentNotOwned == null) return;

            // Detached before it is freed, so a pooled overlay is never still attached to this
            // tile.
            currentNotOwned.remove();
            Pooling.WIDGET_POOL.free(currentNotOwned);
            currentNotOwned = null;
        }
    }

    /**
     * The owned items chosen for the tiles. getCollectedItems returns this same array, so its
     * contents change on the next setData or clearInventory.
     */
    private final Array<ItemSaveData> collectedItems = new Array<>();

    private final WidgetsContainer<RequiredTradeGearContainer> inventory;


    public BlueprintRequiredItemsWidget() {

        ILabel title = Labels.make(GameFont.BOLD_28, Color.valueOf("#4a423f"), I18NKeys.ITEMS_NEEDED_TO_CREATE.getKey());
        inventory = new WidgetsContainer<>(170, 5, 25);
        inventory.pad(25, 5, 25, 5);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(inventory);


        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")));

        pad(20);

        add(title);

        row();

        add(scrollPane).spaceTop(20);
    }

    public Array<ItemSaveData> getCollectedItems() {
        return collectedItems;
    }

    public void setData(BlueprintData data) {
        // Without this, tiles and collected items from the previous blueprint would stay in the
        // list.
        clearInventory();

        ObjectMap<String, PeacefulGearItemData> itemMap = GameData.get().getItemMap();

        ObjectSet<String> neededItems = data.getNeededItems();

        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);

        for (String neededItem : neededItems) {
            // Each needed name must be a key of the item map; otherwise gameData is null and the
            // getName call below fails.
            PeacefulGearItemData gameData = itemMap.get(neededItem);
            RequiredTradeGearContainer gearContainer = Pooling.WIDGET_POOL.obtain(RequiredTradeGearContainer.class);

            // The lowest-level owned copy is the one shown and recorded as collected.
            ItemSaveData lowestLevelItem = tradeGearManager.getLowestLevelItem(gameData.getName());
            if(lowestLevelItem != null) {
                gearContainer.setData(lowestLevelItem);
                collectedItems.add(lowestLevelItem);
                gearContainer.setOnClick(() -> {
                    DialogManager.show(TradeGearInfoDialog.class).setData(gameData);
                });
            } else {
                gearContainer.setGameData(gameData);
                gearContainer.setNotOwned();
                gearContainer.setOnClick(() -> {
                    DialogManager.showSourceTarget(SourceType.PEACEFUL_GEAR);
                });
            }



            inventory.add(gearContainer);
        }
    }

    public void clearInventory() {
        collectedItems.clear();
        // Drops the current tiles, so the next setData starts from an empty grid.
        inventory.freeChildren();
    }

}
