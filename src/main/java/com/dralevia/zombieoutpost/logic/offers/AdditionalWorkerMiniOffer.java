/*
 * Mini offer that, when its reward is claimed, activates the additional-worker timed perk for a
 * duration read from remote config and pans the camera to the extra worker. It is offered only in
 * the TRADE navigation state. getScore withholds it unless the level's working stations can absorb
 * another worker, customers outnumber workers and no extra character is already on stage. The
 * dialog shows the same remote-config duration, scaled by 60.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotState;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OfferSystem;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.widgets.offer.DurationOfferWidget;

public class AdditionalWorkerMiniOffer extends AbstractMiniOffer {

    public AdditionalWorkerMiniOffer() {
        super("rv_additional_worker", OfferSystem.getShowDuration(0, 60), OfferSystem.getCooldown(0, 105), "ui-offer-additional-worker");
    }

    @Override
    public void executeRewardRunnable() {
        super.executeRewardRunnable();
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        // The duration is read again here rather than taken from the dialog data, so the perk uses
        // the current remote value.
        float realDuration = (float) platformUtils.Firebase().getRCDouble("mini_rw_worker_duration");
        PerkManager perkManager = API.get(PerkManager.class);
        perkManager.activateTimedPerk("additional-worker", realDuration);

        World world = API.get(World.class);
        WorkerBox extraWorkerBox = null;
        // Takes the first worker box flagged as extra. If there is none, the camera stays put and
        // the page remains open.
        for (WorkerBox workerBox : world.getPeopleSystem().getWorkerBoxes()) {
            if (workerBox.isExtraWorker()) {
                extraWorkerBox = workerBox;
                break;
            }
        }
        if (extraWorkerBox != null) {
            world.getCameraController().moveTo(extraWorkerBox.getGridLocY(), 0.5f, Interpolation.pow3);
            PageManager.close();
        }
    }

    @Override
    public float getActualDuration() {
        OfferSystem offerSystem = API.get(OfferSystem.class);
        // Returns its own show duration, independent of the one given to the constructor.
        return OfferSystem.getShowDuration(0, 300);
    }

    @Override
    protected OfferDialogInfoData initDialogInfoData() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        // Scaled by 60 before truncating, so a remote value of 2.5 gives 150.
        int realDuration = (int) (platformUtils.Firebase().getRCDouble("mini_rw_worker_duration") * 60);
        OfferDialogInfoData dialogInfoData = new OfferDialogInfoData(I18NKeys.ADDITIONAL_WORKER_OFFER.getKey(), ColorLibrary.CHARM.getColor(),
                I18NKeys.ADDITIONAL_WORKER_DESC.getKey(), "ui-dialog-additional-worker",
                DurationOfferWidget.class, "ui-offer-additional-worker", realDuration);
        return dialogInfoData;
    }

    @Override
    public int getScore() {
        World world = API.get(World.class);
        GameData gameData = API.get(GameData.class);
        SaveData saveData = API.get(SaveData.class);

        Array customers = world.getPeopleSystem().getCustomers();
        Array workers = world.getPeopleSystem().getWorkers();

        int currentSlotsFullWorkingStationCount = 0;

        // Sums working stations over every slot of the current level; slots with no saved state
        // add nothing.
        for (String slot : gameData.getCurrentLevelData().getSlotList()) {
            SlotState slotState = saveData.getSlotStateMap().get(slot);
            if(slotState != null) {
                currentSlotsFullWorkingStationCount += slotState.getWorkingStations().size;
            }
        }

        // Example: 3 stations, 2 workers and 4 customers pass both tests, so with no extra
        // character on stage the base score is returned. 2 stations with 3 workers falls through
        // to -1.
        if (currentSlotsFullWorkingStationCount >= workers.size && workers.size < customers.size) {
            if (!API.get(World.class).isExtraCharacterExistsOnStage()) {
                return super.getScore();
            }
        }

        return -1;
    }

    @Override
    public boolean canShowForNavState(Navigation.NavigationState navigationState) {
        return navigationState == Navigation.NavigationState.TRADE;
    }

    @Override
    public boolean isAllowed() {
        Navigation navigation = API.get(Navigation.class);
        // Allowed exactly when the current navigation state passes canShowForNavState, which
        // accepts only TRADE.
        Navigation.NavigationState state = navigation.getState();
        return canShowForNavState(state);
    }
}
