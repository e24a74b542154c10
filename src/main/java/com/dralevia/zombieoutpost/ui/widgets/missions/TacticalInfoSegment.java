/*
 * A scene2d panel that shows one tactical item: its name, rarity, icon, level, enhancement
 * progress, in-use stat effects and owned HP/ATK boosts, with a bottom row under them. It has two
 * modes: setData(MTacticalItem) fills it from an owned save entry and shows the equip/unequip and
 * enhance buttons, while setData(TacticalItemData) shows the bare definition at base values, with
 * the icon locked and a "not owned" message in place of the buttons. Every widget is built once in
 * the constructor and later reused; the bottom row and the equip/unequip slot only swap which
 * actor they hold. Equip, unequip and enhance events for the shown item refresh just the button
 * state.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.events.missions.TacticalEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalUnequippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MTacticalItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.EquipTacticalsNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.tactical.TacticalsDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.TacticalItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

public class TacticalInfoSegment extends Table implements EventListener {

    private final ILabel nameLabel;
    private final Table buttonSegment;
    private final Table lockedSegment;
    /**
     * Holds either buttonSegment or lockedSegment; showButtons and hideButtons swap the actor, so
     * both segments are kept alive for the panel's lifetime.
     */
    private final Cell<Table> bottomCell;
    /**
     * Slot left of the enhance button whose actor toggles between equipButton and unequipButton,
     * so the toggle never moves the enhance button.
     */
    private Cell<TextOffsetButton> equipUnequipButtonCell;

    private ILabel rarityLabel;
    private TacticalItemContainer tacticalItemContainer;
    private ILabel levelLabel;
    private BorderedLabeledProgressBar progressBar;
    private Table inUseEffectsContent;
    private TextOffsetButton equipButton;
    private TextOffsetButton unequipButton;
    private TextOffsetButton enhanceButton;
    private StatWidget hpStatWidget;
    private StatWidget atkStatWidget;
    /**
     * Set only by setData(MTacticalItem) and null before that; the button click handlers and the
     * event handlers return early while it is null.
     */
    private MTacticalItem itemSaveData;
    private TacticalItemData itemData;

    public TacticalInfoSegment() {
        // Registered at construction so the @EventHandler methods below receive tactical events
        // from then on.
        API.get(EventModule.class).registerEventListener(this);
        nameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#473e3d"));

        //left side
        Table iconContentTable = constructIconSegment();

        //right side
        Table infoContentTable = constructInfoSegment();


        //bottom
        buttonSegment = constructButtonSegment();

        // Built now but not added; it only enters the layout through hideButtons.
        lockedSegment = constructLockedSegment();



        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("bebab7")));
        pad(15, 25, 28, 27);

        add(nameLabel).colspan(2).spaceBottom(10);
        row();
        add(iconContentTable);
        add(infoContentTable).growX().spaceLeft(22);
        row();
        // The fixed height of 168 keeps the panel the same size whether the row shows the buttons
        // or the wrapped locked message.
        bottomCell = add(buttonSegment).colspan(2).growX().spaceTop(22).height(168);
    }

    /**
     * Left column: the rarity label above a 240px item container.
     */
    private Table constructIconSegment() {
        rarityLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        rarityLabel.setEllipsis(true);

        tacticalItemContainer = new TacticalItemContainer();

        // The container's own level label and progress bar are hidden because this panel shows
        // both in the info column.
        tacticalItemContainer.getLevelLabel().setVisible(false);
        tacticalItemContainer.getProgressBar().setVisible(false);

        Table iconContentTable = new Table();

        iconContentTable.defaults().space(15);

        iconContentTable.add(rarityLabel);
        iconContentTable.row();
        iconContentTable.add(tacticalItemContainer).size(240);
        return iconContentTable;
    }

    private Table constructInfoSegment() {
        // The label is made from a format key; setLevel fills its two arguments.
        levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LVL_N_N.getKey());
        progressBar = BorderedLabeledProgressBar.MAKE_SMALL_GRAY_BLUE();

        Table progressContent = new Table();
        // The fixed width of 193 leaves the rest of the row to the progress bar through growX.
        progressContent.add(levelLabel).padBottom(10).width(193);
        progressContent.add(progressBar).height(40).growX().spaceLeft(25);

        ILabel inUseEffectsLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#473e3d"), I18NKeys.IN_USE_EFF.getKey());
        inUseEffectsLabel.setEllipsis(true);

        inUseEffectsContent = new Table();
        // setEffects rebuilds this table on each call; the defaults make each stat row fill the
        // width and align left.
        inUseEffectsContent.defaults().growX().left();

        ILabel ownedEffectsLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#473e3d"), I18NKeys.OWNED_EFF.getKey());
        ownedEffectsLabel.setEllipsis(true);

        hpStatWidget = StatWidget.MAKE(GameFont.STROKED_22, GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
        atkStatWidget = StatWidget.MAKE(GameFont.STROKED_22, GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());

        hpStatWidget.getValueLabelCell().spaceLeft(30);
        atkStatWidget.getValueLabelCell().spaceLeft(30);

        Table ownedEffectsContent = new Table();
        ownedEffectsContent.left();
        // Space of 150 between the HP and ATK widgets.
        ownedEffectsContent.defaults().space(150);
        ownedEffectsContent.add(hpStatWidget);
        ownedEffectsContent.add(atkStatWidget);



        Table effectsSegment = new Table();

        effectsSegment.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("75706b")));
        effectsSegment.pad(5, 15, 10, 20);
        effectsSegment.add(inUseEffectsLabel).minWidth(200).maxWidth(275).left();
        effectsSegment.row();
        effectsSegment.add(inUseEffectsContent).growX();
        effectsSegment.row();
        effectsSegment.add(ownedEffectsLabel).minWidth(200).maxWidth(275).left();
        effectsSegment.row();
        effectsSegment.add(ownedEffectsContent).growX();




        Table infoContentTable = new Table();
        infoContentTable.defaults().space(15);

        infoContentTable.add(progressContent).growX();
        infoContentTable.row();
        infoContentTable.add(effectsSegment).grow();

        return infoContentTable;
    }
    private Table constructButtonSegment() {
        //buttons segment
        equipButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.EQUIP.getKey());
        // Registered with the notifications manager so EquipTacticalsNotificationProvider can
        // badge this button.
        NotificationsManager.registerButton(EquipTacticalsNotificationProvider.class, equipButton);

        // Equip does not act on itemSaveData directly; it starts the TacticalsDialog equip flow,
        // and the panel later updates through onTacticalEquipped.
        equipButton.setOnClick(() -> {
            if(itemSaveData == null) return;
            DialogManager.get(TacticalsDialog.class).startItemEquip();
        });

        unequipButton = new TextOffsetButton(OffsetButton.Style.YELLOW_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.UNEQUIP.getKey());
        unequipButton.setOnClick(() -> {
            if(itemSaveData == null) return;
            // The swap to the equip button happens later in onTacticalUnequipped, not here.
            MissionsManager.Tacticals.unequip(itemSaveData);
        });
        enhanceButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.ENHANCE.getKey());
        enhanceButton.setOnClick(() -> {
            if(itemSaveData == null) return;

            // updateEnhanceButton only disables the button visually, so clicks still arrive here
            // and are filtered by this check.
            if(!MissionBalance.Tacticals.canEnhanceTactical(itemSaveData)) return;

            boolean upgraded = MissionsManager.Tacticals.enhance(itemSaveData);
            if(upgraded) {
                // After a successful enhance the whole panel is refilled from the same save
                // object, then three widgets bounce with delays of 0, 0.15 and 0.2 seconds.
                setData(itemSaveData);

                MiscUtils.boinkActor(inUseEffectsContent, 0.2f, 0.0f);
                MiscUtils.boinkActor(atkStatWidget, 0.2f, 0.15f);
                MiscUtils.boinkActor(hpStatWidget, 0.2f, 0.2f);
            }

        });


        Table buttonContent = new Table();
        // Both bottom buttons share a minimum width of 420 and a gap of 50.
        buttonContent.defaults().minWidth(420).space(50);
        equipUnequipButtonCell = buttonContent.add(equipButton);
        buttonContent.add(enhanceButton);

        return buttonContent;
    }

    /**
     * A centered, wrapped message with 50px padding on each side.
     */
    private Table constructLockedSegment() {
        ILabel label = Labels.make(GameFont.BOLD_28, Color.valueOf("#473e3d"), I18NKeys.YOU_DO_NOT_HAVE_THIS_ITEM.getKey());
        label.setWrap(true);
        label.setAlignment(Align.center);

        Table lockedContent = new Table();
        lockedContent.add(label).growX().padLeft(50).padRight(50);

       return lockedContent;
    }

    /**
     * Passes enhancementCount + 1 and 100 to the label's format; for example, 4 enhancements give
     * 5 and 100, and the -1 used for unowned items gives 0 and 100.
     */
    public void setLevel(int enhancementCount) {
        levelLabel.format((enhancementCount + 1), 100);
    }

    public void setName(TacticalItemData item) {
        nameLabel.setText(item.getTitle());
    }

    public void setRarity(TacticalItemData item) {
        final MRarity rarity = item.getRarity();

        rarityLabel.setText(rarity.getTitle());
        rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
    }

    /**
     * A maxed item shows a full maxed bar; otherwise the bar is owned quantity over the cost of
     * the next enhancement, for example 12 over a cost of 20.
     */
    public void setProgress(MTacticalItem tacticalItem) {
        if(MissionBalance.Tacticals.tacticalReachedMaxEnhancement(tacticalItem)) {
            progressBar.setMaxed();
        } else {
            final int quantity = tacticalItem.getQuantity().getAsInt();
            final int enhancementCost = MissionBalance.Tacticals.getTacticalEnhancementCost(tacticalItem);
            progressBar.setProgress(quantity, enhancementCost);
        }
    }

    /**
     * For unowned items: an empty bar measured against the cost of the first enhancement (count
     * 0).
     */
    public void setProgress() {
        final int enhancementCost = MissionBalance.Tacticals.getTacticalEnhancementCost(0);
        progressBar.setProgress(0f, enhancementCost);
    }

    /**
     * Enabled look and text are chosen independently: a maxed item reads MAXED, and whether it
     * looks enabled depends only on canEnhanceTactical.
     */
    public void updateEnhanceButton(MTacticalItem tacticalItem) {
        boolean canEnhance = MissionBalance.Tacticals.canEnhanceTactical(tacticalItem);
        if(canEnhance) {
            enhanceButton.visuallyEnable();
        } else {
            enhanceButton.visuallyDisable();
        }

        if(MissionBalance.Tacticals.tacticalReachedMaxEnhancement(tacticalItem)) {
            enhanceButton.setText(I18NKeys.MAXED.getKey());
        } else {
            enhanceButton.setText(I18NKeys.ENHANCE.getKey());
        }
    }

    /**
     * An equipped item shows the unequip button; otherwise the equip button is shown, with a badge
     * when the provider suggests equipping this item's rarity.
     */
    public void updateEquipUnequipState(MTacticalItem tacticalItem) {
        boolean isEquipped = MissionsManager.Tacticals.isTacticalEquipped(tacticalItem);
        if(isEquipped) {
            equipUnequipButtonCell.setActor(unequipButton);
        } else {
            equipUnequipButtonCell.setActor(equipButton);

            MRarity rarity = tacticalItem.getRarity();

            // The provider's suggestion set is matched against the rarity's ordinal, so the cast
            // assumes getNotification returns that provider type.
            if(((EquipTacticalsNotificationProvider) NotificationsManager.getNotification(EquipTacticalsNotificationProvider.class))
                    .getRaritiesSuggestedToEquip().contains(rarity.getRarity().ordinal())) {
                equipButton.showNotification();
            } else {
                equipButton.hideNotification();
            }
        }
    }

    /**
     * Builds one maxed-stat row per active stat, each showing its current value against a cap; the
     * owned HP/ATK boosts come from the item's own state.
     */
    public void setEffects(MTacticalItem tacticalItem) {
        inUseEffectsContent.clearChildren();
        ObjectFloatMap<MStat> activeStats = tacticalItem.getActiveStats();


        // The cap is the stat value at enhancement 99 for this rarity, computed once and shared by
        // every row, though each row formats it for its own stat.
        final float statMaxValue = MissionBalance.Tacticals.getTacticalStatValue(tacticalItem.getRarity(), 99);

        for (ObjectFloatMap.Entry<MStat> entry: activeStats) {
            StatWidget.Maxed statWidget = StatWidget.MAKE_MAXED_TACTICAL_INFO();

            final MStat stat = entry.key;
            statWidget.setStat(stat, entry.value);

            statWidget.setMaxValue(MissionsManager.formatStatValue(stat, statMaxValue));

            inUseEffectsContent.add(statWidget).row();
        }

        float hpBoost = MissionBalance.Tacticals.getTacticalHPBoost(tacticalItem);
        float atkBoost = MissionBalance.Tacticals.getTacticalAttackBoost(tacticalItem);

        hpStatWidget.setStat(MStat.HP, hpBoost, false);
        atkStatWidget.setStat(MStat.ATK, atkBoost, false);
    }

    /**
     * Definition-only variant: a single row for the base stat at enhancement 0 with its cap at 99,
     * and HP/ATK boosts for the rarity at 0.
     */
    public void setEffects(TacticalItemData tacticalItem) {
        inUseEffectsContent.clearChildren();

        MRarity rarity = tacticalItem.getRarity();
        MStat baseStat = tacticalItem.getBaseStat();

        float tacticalStatValue = MissionBalance.Tacticals.getTacticalStatValue(rarity, 0);
        float statMaxValue = MissionBalance.Tacticals.getTacticalStatValue(rarity, 99);

        StatWidget.Maxed statWidget = StatWidget.MAKE_MAXED_TACTICAL_INFO();

        statWidget.setStat(baseStat, tacticalStatValue);

        statWidget.setMaxValue(MissionsManager.formatStatValue(baseStat, statMaxValue));

        // Unlike the other variant, no row() follows; inUseEffectsContent is cleared first, so the
        // single widget stays alone.
        inUseEffectsContent.add(statWidget);

        float hpBoost = MissionBalance.Tacticals.getTacticalHPBoost(rarity, 0);
        float atkBoost = MissionBalance.Tacticals.getTacticalAttackBoost(rarity, 0);

        hpStatWidget.setStat(MStat.HP, hpBoost, false);
        atkStatWidget.setStat(MStat.ATK, atkBoost, false);
    }

    /**
     * itemSaveData must be set first because the definition is looked up by its name; showButtons
     * runs last, so the owned view always ends with the button row.
     */
    public void setData(MTacticalItem tacticalItem) {
        itemSaveData = tacticalItem;
        itemData = GameData.get().getMissionGameData().getTacticalItemData(itemSaveData.getName());
        tacticalItemContainer.setData(tacticalItem);
        tacticalItemContainer.setLocked(false);
        tacticalItemContainer.setShowNotification(false);

        setName(itemData);
        setRarity(itemData);
        setLevel(itemSaveData.getEnhancementCount());
        setProgress(itemSaveData);
        setEffects(itemSaveData);

        updateEnhanceButton(itemSaveData);
        updateEquipUnequipState(itemSaveData);

        showButtons();
    }

    /**
     * Shows an item the player does not own: the container is locked, level is 0, the bar is empty
     * and the bottom row shows the locked message.
     */
    public void setData(TacticalItemData itemData) {
        this.itemData = itemData;
        tacticalItemContainer.setData(itemData);
        tacticalItemContainer.setLocked(true);
        tacticalItemContainer.setShowNotification(false);

        setName(itemData);
        setRarity(itemData);
        setLevel(-1);
        setProgress();
        setEffects(itemData);

        hideButtons();
    }

    private void showButtons() {
        bottomCell.setActor(buttonSegment);
    }

    private void hideButtons() {
        bottomCell.setActor(lockedSegment);
    }

    /**
     * Events for other items are ignored through the equals check; only the button is refreshed
     * here because the click path already called setData.
     */
    @EventHandler
    public void onTacticalEnhanced(TacticalEnhancedEvent event) {
        MTacticalItem tacticalItem = event.getItem();
        if(itemSaveData != null && itemSaveData.equals(tacticalItem)) {
            updateEnhanceButton(itemSaveData);
        }
    }

    /**
     * Refreshes the equip/unequip slot when the shown item is unequipped, including by the unequip
     * button above.
     */
    @EventHandler
    public void onTacticalUnequipped(TacticalUnequippedEvent event) {
        MTacticalItem tacticalItem = event.getItem();
        if(itemSaveData != null && itemSaveData.equals(tacticalItem)) {
            updateEquipUnequipState(itemSaveData);
        }
    }

    /**
     * Refreshes the slot after the TacticalsDialog equip flow, or any other source, equips the
     * shown item.
     */
    @EventHandler
    public void onTacticalEquipped(TacticalEquippedEvent event) {
        MTacticalItem tacticalItem = event.getItem();
        if(itemSaveData != null && itemSaveData.equals(tacticalItem)) {
            updateEquipUnequipState(itemSaveData);
        }
    }

    /**
     * Exposes the equip button, the same instance registered with the notifications manager.
     */
    public TextOffsetButton getEquipButton() {
        return equipButton;
    }
}
