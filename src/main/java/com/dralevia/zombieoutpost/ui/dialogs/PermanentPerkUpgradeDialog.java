/*
 * Shows one permanent perk: its widget, its description, the parameter value at the current and
 * next level, and a single button cell that holds the unlock button, the upgrade button or
 * nothing. The dialog comes from DialogManager. setPerk must run before anything else uses it,
 * because it creates the widget and stores the perkData that invalidateData and both click
 * handlers read. invalidateData chooses the locked or unlocked view from PerkManager, and
 * updateButtonCell swaps the actor in buttonCell to match. Clicking unlock or upgrade calls
 * PerkManager, then refreshes the view and the vault notification state.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.PermanentPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.boosters.APermanentPerkBooster;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultUnlockNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.vault.VaultUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.perks.UnlockedVaultPerkWidget;

public class PermanentPerkUpgradeDialog extends ADialog {

    private PermanentPerkData perkData;
    private Label descriptionLabel;
    /**
     * Both buttons are built once, and buttonCell holds at most one of them at a time.
     */
    private CostOffsetButton unlockButton;
    private CostOffsetButton upgradeButton;
    private ILabel upgradeUnlockLabel;
    private Label paramNameLabel;
    private Label currParamLabel;
    private Label nextParamLabel;
    private Label biggerThanLabel;
    private UnlockedVaultPerkWidget widget;
    /**
     * Reserved in constructContent and filled in setPerk, since the widget needs perk data.
     */
    private Cell widgetCell;
    private Cell<CostOffsetButton> buttonCell;

    public CostOffsetButton getUpgradeButton() {
        return upgradeButton;
    }

    public CostOffsetButton getUnlockButton() {
        return unlockButton;
    }

    /**
     * Resolves the key through GameData, then does the same as the overload below.
     */
    public static void show(String key) {
        GameData gameData = API.get(GameData.class);
        PermanentPerkUpgradeDialog dialog = DialogManager.get(PermanentPerkUpgradeDialog.class);
        dialog.setPerk(gameData.getPermanentPerkData(key));
        dialog.show();
    }

    public static void show(PermanentPerkData perkData) {
        PermanentPerkUpgradeDialog dialog = DialogManager.get(PermanentPerkUpgradeDialog.class);
        dialog.setPerk(perkData);
        dialog.show();
    }

    @Override
    public void show() {
        super.show();
        // Notification state is refreshed after the dialog is shown.
        NotificationsManager.updateNotificationState(VaultNotificationProvider.class);
    }

    @Override
    protected void constructContent(Table editTabContent) {
        descriptionLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRAY_MID.getColor());
        descriptionLabel.setWrap(true);


        Table descriptionTable = new Table();
        descriptionTable.defaults().space(30);

        // An empty cell left of the description; setPerk puts the perk widget here at 280 x 370.
        widgetCell = descriptionTable.add();
        descriptionTable.add(descriptionLabel).width(500).pad(20).expand().top();


        Localization localization = API.get(Localization.class);
        // This initial text is replaced by the perk's param name in invalidateData.
        String translatedKey = (String) localization.getTranslatedKey("@CHANCE");
        paramNameLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), translatedKey);
        paramNameLabel.setAlignment(Align.center);
        paramNameLabel.setWrap(true);
        biggerThanLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), ">");
        currParamLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        nextParamLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        // invalidateData overwrites these texts during setPerk, before show.
        currParamLabel.setText("12%");
        nextParamLabel.setText("13%");

        Table valueTable = new Table();
        valueTable.add(currParamLabel);
        valueTable.add(biggerThanLabel);
        valueTable.add(nextParamLabel);

        Table inner = new Table();
        inner.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        inner.defaults().space(15);
        inner.add(paramNameLabel).width(650);
        inner.row();
        inner.add(valueTable);


        upgradeUnlockLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.GRAY_MID.getColor(), I18NKeys.UPGRADE.getKey());

        unlockButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36);
        // The 120 amount is replaced through changeValue with the BalanceFormulas price in
        // setLockedPerkData.
        unlockButton.setCost(Cost.make(Currency.HC, 120));
        unlockButton.getCost().setSku("unlock_vault");
        unlockButton.setOnClick(()->{
            PerkManager perkManager = API.get(PerkManager.class);
            // After unlocking, it switches straight to the unlocked view, which also swaps the
            // button to upgrade.
            if(this.perkData != null) {
                perkManager.unlockPermanentPerk(this.perkData.getName());
                setUnlockedPerkData();
            }
            NotificationsManager.updateNotificationState(VaultUnlockNotificationProvider.class);
        });

        upgradeButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36);
        // setUnlockedPerkData replaces the 120 amount with the BalanceFormulas upgrade price.
        upgradeButton.setCost(Cost.make(Currency.HC, 120));
        upgradeButton.getCost().setSku("upgrade_vault");

        upgradeButton.setOnClick(()->{
            PerkManager perkManager = API.get(PerkManager.class);
            // Passes the button's current cost, i.e. the price last set in setUnlockedPerkData.
            // invalidateData then rereads the new level and price.
            perkManager.upgradePermanentPerk(this.perkData.getName(), upgradeButton.getCost());
            invalidateData();
            NotificationsManager.updateNotificationState(VaultUpgradeNotificationProvider.class);
        });

        editTabContent.pad(10, 70,65,70);
        editTabContent.add(descriptionTable).growX();
        editTabContent.row();
        editTabContent.add(inner).minHeight(200).spaceTop(60).growX();
        editTabContent.row();
        editTabContent.add(upgradeUnlockLabel).spaceTop(70);
        editTabContent.row();
        // Starts with the unlock button; updateButtonCell decides the real content.
        buttonCell = editTabContent.add(unlockButton).spaceTop(35);
    }

    /**
     * Requires perkData and widget, both set by setPerk, which calls this before the first show.
     */
    private void invalidateData() {
        PerkManager perkManager = API.get(PerkManager.class);

        descriptionLabel.setText(perkData.getDescription());

        String name = perkData.getName();
        paramNameLabel.setText(perkData.getParamName());

        if(!perkManager.isPermanentPerkUnlocked(name)) {
            setLockedPerkData();
        } else {
            setUnlockedPerkData();
        }
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        // The level defaults to 0 when the perk is not in the save map.
        widget.setLevel(playerData.permanentPerks.get(perkData.getName(), 0));
    }

    private void setLockedPerkData() {
        BalanceFormulas formulas = API.get(BalanceFormulas.class);
        // The unlock price comes from BalanceFormulas for this perk name.
        int permanentPerkUnlockPrice = formulas.getPermanentPerkUnlockPrice(perkData.getName());
        unlockButton.changeValue(permanentPerkUnlockPrice);

        updateButtonCell();

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        SerializableObjectIntMap<String> permanentPerks = playerData.permanentPerks;
        upgradeUnlockLabel.setText(I18NKeys.UNLOCK_CAMEL.getKey());

        PermanentPerkData permanentPerkData = GameData.get().getPermanentPerkData(perkData.getName());
        APermanentPerkBooster booster = (APermanentPerkBooster) permanentPerkData.generateBoosterInstance();
        // A locked perk shows only its value at the saved level (0 if absent); the next value and
        // ">" are blanked.
        String previousLevelValue = booster.getValueStringForLevel(permanentPerks.get(permanentPerkData.getName(), 0));

        currParamLabel.setText(String.valueOf(previousLevelValue));
        nextParamLabel.setText("");
        biggerThanLabel.setText("");

        // The widget overlay is hidden for locked perks and shown for unlocked ones.
        widget.setOverlayVisible(false);
    }

    private void setUnlockedPerkData() {
        PerkManager perkManager = API.get(PerkManager.class);

        BalanceFormulas formulas = API.get(BalanceFormulas.class);
        boolean maxed = formulas.isPermanentPerkMaxed(perkData.getName());
        // When maxed, the upgrade price is left unchanged and updateButtonCell removes the button.
        if(maxed) {
            upgradeUnlockLabel.setText(I18NKeys.MAX_LEVEL.getKey());
            dialog.pack();
        } else {
            int permanentPerkUpgradePrice = formulas.getPermanentPerkUpgradePrice(perkData.getName());
            upgradeButton.changeValue(permanentPerkUpgradePrice);
            upgradeUnlockLabel.setText(I18NKeys.UPGRADE.getKey());
        }

        updateButtonCell();

        APermanentPerkBooster permanentBoost = perkManager.getPermanentBoost(perkData.getName());
        PlayerData playerData = API.get(SaveData.class).get();
        int previousLevel = playerData.permanentPerks.get(perkData.getName(), 0);

        String previousLevelValue = permanentBoost.getValueStringForLevel(previousLevel);
        // Example: at level 2 the labels show the values for levels 2 and 3.
        String nextLevelValue = permanentBoost.getValueStringForLevel(previousLevel + 1);
        currParamLabel.setText(previousLevelValue);
        biggerThanLabel.setText(">");
        nextParamLabel.setText(nextLevelValue);

        // At max level the next label repeats the current value instead of a level beyond the
        // maximum.
        if(maxed){
            nextParamLabel.setText(permanentBoost.getValueStringForLevel(previousLevel));
        }

        widget.setOverlayVisible(true);
    }

    private void updateButtonCell() {
        PerkManager perkManager = API.get(PerkManager.class);

        BalanceFormulas formulas = API.get(BalanceFormulas.class);
        boolean maxed = formulas.isPermanentPerkMaxed(perkData.getName());
        if(perkManager.isPermanentPerkUnlocked(perkData.getName())){
            if(maxed) {
                // The cell is shrunk to zero so no empty gap remains where the button was.
                buttonCell.setActor(null).size(0);
            } else {
                buttonCell.setActor(upgradeButton).minWidth(400f).height(180f);
            }
        } else {
            // Locked perks always get the unlock button, whether or not the maxed check is true.
            buttonCell.setActor(unlockButton).minWidth(400f).height(180f);
        }

    }

    @Override
    protected void constructTitleSegment(Table table) {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());

        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setText(getDialogTitle());

        // The fixed 665 width makes long titles wrap inside the centered label.
        table.add(titleLabel).pad(50).width(665f);
    }

    public void setPerk(PermanentPerkData perkData) {
        setTitle(perkData.getTitle());
        // The widget is created once with level 0, then reused for every perk through setPerk.
        if(widget == null) {
            UnlockedVaultPerkWidget unlockedVaultPerkWidget = new UnlockedVaultPerkWidget(perkData, 0);
            widget = unlockedVaultPerkWidget;
        }

        this.perkData = perkData;
        widget.setPerk(perkData);
        // Re-setting the actor each time keeps the widget in the cell at a fixed 280 x 370 size.
        widgetCell.setActor(widget).size(280, 370);

        // Texts and the button are updated before pack so the dialog is sized to the new content.
        invalidateData();
        dialog.pack();

    }
}
