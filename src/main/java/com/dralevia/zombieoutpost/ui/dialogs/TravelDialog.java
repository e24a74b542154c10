/*
 * Builds the dialog where the player completes the current level and travels on to the next trade
 * by paying a currency cost. Widgets are built once in constructContent and constructOverlay. Each
 * show() refills them through setData before the dialog appears. While the dialog is shown, a
 * CurrencyUpdated listener rechecks whether the cost button should be enabled. SaveData's level-up
 * status drives the button's click action, its enabled look and whether the "upgrade all stations"
 * hint appears.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.MapPage;
import com.dralevia.zombieoutpost.ui.widgets.LevelCardWidget;
import com.dralevia.zombieoutpost.ui.widgets.PeacefulGearBoostInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.TravelRewardsWidget;

public class TravelDialog extends ADialog implements EventListener {

    /**
     * Created in constructContent and handed to the cost button; performTradeLevelComplete and
     * canAfford pass this same object to SaveData.
     */
    private Cost<ICurrency> cost;

    private LevelCardWidget currentLevelWidget;
    private LevelCardWidget nextLevelWidget;

    private TravelRewardsWidget travelRewardsWidget;
    private PeacefulGearBoostInfoWidget gearBoostInfoWidget;
    private Container<PeacefulGearBoostInfoWidget> gearBoostInfoWidgetContainer;

    private CostOffsetButton costButton;

    private Container<Table> upgradeStationsInfoContainer;
    private Table upgradeAllStationsSegment;
    private ILabel upgradeAllStationsLabel;

    private IconOffsetButton mapPointer;

    public IconOffsetButton getMapPointer() {
        return mapPointer;
    }

    public CostOffsetButton getCostButton() {
        return costButton;
    }

    /**
     * Registers with the EventModule so that onScChanged receives CurrencyUpdated events.
     */
    public TravelDialog() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        initDialogBorder();
    }

    @Override
    protected void constructContent (Table table) {
        travelRewardsWidget = new TravelRewardsWidget();
        gearBoostInfoWidget = new PeacefulGearBoostInfoWidget();

        // Starting cost; on each show, setCost replaces the button's displayed amount with the
        // current level's travel-out price.
        cost = Cost.make(Currency.SC, 100);

        costButton = CostOffsetButton.makeAboveText(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_28, GameFont.BOLD_28, I18NKeys.COMPLETE.getKey());
        costButton.setOffset(30f);
        costButton.setIconHeight(53f);
        costButton.setCost(cost);
        // On READY the purchase runs; on NONEXISTENT an info dialog explains that no next level
        // exists yet; on UNREADY the click does nothing, and the upgrade hint segment tells the
        // player why.
        costButton.setOnClick(() -> {
            SaveData.LevelUpStatus levelUpStatus = API.get(SaveData.class).getLevelUpStatus();
            if(levelUpStatus == SaveData.LevelUpStatus.READY) {
                performTradeLevelComplete();
            } else if (levelUpStatus == SaveData.LevelUpStatus.NONEXISTENT) {
                DialogManager.show(InfoDialog.class).setInfo(I18NKeys.OH_NO.getKey(), I18NKeys.WORKING_NEXT_LEVEL_INFO.getKey());
            }
        });

        Table locationWidgetsSegment = constructLocationWidgetsSegment();
        upgradeAllStationsSegment = constructUpgradeTextSegment();
        // The container holds the upgrade hint segment only while the status is UNREADY (see
        // setUpgradeText); fill() makes the child take the container's whole cell.
        upgradeStationsInfoContainer = new Container<>();
        upgradeStationsInfoContainer.fill();
        // setGearBoostInfoWidget fills this container or empties it.
        gearBoostInfoWidgetContainer = new Container<>();
        gearBoostInfoWidgetContainer.fill();

        // The rows, top to bottom, are location cards, gear boost info, rewards, upgrade hint and
        // cost button.
        table.pad(100f, 60f, 34f, 60f);
        table.add(locationWidgetsSegment).growX();

        table.row();

        table.add(gearBoostInfoWidgetContainer).spaceTop(30f).growX();

        table.row();
        table.add(travelRewardsWidget).spaceTop(40f).width(950f);

        table.row();

        table.add(upgradeStationsInfoContainer).spaceTop(20f).grow();

        table.row();
        table.add(costButton).height(200f).spaceTop(40f).minWidth(478f);
    }

    /**
     * Builds the grey rounded hint row, with a wrapped centred label that setUpgradeText formats
     * with the tier and a notification icon at 53 px.
     */
    private Table constructUpgradeTextSegment() {
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));

        upgradeAllStationsLabel = Labels.make(GameFont.STROKED_22, I18NKeys.TRAVEL_DIALOG_UPGRADE_TEXT.getKey());
        upgradeAllStationsLabel.setAlignment(Align.center);
        upgradeAllStationsLabel.setWrap(true);

        Image image = new Image(Resources.getDrawable("ui/ui-notification"), Scaling.fit);

        table.pad(45f, 30f, 45f, 30f);
        table.add(upgradeAllStationsLabel).growX();
        table.add(image).size(53f);

        return table;
    }

    private Table constructLocationWidgetsSegment() {
        Table table = new Table();

        currentLevelWidget = new LevelCardWidget();
        currentLevelWidget.setView(LevelCardWidget.LocationCardView.CURRENT);

        Image image = new Image(Resources.getDrawable("ui/icons/ui-gear-arrow-icon"), Scaling.fit);

        nextLevelWidget = new LevelCardWidget();
        nextLevelWidget.setView(LevelCardWidget.LocationCardView.NEXT_LEVEL);

        table.padLeft(53f).padRight(53f).defaults().expand();
        table.add(currentLevelWidget).width(302f).left().top();
        // The Value is evaluated at layout time, so the padding follows the current titles. It
        // takes the taller of the two title labels: titles of 40 and 56 px give 56 px bottom
        // padding, keeping the arrow above the title band.
        table.add(image).width(106f).expandY().padBottom(new Value() {
            @Override
            public float get(Actor context) {
                return Math.max(currentLevelWidget.getTitleLabel().getPrefHeight(), nextLevelWidget.getTitleLabel().getPrefHeight());
            }
        });
        table.add(nextLevelWidget).width(302f).right().top();

        return table;
    }


    /**
     * The superclass must assign titleLabelCell before the 80 px top padding is applied to it.
     */
    protected void constructTitleSegment(Table table) {
        super.constructTitleSegment(table);
        titleLabelCell.pad(80f, 0f, 0f, 0f);
    }

    @Override
    protected void constructOverlay(Table table) {
        // The map pointer sits at the top left and the close button at the top right; clicking the
        // pointer hides this dialog before the map page opens.
        mapPointer = WidgetLibrary.POINTER_BUTTON();

        mapPointer.setOnClick(() -> {
            hide();
            PageManager.show(MapPage.class);
        });


        table.add(mapPointer).expand().top().left().pad(35f).size(130f, 147f);

        table.add(closeButton).expand().top().right().pad(35f);

    }

    /**
     * Charges cost under the "travel_screen" tag. The runnable advances to the next trade and then
     * hides the dialog.
     */
    private void performTradeLevelComplete() {
        SaveData saveData = API.get(SaveData.class);
        saveData.performSafeTransaction(cost, "travel_screen", new Runnable() {
            @Override
            public void run() {
                GameLogic.travelToNextTrade();
                hide();
            }
        });
    }

    @Override
    public void show() {
        setData();
        super.show();
    }

    /**
     * Updates arriving while the dialog is hidden are ignored, because the next show() recomputes
     * the button through setData anyway.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onScChanged(CurrencyUpdated event) {
        if(!isShown()) return;

        setCostButton();
    }

    /**
     * setCost must run before setCostButton, because the affordability check reads the price that
     * setCost has just written.
     */
    private void setData() {
        setLevelCards();
        setGearBoostInfoWidget();
        setRewards();
        setCost();
        setUpgradeText();
        setCostButton();
    }

    /**
     * The button starts disabled with no notification and is enabled only when the status is READY
     * and the price is affordable. UNREADY or NONEXISTENT therefore leaves it disabled whatever
     * the balance.
     */
    private void setCostButton() {
        SaveData.LevelUpStatus levelUpStatus = API.get(SaveData.class).getLevelUpStatus();

        costButton.visuallyDisable();
        costButton.hideNotification();

        if(levelUpStatus == SaveData.LevelUpStatus.READY) {
            if(costButton.canAfford()) {
                costButton.visuallyEnable();
                costButton.showNotification();
            } else {
                costButton.visuallyDisable();
                costButton.hideNotification();
            }
        }
    }

    /**
     * The hint shows the current level's max level as its tier and is attached only while the
     * status is UNREADY; otherwise the container is emptied and its row collapses.
     */
    private void setUpgradeText() {
        GameData gameData = GameData.get();
        LevelData data = gameData.getCurrentLevelData();
        int tier = data.getMaxLevel();

        upgradeAllStationsLabel.format(tier);

        if(API.get(SaveData.class).getLevelUpStatus() == SaveData.LevelUpStatus.UNREADY) {
            upgradeStationsInfoContainer.setActor(upgradeAllStationsSegment);
        } else {
            upgradeStationsInfoContainer.setActor(null);
        }
    }

    private void setCost() {
        GameData gameData = GameData.get();
        LevelData data = gameData.getCurrentLevelData();
        BigNumber price = data.getTravelOutPrice();
        costButton.changeValue(price);
    }

    /**
     * Each title is the translated level title, a space and the formatted level number:
     * globalLevel for the current card, globalLevel + 1 for the next. With level 4, the cards read
     * "<title> <4>" and "<next title> <5>".
     */
    private void setLevelCards() {
        Localization localization = API.get(Localization.class);
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();
        int level = playerData.globalLevel;

        currentLevelWidget.setIcon(GameData.getCurrentLevelIcon());
        nextLevelWidget.setIcon(GameData.getNextLevelIcon());

        CharSequence title = localization.getTranslatedKey(GameData.getCurrentLevelTitle());
        CharSequence finalTitle = MiscUtils.append(title, " ", GameData.get().getFormattedLevelNumber(level));
        currentLevelWidget.setTitle(finalTitle);

        String nextLevelTitle = GameData.getNextLevelTitle();
        // With no next level title, the card switches to the EMPTY view with "...". The else
        // branch restores NEXT_LEVEL because an earlier show may have left the card EMPTY.
        if(nextLevelTitle == null) {
            nextLevelWidget.setTitle("...");
            nextLevelWidget.setView(LevelCardWidget.LocationCardView.EMPTY);
        } else {
            nextLevelWidget.setView(LevelCardWidget.LocationCardView.NEXT_LEVEL);
            title = localization.getTranslatedKey(nextLevelTitle);
            finalTitle = MiscUtils.append(title, " ", GameData.get().getFormattedLevelNumber(level + 1));
            nextLevelWidget.setTitle(finalTitle);
        }
    }

    private void setRewards() {
        GameData gameData = GameData.get();
        LevelData data = gameData.getCurrentLevelData();
        travelRewardsWidget.setRewards(data.getRewardPayload());
    }

    /**
     * The widget's data is refreshed every time, but the widget is shown only when the current
     * location's fake cost multiplier differs from 1.
     */
    private void setGearBoostInfoWidget() {
        gearBoostInfoWidget.setData();

        if(API.get(GameData.class).getCurrentLocation().getFakeCostMul() != 1) {
            gearBoostInfoWidgetContainer.setActor(gearBoostInfoWidget);
        } else {
            gearBoostInfoWidgetContainer.setActor(null);
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.COMPLETE.getKey();
    }

    /**
     * Besides answering the question, this writes the current travel-out price into the cost
     * button. It returns true only when SaveData can afford cost and the status is READY.
     */
    public boolean canAfford() {
        GameData gameData = API.get(GameData.class);
        LevelData data = gameData.getCurrentLevelData();
        BigNumber travelOutPrice = data.getTravelOutPrice();
        costButton.changeValue(travelOutPrice);

        SaveData.LevelUpStatus levelUpStatus = API.get(SaveData.class).getLevelUpStatus();

        return API.get(SaveData.class).canAfford(cost) && levelUpStatus == SaveData.LevelUpStatus.READY;
    }
}
