/*
 * Routes a fight simulation request to a handler chosen by a BackendOrClient value, and delivers
 * the FightSimResult through a callback. The constructor fills a map from enum constants to method
 * references, and simulateFight looks up the handler and forwards the input and callback to it.
 * The CLIENT and FAKE handlers each create a new result, have MissionsSystem fill it, and call the
 * callback before simulateFight returns.
 */
package com.dralevia.zombieoutpost.logic.shim;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.MissionsSystem;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

public class BackendClientLayer {

    /**
     * For the client-side handlers this is called synchronously, inside the simulateFight call.
     */
    public interface ResponseCallback<T> {
        void onResponse(T response);
    }

    public enum BackendOrClient {
        BACKEND,
        CLIENT,
        FAKE
    }

    /**
     * Filled once in the constructor; each value is a method reference taking a FightSimInput and
     * a ResponseCallback of FightSimResult.
     */
    private ObjectMap<BackendOrClient, FightSimInterface> fightSimInterfaceMapper;

    public BackendClientLayer() {
        fightSimInterfaceMapper = new ObjectMap<>();
        //tie up interfaces
        fightSimInterfaceMapper.put(BackendOrClient.CLIENT, this::clientFightSimMapper);
        fightSimInterfaceMapper.put(BackendOrClient.BACKEND, this::backendFightSimMapper);
        fightSimInterfaceMapper.put(BackendOrClient.FAKE, this::clientFakeFightSimMapper);
    }


    public void simulateFight(BackendOrClient backendOrClient, FightSimInput input, ResponseCallback<FightSimResult> response) {
        fightSimInterfaceMapper.get(backendOrClient).simulateFight(input, response);
    }

    private void clientFightSimMapper(FightSimInput input, ResponseCallback<FightSimResult> callback) {
        FightSimResult fightSimResult = new FightSimResult();
        MissionsSystem missionsSystem = API.get(MissionsSystem.class);
        // MissionsSystem writes the outcome into the result object passed in, rather than
        // returning a new one.
        missionsSystem.simulateLocalFight(input, fightSimResult);
        callback.onResponse(fightSimResult);
    }

    private void backendFightSimMapper(FightSimInput input, ResponseCallback<FightSimResult> callback) {
    }


    private void clientFakeFightSimMapper(FightSimInput input, ResponseCallback<FightSimResult> callback) {
        FightSimResult fightSimResult = new FightSimResult();
        MissionsSystem missionsSystem = API.get(MissionsSystem.class);
        SaveData saveData = API.get(SaveData.class);
        // Unlike the CLIENT path, the player's completed fake arena fights, read from the save
        // data, are passed as an extra input.
        missionsSystem.simulateFakeLocalFight(input, fightSimResult, saveData.get().getCompletedFakeArenaFights());
        callback.onResponse(fightSimResult);
    }

}
