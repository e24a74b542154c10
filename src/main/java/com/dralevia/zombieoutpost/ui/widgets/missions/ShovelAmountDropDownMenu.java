/*
 * Lets the player choose how many loot shovels an auto-loot uses, with one row per amount from the
 * fight balance data. A row is locked while the saved shovel level is below its unlock threshold.
 * Clicking a row checks the lock, then the shovel balance, and only then stores the index,
 * repaints all rows, runs the change callback and closes the menu. Until the player picks a row,
 * the selection can be reset to the highest unlocked, affordable row. The instance registers with
 * the event module so the button label is re-read when the looting pass subscription is bought or
 * expires.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.subs.SubscriptionExpiredEvent;
import com.dralevia.zombieoutpost.data.subs.SubscriptionPurchasedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.AutoLootSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.widgets.DropDownMenu;
import lombok.Getter;

public class ShovelAmountDropDownMenu extends DropDownMenu implements EventListener {

    /**
     * Label on the closed button that shows the chosen amount; it is assigned in
     * buildButtonContent and written by updateSelectedText, which needs it non-null.
     */
    private ILabel currentSelectedLabel;

    /**
     * Rows in the same order as the balance amount list, so a row's position here is the index
     * passed to AutoLootSystem and compared with selectedIndex.
     */
    private final Array<ShovelDropDownRow> dropDownRows;

    /**
     * One choice row: the amount label on the left and an icon slot on the right that holds
     * nothing, a lock or a checkmark.
     */
    private static class ShovelDropDownRow extends PressableTable {

        private final Container<Image> iconContainer = new Container<>();
        private final ILabel countLabel;
        private final Image lockIcon;
        private final Image checkmarkIcon;

        public ShovelDropDownRow(int amount) {
            iconContainer.fill();
            countLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
            countLabel.setText(amount);
            lockIcon = new Image(Resources.getDrawable("ui-gear-locked-icon"), Scaling.fit);
            checkmarkIcon = new Image(Resources.getDrawable("ui-gear-set-equipped-checkmark"), Scaling.fit);

            this.padLeft(25f).padRight(25f);
            this.add(countLabel).growX();
            this.add(iconContainer).size(45, 53f).spaceLeft(10f);
        }

        /**
         * Resets the row to its plain white look and empty icon slot, then applies the locked look
         * and then the selected look. When both flags are true, the selected look and checkmark
         * win because they are applied last. The locked flag goes to setUnlocked, which shows the
         * lock look when given true.
         */
        public void update(boolean locked, boolean selected) {
            this.setBackground(Squircle.SQUIRCLE_20.getDrawable(ColorLibrary.WHITE.getColor()));
            countLabel.setStyle(Resources.getLabelStyle(GameFont.STROKED_28));
            countLabel.setColor(ColorLibrary.WHITE.getColor());
            iconContainer.setActor(null);

            setUnlocked(locked);
            setSelected(selected);
        }

        // a true argument shows the row in its locked look
        public void setUnlocked(boolean unlocked) {
            if (!unlocked) {
                return;
            }
            this.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#bdada2")));
            countLabel.setStyle(Resources.getLabelStyle(GameFont.BOLD_28));
            countLabel.setColor(Color.valueOf("#574b49"));
            iconContainer.setActor(lockIcon);

        }

        /**
         * Does nothing on false, since update has already restored the plain look before this
         * runs.
         */
        public void setSelected(boolean selected) {
            if (!selected) {
                return;
            }
            this.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#dccbc1")));
            countLabel.setStyle(Resources.getLabelStyle(GameFont.STROKED_28));
            countLabel.setColor(ColorLibrary.WHITE.getColor());
            iconContainer.setActor(checkmarkIcon);
        }
    }

    /**
     * Index into dropDownRows and into AutoLootSystem's amount list; it starts at the default
     * index and changes only through rowClicked or applyDefaultSelectionIfNeeded.
     */
    @Getter
    private int selectedIndex;
    private Runnable onSelectionChanged;
    /**
     * Set once the player picks a row; from then on applyDefaultSelectionIfNeeded keeps the
     * player's choice.
     */
    private boolean hasManualSelection;

    public ShovelAmountDropDownMenu() {
        API.get(EventModule.class).registerEventListener(this);

        dropDownRows = new Array<>();

        this.duration = 0.07f;

        // Rows must exist before the default is computed, because getDefaultSelectedIndex returns
        // 0 while dropDownRows is empty.
        initContent();
        selectedIndex = getDefaultSelectedIndex();

        updateSelectedText();
    }

    @Override
    protected void buildButtonContent(Table buttonContentWidget) {
        currentSelectedLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        buttonContentWidget.padLeft(25f).padRight(25f);
        buttonContentWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));

        buttonContentWidget.add(currentSelectedLabel).expandX().left().padBottom(9f);
    }

    private void initContent() {
        dropDownContent.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        dropDownContent.pad(15f);
        dropDownContent.setTouchable(Touchable.enabled);

        for (int amount : GameData.get().getFightBalance().getAutoLootShovelAmounts()) {
            ShovelDropDownRow row = new ShovelDropDownRow(amount);
            // The index is looked up at click time by identity (false means no equals check),
            // giving the row's current position in dropDownRows.
            row.setOnClick(() -> {
                int rowIndex = dropDownRows.indexOf(row, false);
                rowClicked(rowIndex);
            });

            dropDownContent.add(row).spaceTop(18f).growX();
            dropDownContent.row();

            dropDownRows.add(row);
        }
    }

    private void updateSelectedText() {
        int amount = AutoLootSystem.getMultiLootAmountByIndex(selectedIndex);
        currentSelectedLabel.setColor(ColorLibrary.WHITE.getColor());
        currentSelectedLabel.setText(amount);
    }

    /**
     * Recomputes the default only while the player has not chosen a row. It sets just the index,
     * so call refresh to show it on the label and the rows.
     */
    public void applyDefaultSelectionIfNeeded() {
        if (hasManualSelection) {
            return;
        }

        selectedIndex = getDefaultSelectedIndex();
    }

    public void setOnSelectionChanged(Runnable onSelectionChanged) {
        this.onSelectionChanged = onSelectionChanged;
    }

    public void refresh() {
        updateSelectedText();

        // Re-reads the label amount, then repaints every row from the current shovel level and
        // selection.
        int shovelLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
        int[] unlockLevels = GameData.get().getFightBalance().getAutoLootShovelAmountUnlockLevels();

        for (int i = 0; i < dropDownRows.size; i++) {
            ShovelDropDownRow row = dropDownRows.get(i);
            // Rows past the end of the unlock table reuse its last threshold: with thresholds {0,
            // 5, 10} and five rows, rows 3 and 4 both need level 10.
            int unlockLevelIndex = Math.min(i, unlockLevels.length - 1);
            boolean unlocked = shovelLevel >= unlockLevels[unlockLevelIndex];
            row.update(!unlocked, i == selectedIndex);
        }
    }

    private void onLockedRowClick(int rowIndex) {

        int[] unlockLevels = GameData.get().getFightBalance().getAutoLootShovelAmountUnlockLevels();
        int unlockLevel = unlockLevels[Math.min(rowIndex, unlockLevels.length - 1)];

        // The shown level is the threshold plus one, so a threshold of 4 reads as level 5 in the
        // toast.
        CharSequence formattedText = API.get(Localization.class).format(I18NKeys.UNLOCKS_AT_SHOVEL_LEVEL.getKey(), unlockLevel + 1);
        ToastSystem.getInstance().showToast(dropDownRows.get(rowIndex), formattedText, 355f, GameFont.BOLD_24, Color.WHITE, 2);
    }

    private void onShovelsNotEnoughClick(int rowIndex) {
        ToastSystem.getInstance().showToast(dropDownRows.get(rowIndex), I18NKeys.NOT_ENOUGH_SHOVELS.getKey(), 300f, GameFont.BOLD_24, ColorLibrary.AMERICANO.getColor(), 2);
    }

    /**
     * Checks run in this order: lock, then shovel balance, then commit. A failing check only shows
     * a toast and leaves the selection and the open menu unchanged.
     */
    private void rowClicked(int rowIndex) {
        int shovelLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
        int[] unlockLevels = GameData.get().getFightBalance().getAutoLootShovelAmountUnlockLevels();
        int unlockIndex = Math.min(rowIndex, unlockLevels.length - 1);

        if (shovelLevel < unlockLevels[unlockIndex]) {
            onLockedRowClick(rowIndex);
            return;
        }

        int requiredAmount = AutoLootSystem.getMultiLootAmountByIndex(rowIndex);
        int availableShovels = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
        if (availableShovels < requiredAmount) {
            onShovelsNotEnoughClick(rowIndex);
            return;
        }

        // The choice is marked manual first so later default passes do not overwrite it. The
        // callback runs after the rows already show the new state, and the menu closes last.
        hasManualSelection = true;
        selectedIndex = rowIndex;
        refresh();
        if (onSelectionChanged != null) {
            onSelectionChanged.run();
        }
        unDrop();
    }

    // highest unlocked row the player can currently afford
    private int getDefaultSelectedIndex() {
        if (dropDownRows.isEmpty()) {
            return 0;
        }

        int shovelLevel = API.get(SaveData.class).get().getMissionsData().getShovelLevel();
        int availableShovels = CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL);
        int[] unlockLevels = GameData.get().getFightBalance().getAutoLootShovelAmountUnlockLevels();
        // The scan stops at the first locked row, so rows after it are never considered. Example:
        // level 6, thresholds {0, 5, 10}, 7 shovels, costs 1 and 5 for rows 0 and 1: both qualify,
        // row 2 is locked and ends the loop, and the result is 1. If no row is affordable, the
        // result stays 0.
        int defaultIndex = 0;
        for (int i = 0; i < dropDownRows.size; i++) {
            int unlockIndex = Math.min(i, unlockLevels.length - 1);
            if (shovelLevel < unlockLevels[unlockIndex]) {
                break;
            }
            int requiredAmount = AutoLootSystem.getMultiLootAmountByIndex(i);
            if (availableShovels >= requiredAmount) {
                defaultIndex = i;
            }
        }
        return defaultIndex;
    }

    @EventHandler
    public void onSubscriptionPurchased(SubscriptionPurchasedEvent event) {
        // Only the button label is re-read from AutoLootSystem here; the rows keep their look
        // until the next refresh.
        if (event.getSubscription() == Subscription.LOOTING_PASS) {
            updateSelectedText();
        }
    }

    @EventHandler
    public void onSubscriptionExpired(SubscriptionExpiredEvent event) {
        if (event.getSubscription() == Subscription.LOOTING_PASS) {
            updateSelectedText();
        }
    }

}
