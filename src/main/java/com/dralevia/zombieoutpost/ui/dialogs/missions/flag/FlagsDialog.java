/*
 * A libGDX scene2d dialog where the player views, upgrades and equips mission flags.
 * constructContent builds four stacked segments: the selected flag's details with currency and
 * stat rows, its description, a grid of flag containers built from game data and indexed by flag
 * name, and the upgrade and equip buttons. show() copies saved flag state into the containers and
 * selects the equipped flag. select() stores selectedFlag and refreshes the details, stats, equip
 * marker and button. The upgrade button pays through SaveData, calls MissionsManager.Flags.upgrade
 * and refreshes; the event handlers keep containers and the equip marker in step with unlock and
 * equip events.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.flag;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.FlagItemData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.MissionItemEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.FlagUnlockedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.flags.FlagUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTextTable;
import com.dralevia.zombieoutpost.ui.widgets.LayerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ACurrencyInlineOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.StatUpgradeRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.FlagItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.layerwidgets.InUseLayerWidget;

public class FlagsDialog extends ADialog implements EventListener {

    /**
     * Z-indexes for the two overlay layers added to a flag container. The select layer uses the
     * higher value, so it is drawn above the in-use marker when both sit on the same container.
     */
    private static final int ITEM_CONTAINER_EQUIP_Z_INDEX = 3;
    private static final int ITEM_CONTAINER_SELECT_Z_INDEX = 4;


    private ILabel flagNameLabel;
    private ILabel flagLevelLabel;
    private ILabel descriptionLabel;
    private Image flagIcon;
    private StarWidget starWidget;
    private BorderedTextTable badge;
    /**
     * Stat rows for HP, attack, the flag's base stat and the "other stats" percentage, all filled
     * by updateStats.
     */
    private StatUpgradeRowWidget.Maxed attackStatWidget, hpStatWidget, mainStatWidget, otherAntiStatWidget;
    private CostOffsetButton upgradeButton;
    private TextOffsetButton maxedButton;
    private TextOffsetButton equipButton;
    private ILabel rarityLabel;

    /**
     * The flag whose details are shown. The click lambdas read it at click time, so they always
     * act on the current selection.
     */
    private MFlagItem selectedFlag;

    /**
     * One shared marker. Adding it to a container takes it from its previous parent, so only the
     * equipped flag shows it.
     */
    private InUseLayerWidget inUseLayerWidget;

    private ACurrencyInlineOfferWidget.FlagThreadInlineWidget inlineWidget;

    private ACurrencyWidget threadWidget;

    /**
     * Flag name to grid container, filled once in constructFlagsSegment. Lookups in show, select
     * and the event handlers expect a container for every name they pass.
     */
    private ObjectMap<String, FlagItemContainer> flagContainersMap;

    /**
     * Cell in the button row that holds either upgradeButton or maxedButton; updateButtonState
     * swaps them.
     */
    private Cell<?> upgradeButtonCell;
    /**
     * Single selection overlay, moved between containers by select.
     */
    private LayerWidget selectLayer;

    public FlagsDialog () {
        API.get(EventModule.class).registerEventListener(this);
        initDialogBorder();
    }

    @Override
    protected void constructContent (Table content) {
        // The order matters: the selected-flag segment creates flagNameLabel, which
        // createUpgradeButton reads when the button segment is built, and it also creates
        // threadWidget, which getExtraContent uses.
        Table flagDetailsSegment = constructSelectedFlagSegment();
        Table descriptionSegment = constructDescriptionSegment();
        Table flagsSegment = constructFlagsSegment();
        Table buttonsSegment = constructButtonSegment();

        // Created here but placed in the row only when updateButtonState finds upgrades maxed.
        maxedButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.MAXED.getKey());
        inUseLayerWidget = new InUseLayerWidget();
        selectLayer = new LayerWidget(Resources.getDrawable("ui/ui-tactical-select-layer"), 5);

        ILabel infoLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.GRAY_MID.getColor(), I18NKeys.FLAG_INFO_EXPANATION.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);

        // libGDX pad order is top, left, bottom, right, so this gives 25 above, 45 below and 48 on
        // each side; every row grows to the full width.
        content.pad(25, 48, 45, 48).defaults().growX();
        content.add(flagDetailsSegment);
        content.row();
        content.add(descriptionSegment).height(230).spaceTop(20);
        content.row();
        content.add(flagsSegment).spaceTop(20);
        content.row();
        content.add(infoLabel).spaceTop(35);
        content.row();
        content.add(buttonsSegment).spaceTop(35);
    }

    private Table constructSelectedFlagSegment() {
        threadWidget = ACurrencyWidget.make(CustomCurrency.THREAD);
        ACurrencyWidget goldenThreadWidget = ACurrencyWidget.make(CustomCurrency.GOLDEN_THREAD);

        ILabel tierBuffLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.TIER_BUFF.getKey());
        tierBuffLabel.setAlignment(Align.center);
        tierBuffLabel.setWrap(true);
        Image arrowImage = new Image(Resources.getDrawable("ui/icons/settings/ui-settings-small-arrow"), Scaling.fit);

        BorderedTable tierBuffButton = new BorderedTable(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#deb46d")), Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#c99751")));
        tierBuffButton.add(tierBuffLabel).width(300);
        tierBuffButton.add(arrowImage).spaceLeft(15).size(35).padRight(10);

        // selectedFlag is read when the button is clicked, not when it is built.
        tierBuffButton.setOnClick(() -> DialogManager.show(FlagTierBuffInfoDialog.class).setData(selectedFlag));

        Table currencyContainer = new Table();
        currencyContainer.left();
        currencyContainer.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("8b8681")));
        currencyContainer.pad(40, 40, 24, 44).defaults().space(20);
        currencyContainer.add(threadWidget).width(270);
        currencyContainer.add(goldenThreadWidget).width(270);
        // expandX takes the leftover width, and right() pins the tier-buff button to the right
        // edge after the two currency widgets.
        currencyContainer.add(tierBuffButton).minWidth(350).height(114).expandX().right();

        flagIcon = new Image();
        flagIcon.setScaling(Scaling.fit);

        flagNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        flagNameLabel.setWrap(true);
        flagNameLabel.setAlignment(Align.left);

        Table flagArtContainer = new Table();
        flagArtContainer.top().left().defaults().top().left();
        flagArtContainer.add(flagNameLabel).width(300).height(120);
        flagArtContainer.row();
        // Fixed 276 by 209 box; Scaling.fit keeps the icon's aspect ratio inside it.
        flagArtContainer.add(flagIcon).size(276, 209);

        Table levelBuffContainer = constructLevelBuffSegment();

        Table detailsContainer = new Table();
        detailsContainer.pad(20, 40, 40, 40);
        detailsContainer.add(flagArtContainer).growX();
        detailsContainer.add(levelBuffContainer).spaceLeft(15);

        Table content = new Table();
        content.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bebab7")));
        content.add(currencyContainer).growX();
        content.row();
        content.add(detailsContainer).grow();
        return content;
    }

    private Table constructLevelBuffSegment() {
        // The label is a two-argument format string; updateDetails fills it with the current and
        // maximum level.
        flagLevelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LVL_N_N.getKey());
        flagLevelLabel.setAlignment(Align.left);
        starWidget = StarWidget.MAKE_HORIZONTAL();
        rarityLabel = Labels.make(GameFont.STROKED_22);
        // The badge starts with empty text and is filled with the base stat's title in
        // updateStats.
        badge = new BorderedTextTable(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#9bd781")), Squircle.SQUIRCLE_25_BORDER.getDrawable(Color.valueOf("6b9d55")), GameFont.BOLD_22, Color.valueOf("6b9d55"), "");
        Cell<ILabel> badgeLabelCell = badge.getLabelCell();
        badgeLabelCell.padLeft(10).padRight(10);
        Table levelObjective = new Table();
        levelObjective.defaults().left().space(3);
        levelObjective.add(flagLevelLabel);
        levelObjective.add(rarityLabel);
        levelObjective.add(starWidget).padTop(10);
        levelObjective.add(badge).expandX().right();

        ILabel levelBuffTitle = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.LEVEL_BUFF.getKey());
        levelBuffTitle.setAlignment(Align.center);

        PressableTable buttonActor = WidgetLibrary.BLUE_INFO_BUTTON();
        buttonActor.setOnClick(() -> {
            DialogManager.show(FlagInfoDialog.class).setData(this.selectedFlag);
        });
        Table button = new Table();
        // This table fills levelBuffMini through addActor rather than a cell, so the info button
        // floats over the title's top-right corner without changing the title's layout.
        button.setFillParent(true);
        button.add(buttonActor).expand().top().right().padTop(10).padRight(10);

        Table levelBuffMini = new Table();
        levelBuffMini.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#8b8681")));
        levelBuffMini.add(levelBuffTitle);
        levelBuffMini.addActor(button);

        hpStatWidget = StatUpgradeRowWidget.MAKE_FOR_FLAGS_DIALOG();
        attackStatWidget = StatUpgradeRowWidget.MAKE_FOR_FLAGS_DIALOG();
        mainStatWidget = StatUpgradeRowWidget.MAKE_FOR_FLAGS_DIALOG();
        otherAntiStatWidget = StatUpgradeRowWidget.MAKE_FOR_FLAGS_DIALOG();
        // Long base stat names are cut off with an ellipsis instead of widening the row.
        mainStatWidget.getStatWidget().getTextLabel().setEllipsis(true);
        Table levelBuffList = new Table();
        levelBuffList.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#75706b")));
        levelBuffList.defaults().growX().space(10f);
        levelBuffList.add(hpStatWidget);
        levelBuffList.row();
        levelBuffList.add(attackStatWidget);
        levelBuffList.row();
        levelBuffList.add(mainStatWidget);
        levelBuffList.row();
        levelBuffList.add(otherAntiStatWidget);

        Table levelBuffContainer = new Table();
        levelBuffContainer.add(levelObjective).growX();
        levelBuffContainer.row();
        levelBuffContainer.add(levelBuffMini).growX().spaceTop(23);
        levelBuffContainer.row();
        levelBuffContainer.add(levelBuffList).grow();
        return levelBuffContainer;
    }

    private Table constructDescriptionSegment() {
        descriptionLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("75706b"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table descriptionSegment = new Table();
        descriptionSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bebab7")));
        descriptionSegment.add(descriptionLabel).width(1080);
        return descriptionSegment;
    }

    private Table constructFlagsSegment() {
        ILabel flagTitleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.DIALOG_TITLE_FLAGS.getKey());
        Table titleSegment = new Table();
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("8b8681")));
        titleSegment.add(flagTitleLabel).expand().left().padLeft(40);

        flagContainersMap = new ObjectMap<>();

        WidgetsContainer containersWidget = new WidgetsContainer(192, 5, 25);
        // One container per flag in the game data map. ObjectMap does not keep insertion order, so
        // the grid follows the map's iteration order.
        ObjectMap.Entries<String, FlagItemData> entries = GameData.get().getMissionGameData().getFlagsMap().iterator();
        while (entries.hasNext()) {
            FlagItemData data = entries.next().value;
            FlagItemContainer flagItemContainer = new FlagItemContainer();
            // The container's current save data is checked at click time: an unlocked flag is
            // selected, a locked one opens its info dialog instead.
            flagItemContainer.setOnClick(()-> {
                MFlagItem itemSaveData = flagItemContainer.getItemSaveData();
                if(itemSaveData.isUnlocked()) {
                    select(itemSaveData);
                } else {
                    DialogManager.show(FlagInfoDialog.class).setData(itemSaveData);
                }


            });
            // Starts from the static flag definition; show() later replaces this with the player's
            // saved MFlagItem.
            flagItemContainer.setData(data);
            containersWidget.add(flagItemContainer);

            // Keyed by the definition's name, which must match MFlagItem.getName() for the lookups
            // in show, select and onFlagUnlocked to succeed.
            flagContainersMap.put(data.getName(), flagItemContainer);
        }

        Table flagsSegment = new Table();
        flagsSegment.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bebab7")));
        flagsSegment.add(titleSegment).growX().height(80);
        flagsSegment.row();
        flagsSegment.add(containersWidget).expand().padTop(30).padBottom(30);
        return flagsSegment;
    }

    private CostOffsetButton createUpgradeButton() {
        // The cost's SKU is the flag title taken from the label at build time; the click handler
        // sets it again because the label changes with every selection.
        String flagName = String.valueOf(flagNameLabel.getText());
        Cost<ICurrency> cost = GameData.get().getCostConfigData().getFlagupgradeCost();
        cost.setSku(flagName);

        CostOffsetButton button = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30_NON_DISABLE, GameFont.STROKED_28, GameFont.BOLD_28, I18NKeys.UPGRADE.getKey());
        button.setNotAvailableLabelColor(Color.valueOf("fe3f3f"));
        button.setEnabledLabelColor(Color.WHITE);
        button.setDisabledLabelColor(OffsetButton.Style.GREEN_PASTEL_35_30_NON_DISABLE.getEnabledBorderColor());
        button.setCost(cost);
        button.setNotificationProvider(FlagUpgradeNotificationProvider.class);
        // When the player cannot pay, the game logic is told which currency was missing.
        button.setOnUnaffordable(() -> API.get(GameLogic.class).onMissionCurrencyTransactionFailed(cost.getCurrency()));
        button.setOnClick(() -> {
            // The cost and SKU are fetched again on each click, so the transaction names the flag
            // shown at that moment.
            String currentFlagName = String.valueOf(flagNameLabel.getText());
            Cost<ICurrency> currentCost = GameData.get().getCostConfigData().getFlagupgradeCost();
            currentCost.setSku(currentFlagName);
            API.get(SaveData.class).performTransaction(currentCost, "flags-dialog", currentFlagName, () -> {
                // needsTierUp is checked before upgrade() runs, so it describes the step this
                // purchase makes. A tier-up bounces the base stat row; a level-up bounces HP and
                // attack, with attack starting 0.07 seconds later.
                if (MissionBalance.Flags.needsTierUp()) {
                    MiscUtils.boinkActor(mainStatWidget, 0.5f, 0f, false);
                } else {
                    MiscUtils.boinkActor(hpStatWidget, 0.5f, 0f, false);
                    MiscUtils.boinkActor(attackStatWidget, 0.5f, 0.07f, false);
                }

                // The refreshes run only after upgrade(), so the labels, stat previews and button
                // read the new level or tier.
                MissionsManager.Flags.upgrade();
                updateDetails(selectedFlag);
                updateStats(selectedFlag);
                updateButtonState();
            });
        });
        return button;
    }

    private Table constructButtonSegment() {
        upgradeButton = createUpgradeButton();

        equipButton = new TextOffsetButton(OffsetButton.Style.YELLOW_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.EQUIP.getKey());
        equipButton.setOnClick(()-> {
            // The button is only visually disabled, so it still receives clicks; this check makes
            // a click on the already-equipped flag do nothing.
            if(equipButton.isVisuallyEnabled()) {
                MissionsManager.Flags.equip(selectedFlag);
            }
        });

        Table segment = new Table();
        segment.defaults().space(60).minWidth(420).height(200);
        upgradeButtonCell = segment.add(upgradeButton);
        segment.add(equipButton);
        return segment;
    }

    @Override
    protected void initCloseButton () {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        // Replaces the default close button with the small variant, which hides the dialog.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                FlagsDialog.this.hide();
            }
        });
    }

    @Override
    protected void constructTitleSegment (Table titleSegment) {
        super.constructTitleSegment(titleSegment);
        // Keeps the base title layout but swaps in its own background color.
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#ee9e55")));
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.DIALOG_TITLE_FLAGS.getKey();
    }

    @Override
    protected Color getTitleFontColor () {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    public void show () {
        super.show();

        SaveData saveData = API.get(SaveData.class);
        MissionGlobalPlayerData missionGlobalPlayerData = saveData.get().getMissionsData().getMissionGlobalPlayerData();
        // Each saved flag replaces the static data in its container, so the lock state and levels
        // reflect the save every time the dialog opens.
        for(MFlagItem item : missionGlobalPlayerData.getFlagSaveData().getFlags()) {
            flagContainersMap.get(item.getName()).setData(item);
        }

        MEquipItem equippedFlag = missionGlobalPlayerData.getEquippedItems().get(MissionItemData.ItemSlot.FLAG);
        // Each time the dialog opens, the selection returns to the flag in the FLAG slot, whatever
        // was selected before.
        select((MFlagItem) equippedFlag);

        updateEquipState();
    }

    public void select (MFlagItem item) {
        this.selectedFlag = item;

        // A scene2d actor has only one parent, so adding the layer here removes it from the
        // previously selected container.
        FlagItemContainer container = flagContainersMap.get(selectedFlag.getName());
        container.addActor(selectLayer);
        // The z-index is set after addActor because it orders the layer among the new parent's
        // children.
        selectLayer.setZIndex(ITEM_CONTAINER_SELECT_Z_INDEX);

        updateDetails(item);
        updateStats(item);
        updateEquipState();

        updateButtonState();
    }

    private void updateDetails (MFlagItem item) {
        flagIcon.setDrawable(item.getFlagIcon());
        flagNameLabel.setText(item.getTitle());
        // Level and maximum are zero-based and shown plus one; for example, level 2 with a tier
        // maximum of 4 displays 3 and 5.
        flagLevelLabel.format((item.getLevel() + 1), (MissionBalance.Flags.getMaxLevelForTier(item) + 1));
        descriptionLabel.setText(item.getDescription());

        MRarity rarity = item.getRarity();
        rarityLabel.setText(rarity.getTitle());
        rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
        starWidget.setStars(rarity.getStars());
    }

    /**
     * Shows current and next values for each stat row. The next step is chosen three ways. When
     * upgrades are maxed, the next values equal the current ones. When a tier-up is due, the tier
     * goes up and the level stays. Otherwise the level goes up and the tier stays; for example,
     * tier 1 level 3 previews tier 1 level 4.
     */
    private void updateStats (MFlagItem item) {
        MStat baseStat = item.getBaseStat();
        int level = item.getLevel();
        int tier = item.getTier();

        int nextLevel, nextTier;

        if(MissionBalance.Flags.isUpgradeMaxed()) {
            nextLevel = level;
            nextTier = tier;
        } else if (MissionBalance.Flags.needsTierUp(tier, level)) {
            nextLevel = level;
            nextTier = tier + 1;
        } else {
            nextLevel = level + 1;
            nextTier = tier;
        }

        float hp = MissionBalance.Flags.getHPBoost(tier, level);
        float atk = MissionBalance.Flags.getAttackBoost(tier, level);
        // The HP and attack previews use the current tier with nextLevel, so on a tier-up step
        // they show no change. The base stat and other-stats rows use nextTier.
        float hpNext = MissionBalance.Flags.getHPBoost(tier, nextLevel);
        float atkNext = MissionBalance.Flags.getAttackBoost(tier, nextLevel);

        // The cap labels show each stat's value at the highest tier and that tier's highest level.
        int maxTier = MissionBalance.Flags.getMaxTier();
        int maxLevel = MissionBalance.Flags.getMaxLevelForTier(maxTier);

        hpStatWidget.setStat(MStat.HP, hp, hpNext);
        hpStatWidget.getMaxValueLabel().setText(MissionsManager.formatStatValue(MStat.HP, MissionBalance.Flags.getHPBoost(maxTier, maxLevel)));
        attackStatWidget.setStat(MStat.ATK, atk, atkNext);
        attackStatWidget.getMaxValueLabel().setText(MissionsManager.formatStatValue(MStat.ATK, MissionBalance.Flags.getAttackBoost(maxTier, maxLevel)));

        // A flag without a base stat hides the base stat row, its badge and the other-stats row.
        // The other-stats row is hidden first and shown again only inside the branch below.
        boolean isBaseStatAvailable = (baseStat != null);
        mainStatWidget.setVisible(isBaseStatAvailable);
        badge.setVisible(isBaseStatAvailable);
        otherAntiStatWidget.setVisible(false);

        if (isBaseStatAvailable) {
            float mainStatValue = MissionBalance.Flags.getBaseStatValue(tier);
            float mainStatNextValue = MissionBalance.Flags.getBaseStatValue(nextTier);
            mainStatWidget.setStat(baseStat, mainStatValue, mainStatNextValue);
            mainStatWidget.getMaxValueLabel().setText(MissionsManager.formatStatValue(baseStat, MissionBalance.Flags.getBaseStatValue(maxTier)));
            badge.getLabel().setText(baseStat.getTitle());

            otherAntiStatWidget.setVisible(true);
            int otherStatTier = item.getTier();
            // The current value comes from the item overload and the preview from the tier
            // overload. The cap is shown as a percentage, unlike the other rows.
            float otherStatValue = MissionBalance.Flags.getOtherStatsValue(item);
            float nextOtherStatValue = MissionBalance.Flags.getOtherStatsValue(nextTier);
            otherAntiStatWidget.setNonStat(I18NKeys.OTHER_STATS.getKey(), otherStatValue, nextOtherStatValue);
            otherAntiStatWidget.getMaxValueLabel().setText(MissionsManager.formatPercent(MissionBalance.Flags.getOtherStatsValue(maxTier)));
        }
    }

    @EventHandler
    public void onFlagUnlocked (FlagUnlockedEvent event) {
        MFlagItem flagItem = event.getFlagItem();
        FlagItemContainer flagItemContainer = flagContainersMap.get(flagItem.getName());
        flagItemContainer.setData(flagItem);
        flagItemContainer.setLocked(false);
    }

    @EventHandler
    public void onMissionItemEquippedEvent(MissionItemEquippedEvent event) {
        updateEquipState();
    }

    /**
     * If nothing is in the FLAG slot it returns early, leaving the marker and button as they were.
     * Otherwise it moves the shared in-use marker onto the equipped flag's container. The equip
     * button is greyed out when the selected flag is the equipped one and active otherwise.
     */
    private void updateEquipState() {
        SaveData saveData = API.get(SaveData.class);
        MissionGlobalPlayerData missionGlobalPlayerData = saveData.get().getMissionsData().getMissionGlobalPlayerData();
        MEquipItem flag = missionGlobalPlayerData.getEquipJson().getEquippedItems().get(MissionItemData.ItemSlot.FLAG);
        if(flag == null) return;
        String name = flag.getName();
        FlagItemContainer container = flagContainersMap.get(name);
        container.addActor(inUseLayerWidget);

        inUseLayerWidget.setZIndex(ITEM_CONTAINER_EQUIP_Z_INDEX);

        if(name.equals(selectedFlag.getName())) {
            equipButton.visuallyDisable();
        } else {
            equipButton.visuallyEnable();
        }
    }

    @Override
    protected ExtraContentWidget getExtraContent () {
        // Created lazily on first request and then reused. Its fly-out target is threadWidget, so
        // it relies on constructContent having run first.
        if(inlineWidget == null) {
            inlineWidget = new ACurrencyInlineOfferWidget.FlagThreadInlineWidget();
            inlineWidget.setFlyOutTarget(threadWidget);
        }
        return inlineWidget;
    }

    private void updateButtonState() {
        // When maxed, the maxed button replaces the upgrade button in the same cell, keeping the
        // row layout. Otherwise the cost is refreshed and the upgrade button is put back, which
        // also undoes an earlier swap.
        if(MissionBalance.Flags.isUpgradeMaxed()) {
            maxedButton.visuallyDisable();
            upgradeButtonCell.setActor(maxedButton);
        } else {
            Cost<ICurrency> cost = GameData.get().getCostConfigData().getFlagupgradeCost();
            upgradeButton.setCost(cost);
            upgradeButtonCell.setActor(upgradeButton);
        }
    }
}
