/*
 * Runs mission fights between a left team and a right team of fighters. simulateFight builds a
 * one-on-one input, with the player as "character" on the left and "enemy" on the right, and hands
 * it to the backend layer. simulateLocalFight initializes every fighter and repeats step, where
 * each living fighter acts once per round from fastest to slowest, until one side is dead or a
 * turn limit is passed. simulateFakeLocalFight swaps that loop for a scripted fight read from XML
 * at construction; both then score the result from which sides died.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.logic.shim.BackendClientLayer;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

import java.util.Comparator;

public class MissionsSystem {

    /**
     * Built by readFakeFightsFromXML in the constructor; simulateFakeLocalFight depends on it.
     */
    private FakeFightLogic fakeFightLogic;

    /**
     * When false, log records nothing, so a fight's action list stays empty.
     */
    private boolean logging = true;

    /**
     * Scratch list that step reuses for the turn order, clearing it at the start of each call.
     */
    Array<MFighter> temp = new Array<>();

    /**
     * Orders fighters by descending SPEED, with a missing stat counting as 0; speeds within
     * MathUtils' float tolerance compare as equal.
     */
    Comparator<MFighter> sorter = new Comparator<MFighter>() {
        @Override
        public int compare(MFighter o1, MFighter o2) {
            float speed1 = o1.getStats().get(MStat.SPEED, 0f);
            float speed2 = o2.getStats().get(MStat.SPEED,0f);
            if(MathUtils.isEqual(speed1, speed2)) {
                return 0;
            }

            return -Float.compare(speed1, speed2);
        }
    };

    /**
     * Parses the XML immediately, so Gdx.files must be available when this is constructed.
     */
    public MissionsSystem() {
        readFakeFightsFromXML();
    }

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public FakeFightLogic getFakeFightLogic() {
        return fakeFightLogic;
    }

    public void addLeft(String name, FightSimInput inputRef) {
        addToArray(name, inputRef.getLeft(), inputRef.getRight(), inputRef);
    }

    public void addRight(String name, FightSimInput inputRef) {
        addToArray(name, inputRef.getRight(), inputRef.getLeft(), inputRef);
    }

    /**
     * Creates a fighter aimed at the opposing array and registers it three ways: in its own side's
     * array, in the flat list that step iterates, and in the id map under name, which
     * simulateFight uses to look it up.
     */
    private void addToArray(String name, Array<MFighter> owner, Array<MFighter> enemy, FightSimInput inputRef) {
        MFighter fighter = new MFighter();
        fighter.setName(name);
        fighter.setSystem(this);
        fighter.setTargets(enemy);
        owner.add(fighter);
        inputRef.getFighters().add(fighter);
        inputRef.getIdMap().put(name, fighter);
    }

    public void simulateFight(ObjectFloatMap<MStat> playerStats, ObjectFloatMap<MStat> enemyStats, BackendClientLayer.ResponseCallback<FightSimResult> result) {
        final FightSimInput input = new FightSimInput();

        addLeft("character", input);
        addRight("enemy", input);

        input.setStats("character", playerStats);
        input.setStats("enemy", enemyStats);

        // Only the player gets the saved mission data; the enemy gets a fresh default instance.
        input.getIdMap().get("character").setGlobalPlayerData(API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData());
        input.getIdMap().get("enemy").setGlobalPlayerData(new MissionGlobalPlayerData());

        BackendClientLayer backend = API.get(BackendClientLayer.class);
        // Runs in CLIENT mode; the anonymous callback only forwards the FightSimResult to the
        // caller's callback.
        backend.simulateFight(BackendClientLayer.BackendOrClient.CLIENT, input, new BackendClientLayer.ResponseCallback<FightSimResult>() {
            @Override
            public void onResponse(FightSimResult fightSimResult) {
                result.onResponse(fightSimResult);
            }
        });
    }

    public void simulateLocalFight(FightSimInput input, FightSimResult result) {
        // First initialize all fighters
        for (int i = 0; i < input.getFighters().size; i++) {
            input.getFighters().get(i).init();
            log(MissionAction.make(input.getFighters().get(i), MissionAction.Action.FIGHTER_INITIALIZED), input, result);
        }

        log(MissionAction.make(null, MissionAction.Action.PAUSE), input, result);

        while (!isEncounterOver(input, result)) {
            step(input, result);

            // The global turn counts single actions, not rounds, so with two living fighters the
            // loop stops after 51 rounds (turn 102); a fight stopped this way may leave both sides
            // alive, and then no fight result is set below.
            if(input.getGlobalTurn() > 100) {
                break;
            }
        }

        // Put final fight result to indicate the win and loss (0.5 is draw)
        boolean isLeftDead = isSideDead(input.getLeft());
        boolean isRightDead = isSideDead(input.getRight());
        if(isLeftDead && isRightDead) {
            result.setFightResult(0.5f);
        }
        else if(isLeftDead) {
            result.setFightResult(0f);
        }
        else if(isRightDead) {
            result.setFightResult(1f);
        }
    }

    public void simulateFakeLocalFight(FightSimInput input, FightSimResult result, int fightIndex) {
        // First initialize all fighters
        for (int i = 0; i < input.getFighters().size; i++) {
            input.getFighters().get(i).init();
            log(MissionAction.make(input.getFighters().get(i), MissionAction.Action.FIGHTER_INITIALIZED), input, result);

        }

        log(MissionAction.make(null, MissionAction.Action.PAUSE), input, result);

        // The scripted fight for fightIndex moves the fighters in place of the step loop, and its
        // outcome is scored from the dead sides in the same way.
        fakeFightLogic.startFight(fightIndex, input, result);

        // Put final fight result to indicate the win and loss (0.5 is draw)
        boolean isLeftDead = isSideDead(input.getLeft());
        boolean isRightDead = isSideDead(input.getRight());
        if(isLeftDead && isRightDead) {
            result.setFightResult(0.5f);
        }
        else if(isLeftDead) {
            result.setFightResult(0f);
        }
        else if(isRightDead) {
            result.setFightResult(1f);
        }
    }

    /**
     * Re-sorts the fighters on every call, so a speed change during one round takes effect in the
     * next round's order.
     */
    public void step(FightSimInput input, FightSimResult result) {
        temp.clear();
        temp.addAll(input.getFighters());
        temp.sort(sorter);

        for (int i = 0; i < temp.size; i++) {
            MFighter thisFighter = temp.get(i);
            if(!thisFighter.isDead()) {
                input.setGlobalTurn(input.getGlobalTurn() + 1);
                thisFighter.turnStep(input, result);
                // Marks the end-of-fight cache as stale, so the check below sees deaths caused by
                // this action.
                input.setEncounterOverDirty(true);
            }
            // Stops mid-round once a side is wiped out, so slower fighters lose their turn after a
            // faster fighter's finishing blow.
            if(isEncounterOver(input, result)) {
                break;
            }
        }
    }

    public void readFakeFightsFromXML() {
        XmlReader reader = new XmlReader();
        XmlReader.Element xml = reader.parse(Gdx.files.internal("data/fake-fights.xml"));
        this.fakeFightLogic = new FakeFightLogic(xml);
    }

    /**
     * Stamps the action with the current global turn and a snapshot of every fighter before
     * appending it to the result.
     */
    public void log(MissionAction action, FightSimInput input, FightSimResult result) {
        if(!logging) return;
        action.setTurn(input.getGlobalTurn());
        action.setSnapshotFrom(input.getFighters());
        result.getActions().add(action);
    }

    /**
     * Recomputes only when the dirty flag is set and otherwise returns the cached answer; the
     * fight is over once either side is entirely dead.
     */
    private boolean isEncounterOver(FightSimInput input, FightSimResult result) {
        if(input.isEncounterOverDirty()) {
            if(isSideDead(input.getRight()) || isSideDead(input.getLeft())) {
                input.setEncounterOverCache(true);
            }
            else {
                input.setEncounterOverCache(false);
            }
            input.setEncounterOverDirty(false);
        }

        return input.isEncounterOverCache();
    }

    /**
     * An empty array counts as dead, since the loop finds no living fighter.
     */
    private boolean isSideDead(Array<MFighter> fighter_array) {
        for (int i = 0; i < fighter_array.size; i++) {
            if(!fighter_array.get(i).isDead()) {
                return false;
            }
        }
        return true;
    }

    /**
     * MID_RANGED maps to the mid-range pet attack; any other style gets the melee attack.
     */
    public MissionAction.Action getPetActionByFighterStyle(FighterStyle styleType) {
        if(styleType.equals(FighterStyle.MID_RANGED)) {
            return MissionAction.Action.PET_ATTACK_MID_RANGE;
        }

        return MissionAction.Action.PET_ATTACK_MELEE;
    }
}
