/*
 * Upgrades event stations, called renovation here, and tracks the cards each station holds toward
 * its next level. renovateStation checks the level cap and affordability, spends currency through
 * the controller and cards through the station, raises the level, fires tracking events and saves.
 * It then shows a boost screen comparing the speed and profit multipliers before and after. The
 * other methods check the cap, move station cards, lock the bottom-panel renovate button when the
 * balance has no stations, and project reachable levels from a card count.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ASMStationCardsChangedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMRenovateStationEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMUpgradeCurrencyEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMRenovateSlotEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ASMStationData;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.ui.AsmBoostScreen;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.main.layouts.ASMUILayout;

public class ASMRenovateSystem {
    private final ASMRushController controller;

    public ASMRenovateSystem(ASMRushController controller) {
        this.controller = controller;
    }

    public boolean renovateStation(int slotIndex) {
        ASMStation station = controller.getSaveState().state.getStations().get(slotIndex);

        int maxLevel = station.getData().getMaxLevelIndex();

        // Levels below 0 count as 0 for the cap check.
        if (Math.max(station.getLevel(), 0) >= maxLevel)
            return false;
        if (!station.canAffordUpgrade()) {
            return false;
        }

        ///////////// SPEND
        controller.spendUpgradeCurrency(station, station.getRequiredCurrencyForLevelUp());
        station.spendCards(station.getRequiredCardsForLevelUp());

        /////////// TRACK
        int cardsSpentOnThisUpgrade = station.getRequiredCardsForLevelUp();
        int currencySpentOnThisUpgrade = station.getRequiredCurrencyForLevelUp();
        ASMUpgradeCurrencyEvent.fireSink(station.getStationName(), "renovation", currencySpentOnThisUpgrade);
        /////////////

        station.upgrade();
        ASMRenovateStationEvent.fire(
                station.getStationName(),
                station.getLevel() + 1,
                cardsSpentOnThisUpgrade,
                currencySpentOnThisUpgrade);

        //after successful upgrade, we will call for save store
        API.get(SaveData.class).save();
        ASMRenovateSlotEvent.fire(slotIndex);

        //Animation
        animateRenovation(slotIndex);

        return true;
    }

    /**
     * Runs after upgrade(), so the station's current level is the new one and level minus one is
     * the old one. Only multipliers that changed get a BoostData entry, and the screen is shown
     * even when the list is empty.
     */
    private void animateRenovation(int slotIndex) {
        ASMStation<?> station = controller.getSaveState().state.getStations().get(slotIndex);
        String name = controller.getResourceProvider().getLevelData().getSlotNameByIndex(slotIndex);

        int prevLevelIndex = station.getLevel() - 1;
        int currentLevelIndex = station.getLevel();

        ASMStationData data = station.getData();
        BigNumber prevSpeed = BigNumber.pool().set(data.getSpeedMulByLevel(prevLevelIndex));
        BigNumber currentSpeed = BigNumber.pool().set(data.getSpeedMulByLevel(currentLevelIndex));


        Array<AsmBoostScreen.BoostData> levelUpScreenData = new Array<>();

        if (!prevSpeed.equals(currentSpeed)) {
            AsmBoostScreen.BoostData boostData = new AsmBoostScreen.BoostData(name, prevSpeed, currentSpeed, AsmBoostScreen.BoostType.SPEED);
            levelUpScreenData.add(boostData);
        }

        BigNumber prevProfitMul = data.getProfitMulByLevel(prevLevelIndex, BigNumber.pool());
        BigNumber currentProfitMul = data.getProfitMulByLevel(currentLevelIndex, BigNumber.pool());
        if (!prevProfitMul.equals(currentProfitMul)) {
            AsmBoostScreen.BoostData boostData = new AsmBoostScreen.BoostData(name, prevProfitMul, currentProfitMul, AsmBoostScreen.BoostType.PROFIT);
            levelUpScreenData.add(boostData);
        }

        controller.getBoostManagerScreen().show(levelUpScreenData);
        controller.checkManagerAutoClaimVisual();

        prevSpeed.free();
        currentSpeed.free();
        prevProfitMul.free();
        currentProfitMul.free();
    }

    public boolean isMaxed(int slotIndex) {
        return isMaxed(controller.getSaveState().state.getStations().get(slotIndex));
    }

    public boolean isMaxed(ASMStation<?> station) {
        // Unlike renovateStation, this compares the raw level, so a negative level is never maxed.
        return station.getLevel() >= station.getData().getMaxLevelIndex();
    }

    /**
     * Cards may be negative and no lower bound is applied; the change event carries the station
     * data index.
     */
    public void addCards(ASMStation<?> station, int cards) {
        station.setCards(station.getCards() + cards);
        ASMStationCardsChangedEvent.fire(station.getData().getIndex());
    }

    public void spendCards(ASMStation<?> station, int cards) {
        // Spending adds the negated count, so the total can go below zero when more is spent than
        // is held.
        addCards(station, -cards);
    }

    public void updateRenovationState() {
        ASMUILayout asmUILayout = GameUI.get().getAsmUILayout();
        // With no ASM layout on screen there is no button to update.
        if (asmUILayout == null) return;

        ASMLteBalance balance = controller.getBalance();

        BottomPanelButton renovateButton = asmUILayout.getBottomPanel().getRenovateButton();
        // A balance without station data disables renovation with a localized message; otherwise
        // the button is unlocked.
        if (balance.getStationsData().isEmpty()) {
            renovateButton.lockByText(I18NKeys.NO_RENOVATIONS_FOR_THIS_EVENT.getKey());
        } else {
            renovateButton.unlock();
        }
    }

    /**
     * Uses the same projection as the manager version, but from the station card table, and checks
     * no currency. Example: table {3,4}, max index 2, level 0, 9 cards: pay 3 then 4, reaching
     * level 2 with 2 cards left.
     */
    public int getPossibleLevelAfterUpgrades(final ASMStationData stationData, int currentLevel, int currentStationCards){
        final int maxLevelIndex = stationData.getMaxLevelIndex();
        int maxAchievableLevel = currentLevel;

        for (int i = currentLevel; i < maxLevelIndex; i++) {
            int currentLevelRequiredCardsCount = getRequiredCardsForUpgrade(stationData, i);

            if(currentStationCards < currentLevelRequiredCardsCount) break;

            currentStationCards -= currentLevelRequiredCardsCount;
            maxAchievableLevel++;
        }

        return maxAchievableLevel;
    }

    /**
     * Indexes the table directly with no clamping, so a negative or past-the-end level throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getRequiredCardsForUpgrade(ASMStationData stationData, int currentLevel) {
        return stationData.getCardToLevel()[currentLevel];
    }
}
