/*
 * Shows the player's permanent perks in two scrolling grids: unlocked perks with their saved
 * levels, and locked perks, which are the game-data perks missing from the player's save map.
 * setData rebuilds all of the content each time it runs. It first unregisters the previous widgets
 * from the vault notification providers, then rebuilds both grids and refreshes notification
 * state. It runs when the content is constructed, on every show and on each perk-unlocked event.
 * Level upgrades update the existing unlocked widgets in place, and each HCSourceSinkEvent
 * recolors the locked widgets' prices.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.PermanentPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.HCSourceSinkEvent;
import com.dralevia.zombieoutpost.events.PermanentPerkUnlockedEvent;
import com.dralevia.zombieoutpost.events.PermanentPerkUpgradedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultUnlockNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.perks.LockedVaultPerkWidget;
import com.dralevia.zombieoutpost.ui.perks.UnlockedVaultPerkWidget;

public class PermanentPerkDialog extends ADialog implements EventListener {
    /**
     * Column count for both grids: each builder starts a new row after every multiple of this many
     * widgets.
     */
    private final int NUM_PER_ROW = 3;
    /**
     * Keyed by perk name and refilled by createUnlockedPerkTable; onPermanentPerkUpgraded looks up
     * widgets here to set their levels.
     */
    private OrderedMap<String, UnlockedVaultPerkWidget> unlockedWidgetsMap;
    /**
     * Keyed by PermanentPerkData.getName() and refilled by createLockedPerksTable; used for price
     * recoloring and for unregistering notifications.
     */
    private OrderedMap<String, LockedVaultPerkWidget> lockedWidgetsMap;

    private ILabel unlockedItemsLabel;
    private ILabel lockedItemsLabel;
    private ILabel unlockedItemsCountLabel;
    private ILabel lockedItemsCountLabel;

    private final float WIDGET_WIDTH = 300f;
    private final float WIDGET_HEIGHT = 470f;
    private final float INNER_PAD = 25f;
    /**
     * The unlocked pane is capped at HEIGHT_MAX, and the locked pane gets what is left of
     * TOTAL_PREF_HEIGHT.
     */
    private final float HEIGHT_MAX = 1720f;
    private final float TOTAL_PREF_HEIGHT = 1535f;
    /**
     * Holds the unlocked pane height from the latest setData call that had unlocked perks; it is
     * only written inside that branch.
     */
    private float calculatedSize = 0f;

    public OrderedMap<String, UnlockedVaultPerkWidget> getUnlockedWidgetsMap() {
        return unlockedWidgetsMap;
    }

    public OrderedMap<String, LockedVaultPerkWidget> getLockedWidgetsMap() {
        return lockedWidgetsMap;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_PERMANENT_PERKS.getKey();
    }

    @Override
    protected void constructContent(Table content) {
        // Registers this dialog so the @EventHandler methods below receive unlock, upgrade and
        // HCSourceSinkEvent events.
        API.get(EventModule.class).registerEventListener(this);
        // Both maps must exist before setData, which iterates them to unregister old widgets.
        unlockedWidgetsMap = new OrderedMap<>();
        lockedWidgetsMap = new OrderedMap<>();
        Table table1 = new Table();
        table1.top().left();
        Table unlockedLabels = new Table();
        unlockedLabels.top().left();

        // These labels are created once and re-added on every rebuild; the count labels get their
        // text in createLabelWrapper.
        unlockedItemsLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#382E2C"), I18NKeys.UNLOCKED_ITEMS.getKey());
        unlockedItemsCountLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#382E2C"));
        lockedItemsLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#382E2C"), I18NKeys.LOCKED_ITEMS.getKey());
        lockedItemsCountLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#382E2C"));

        content.pad(10, 70, 50, 70);
        // First build of the grids, using the save data at construction time.
        setData();
    }

    @Override
    protected void constructOverlay(Table overlay) {
        TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_40, "?");
        button.getLabel().setAlignment(Align.center);
        button.setOffset(23f);
        button.getLabelCell().width(55f).height(65f);
        button.setOnClick(()->{
            InfoDialog.show(I18NKeys.DIALOG_TITLE_PERMANENT_PERKS.getKey(), I18NKeys.PERMANENT_PERKS_INFO.getKey(), I18NKeys.OKAY.getKey());
        });
        // Both cells expand, which pushes the help button to the top-left corner and the close
        // button to the top-right.
        overlay.add(button).expand().left().top().pad(20).padTop(18f);
        overlay.add(closeButton).expand().top().right().pad(20).padTop(18f);
    }

    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    @Override
    public void show() {
        // Rebuilds before showing so the grids match the current save data.
        setData();
        super.show();
    }

    private void setData() {
        // Everything is re-added below, so the rebuilt grids replace the old ones rather than
        // stacking under them.
        content.clearChildren();

        // Old widgets are unregistered before the grid builders clear the maps and create new
        // ones.
        for (ObjectMap.Entry<String, UnlockedVaultPerkWidget> entry : unlockedWidgetsMap) {
            NotificationsManager.getNotification(VaultUpgradeNotificationProvider.class).unRegister(entry.value);
        }
        for (ObjectMap.Entry<String, LockedVaultPerkWidget> entry : lockedWidgetsMap) {
            NotificationsManager.getNotification(VaultUnlockNotificationProvider.class).unRegister(entry.value);
        }

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        SerializableObjectIntMap<String> unlockedPerks = playerData.permanentPerks;
        // The locked list is the complement of the unlocked map within the game-data perk list.
        Array<String> lockedPerks = getLockedPerks();

        ObjectIntMap<String> map1 = unlockedPerks.get();
        int size1 = map1.size;
        {
            // With no unlocked perks, neither the header nor the pane is added, so the locked
            // section comes first.
            if (size1 > 0) {
                Table unlockedItemsWrapper = createLabelWrapper(unlockedItemsLabel, unlockedItemsCountLabel, size1);
                CustomScrollPane unlockedPerkTable = createUnlockedPerkTable(map1);
                // Example: 5 unlocked perks give 2 rows, so 2 * (470 + 25) = 990, which is below
                // the 1720 cap.
                calculatedSize = calculateScrollPaneHeight(size1);

                content.add(unlockedItemsWrapper);
                content.row();
                content.add(unlockedPerkTable).growX().height(calculatedSize).padTop(25f);
            }
        }

        if (lockedPerks.size > 0) {
            Table lockedItemsWrapper = createLabelWrapper(lockedItemsLabel, lockedItemsCountLabel, lockedPerks.size);
            CustomScrollPane lockedPerkTable = createLockedPerksTable(lockedPerks);
            // Example: with a 990 unlocked pane, 1535 - 990 = 545. A capped 1720 pane gives a
            // negative value, which the max below raises to 470, one widget row.
            float heightToFit = TOTAL_PREF_HEIGHT - calculatedSize;

            heightToFit = Math.max(heightToFit, WIDGET_HEIGHT);
            {
                content.row();
                content.add(lockedItemsWrapper).padTop(20);
                content.row();
                content.add(lockedPerkTable).height(heightToFit).growX().pad(25f);
            }
        }

        // Notification state is refreshed once both grids have been rebuilt.
        NotificationsManager.updateNotificationState(VaultUpgradeNotificationProvider.class);
        NotificationsManager.updateNotificationState(VaultUnlockNotificationProvider.class);
    }

    private CustomScrollPane createUnlockedPerkTable(ObjectIntMap<String> map1) {
        Table unlockedPerkTable = new Table();
        unlockedPerkTable.pad(15f, 20f, 5f, 20f);
        // The unlocked grid spaces cells by INNER_PAD + 10 = 35, while the locked grid uses 25.
        unlockedPerkTable.defaults().size(WIDGET_WIDTH, WIDGET_HEIGHT).space(INNER_PAD + 10f);
        unlockedPerkTable.top().left();

        {
            int counter = 0;
            // Cleared here so the map holds only the widgets of this build.
            unlockedWidgetsMap.clear();
            // Widgets follow ObjectIntMap iteration order, which is hash-based and not the unlock
            // order.
            for (ObjectIntMap.Entry<String> entry : map1) {
                String key = entry.key;
                int value = entry.value;

                GameData gameData = GameData.get();
                PermanentPerkData permanentPerkData = gameData.getPermanentPerkData(key);


                // The map value is the perk's saved level.
                UnlockedVaultPerkWidget unlockedVaultPerkWidget = new UnlockedVaultPerkWidget(permanentPerkData, value);
                unlockedPerkTable.add(unlockedVaultPerkWidget);
                unlockedWidgetsMap.put(key, unlockedVaultPerkWidget);

                counter++;
                // Example: with 3 per row, a row break follows the 3rd and 6th widgets.
                if (counter % NUM_PER_ROW == 0) {
                    unlockedPerkTable.row();
                }
            }
        }

        return new CustomScrollPane(unlockedPerkTable);
    }

    private CustomScrollPane createLockedPerksTable(Array<String> lockedPerks) {
        Table lockedPerkTable = new Table();
        lockedPerkTable.defaults().size(WIDGET_WIDTH, WIDGET_HEIGHT).space(INNER_PAD);
        lockedPerkTable.top().left();

        {
            int counter = 0;
            lockedWidgetsMap.clear();
            for (String lockedPerk : lockedPerks) {
                PermanentPerkData permanentPerkData = GameData.get().getPermanentPerkData(lockedPerk);
                LockedVaultPerkWidget lockedVaultPerkWidget = new LockedVaultPerkWidget(permanentPerkData);
                lockedPerkTable.add(lockedVaultPerkWidget);

                counter++;
                // Keyed by the perk data's name rather than by the lockedPerk string.
                lockedWidgetsMap.put(permanentPerkData.getName(), lockedVaultPerkWidget);

                if (counter % NUM_PER_ROW == 0) {
                    lockedPerkTable.row();
                }
            }
        }

        return new CustomScrollPane(lockedPerkTable);
    }

    private float calculateScrollPaneHeight(int totalItemsCount) {
        float amountPerRow = 3f;
        // Ceiling division: 7 perks give (7 + 2) / 3 = 3 rows, and 0 perks give 0.
        int numOfRows = (int) ((totalItemsCount + amountPerRow - 1) / amountPerRow);

        return Math.min(HEIGHT_MAX, numOfRows * (WIDGET_HEIGHT + INNER_PAD));
    }

    /**
     * Static, so it can be called without a dialog instance. The result keeps the game-data order
     * of the perks.
     */
    public static Array<String> getLockedPerks() {
        Array<String> lockedPerks = new Array<>();

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        Array<String> perks = GameData.get().getPermanentPerks();
        ObjectIntMap<String> unlockedPerks = playerData.permanentPerks.get();

        for (String perk : perks) {
            if (!unlockedPerks.containsKey(perk)) {
                lockedPerks.add(perk);
            }
        }
        return lockedPerks;
    }

    private Table createLabelWrapper(ILabel label1, ILabel label2, int count) {
        Table wrapper = new Table();
        wrapper.add(label1);
        wrapper.add(label2).spaceLeft(15f);
        // Shows the count in parentheses, e.g. "(4)".
        label2.setText("(" + count + ")");
        return wrapper;
    }

    @EventHandler
    public void onPermanentPerkUnlocked(PermanentPerkUnlockedEvent event) {
        // An unlock moves a perk from the locked grid to the unlocked grid, so a full rebuild is
        // needed.
        setData();
    }

    @EventHandler
    public void onPermanentPerkUpgraded(PermanentPerkUpgradedEvent event) {
        PlayerData playerData = API.get(SaveData.class).get();
        SerializableObjectIntMap<String> permanentPerks1 = playerData.permanentPerks;
        ObjectIntMap<String> permanentPerksMap = permanentPerks1.get();

        // Updates every unlocked widget, not just the upgraded perk. It expects each saved key to
        // have a widget from the last rebuild.
        for (ObjectIntMap.Entry<String> entry : permanentPerksMap) {
            String perk = entry.key;
            int newLevel = entry.value;

            unlockedWidgetsMap.get(perk).setLevel(newLevel);
        }
    }

    @EventHandler
    public void onHCAmountChanged(HCSourceSinkEvent event) {
        // Each locked widget re-checks its own price color.
        for (ObjectMap.Entry<String, LockedVaultPerkWidget> entry : lockedWidgetsMap) {
            entry.value.reEvaluatePriceColor();
        }
    }
}
