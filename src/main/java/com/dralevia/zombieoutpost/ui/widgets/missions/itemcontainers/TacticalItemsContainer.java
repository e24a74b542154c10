/*
 * Shows a 2×2 grid of small tactical icons on a pressable panel, summarising equipped tactical
 * slots, with a lock overlay and a notification badge near the top-right. A tap shows unlock text
 * as a toast when locked. Otherwise it opens the tactical dialog, passing the player's mission
 * data if setTacticals(MissionGlobalPlayerData) stored it, or the chest dialog before the first
 * tactical is obtained. Cells are filled by slot index from player items, from static item data,
 * or from a slot-to-name map resolved through game data. The badge comes from
 * addNotificationWidget and is repositioned on every resize; setNotificationEnabled needs it
 * supplied first.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MissionGameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalsChestDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalsDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class TacticalItemsContainer extends PressableTable implements INotificationContainer {
    /**
     * Side length of the grid, so there are GRID_SIZE squared = 4 slots.
     */
    public static final int GRID_SIZE = 2;

    private final MiniTacticalWidget [] miniTacticals;
    private final Table lockedLayer;

    private boolean locked;

    private NotificationWidget notificationWidget;
    private MissionGlobalPlayerData missionGlobalPlayerData;


    public boolean isLocked() {
        return locked;
    }


    public TacticalItemsContainer() {
        setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("c2b8b0")));
        pad(10);
        defaults().space(12);
        // Uniform, growing cells make the four icons equal in size.
        defaults().uniform().grow();


        miniTacticals = new MiniTacticalWidget[(int)Math.pow(GRID_SIZE, 2)];
        for (int x = 0; x < GRID_SIZE; x++) {
            for (int y = 0; y < GRID_SIZE; y++) {
                MiniTacticalWidget item = new MiniTacticalWidget();
                // x is the row, because row() follows each inner loop, so indexes 0,1 are the top
                // row and 2,3 the bottom row.
                miniTacticals[x * GRID_SIZE + y] = item;
                add(item);
            }
            row();
        }

        setOnClick(() -> {
            if (locked) {
                MissionsManager tacticals = API.get(MissionsManager.class);
                ToastSystem.getInstance().showToast(this, tacticals.getTacticalUnlockText(), 1000, GameFont.BOLD_28, Color.WHITE);
                return;
            }

            SaveData saveData = API.get(SaveData.class);

            // A true value means a tactical has already been obtained, which selects the regular
            // tactical dialog over the chest.
            boolean isFirstTactical = saveData.get().getMissionsData().isFirstTacticalObtained();

            if (isFirstTactical) {
                if (missionGlobalPlayerData == null) {
                    DialogManager.show(TacticalsDialog.class);
                } else {
                    DialogManager.show(TacticalsDialog.class).setData(missionGlobalPlayerData);
                }
            } else {
                DialogManager.show(TacticalsChestDialog.class);
            }
        });

        // The layer fills the panel and is attached only while locked.
        lockedLayer = new Table();
        lockedLayer.setFillParent(true);

        initLockedLayer(lockedLayer);
    }

    /**
     * This only replaces each cell's stored empty drawables; no cell is re-emptied here.
     */
    public void setEmptyBackgroundColor(Color color) {
        for (MiniTacticalWidget miniTactical : miniTacticals) {
            miniTactical.setEmptyBackgroundColor(color);
        }
    }

    protected void initLockedLayer(Table lockedLayer) {
        Image lockIcon = new Image(Resources.getDrawable("ui/ui-lock"), Scaling.fit);
        lockedLayer.add(lockIcon).size(62, 84).expand().bottom().right();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            addActor(lockedLayer);
        } else {
            removeActor(lockedLayer);
        }
    }

    /**
     * All cells are cleared first, so a shorter list leaves the remaining cells empty; a list
     * longer than 4 would index past the array.
     */
    public void setTacticalsFromPlayerData(Array<MTacticalItem> list) {
        for (MiniTacticalWidget miniItem : miniTacticals) {
            miniItem.setEmpty();
        }
        for (int i = 0; i < list.size; i++) {
            MTacticalItem item = list.get(i);
            miniTacticals[i].setTactical(item);
        }
    }

    /**
     * Cells are not cleared first: cells past the list's end keep their old content, and null
     * entries empty their cell. The list must not exceed 4 entries.
     */
    public void setTacticals(Array<TacticalItemData> list) {
        for (int i = 0; i < list.size; i++) {
            TacticalItemData item = list.get(i);
            miniTacticals[i].setTactical(item);
        }
    }

    /**
     * Builds exactly 4 entries, using null for unfilled slot keys, so every cell is rewritten. The
     * data is also kept for the click handler.
     */
    public void setTacticals(MissionGlobalPlayerData data) {
        missionGlobalPlayerData = data;
        IntMap<String> equippedTacticals = data.getTacticalSlots();

        MissionGameData missionGameData = GameData.get().getMissionGameData();
        Array<TacticalItemData> list = new Array<>();

        for (int i = 0, count = (int)Math.pow(GRID_SIZE, 2); i < count; i++) {
            String name = equippedTacticals.get(i);
            if (name == null) {
                list.add(null);
            } else {
                TacticalItemData itemData = missionGameData.getTacticalItemData(name);
                list.add(itemData);
            }
        }
        setTacticals(list);
    }

    protected void updateNotificationPosition() {
        // Sets the badge's lower-left corner half its size in from the top-right corner, minus 10
        // and 15. For a 200×120 panel and a 40×40 badge, that gives (170, 85), so the badge
        // overhangs the top-right edges.
        float x = getWidth() - notificationWidget.getWidth() / 2 - 10;
        float y = getHeight() - notificationWidget.getHeight() / 2 - 15;
        notificationWidget.setPosition(x, y);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The badge arrives later through addNotificationWidget, so a resize before then has
        // nothing to position.
        if (notificationWidget != null) updateNotificationPosition();
    }

    /**
     * Re-adding does not reposition the badge; it keeps the position from the last resize or
     * addNotificationWidget call.
     */
    public void setNotificationEnabled(boolean active) {
        if (active) {
            addActor(notificationWidget);
        } else {
            notificationWidget.remove();
        }
    }

    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        this.notificationWidget = notificationWidget;
        addActor(notificationWidget);
        updateNotificationPosition();
    }

    /**
     * One grid cell: an icon over a rarity-coloured border and background, or the empty look when
     * no item is set.
     */
    private static class MiniTacticalWidget extends BorderedTable {

        private final Image icon;

        public MiniTacticalWidget() {
            super();

            icon = new Image();
            icon.setScaling(Scaling.fit);

            add(icon).grow();

            setEmptyBackgroundColor(Color.valueOf("#a09891"));

            setEmpty();
        }

        public void setEmptyBackgroundColor(Color color) {
            emptyBorder = Squircle.SQUIRCLE_35.getDrawable(color);
            emptyBackground = Squircle.SQUIRCLE_25.getDrawable(color);
        }

        @Override
        public void setEmpty() {
            super.setEmpty();
            icon.setDrawable(null);
        }

        public void setTactical(MTacticalItem tactical) {
            if (tactical == null) {
                setEmpty();
            } else {
                icon.setDrawable(tactical.getIcon());
                // The slot rarity type is reduced to the engine Rarity that picks the colours.
                setRarity(tactical.getRarity().getRarity());
            }
        }

        public void setTactical(TacticalItemData itemData) {
            if (itemData == null) {
                setEmpty();
            } else {
                icon.setDrawable(itemData.getIcon());
                setRarity(itemData.getRarity().getRarity());
            }
        }

        public void setRarity(Rarity rarity) {
            // Border and fill colours come from the rarity style, replacing any empty-state
            // drawables.
            borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));
            setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));
        }
    }

}
