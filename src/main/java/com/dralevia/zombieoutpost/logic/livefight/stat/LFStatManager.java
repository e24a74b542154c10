/*
 * Writes the raw stats of the left-side fighters when a fighter joins and whenever a
 * PlayerStatsChangedEvent arrives. The player is the first REGULAR fighter in the leftFighters
 * array that was passed in. Its stats come from FightBalanceFormulas, and then its move speed,
 * intensity and tactical damage multiplier are overwritten. Every pet is then derived again from
 * the player's raw attack. Each fighter that changes is marked dirty, so a stat resolver can
 * rebuild its final stats later.
 */
package com.dralevia.zombieoutpost.logic.livefight.stat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFStatManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LFStatManager.class);
    private static final float LEFT_MOVE_SPEED = 3f;
    /**
     * The array is stored as passed in, so fighters added to it later are seen by every lookup.
     */
    private final Array<LiveFighter> leftFighters;

    public LFStatManager(Array<LiveFighter> leftFighters){
        // Registering makes onPlayerStatsChanged run for each PlayerStatsChangedEvent.
        API.get(EventModule.class).registerEventListener(this);

        this.leftFighters = leftFighters;
    }

    public void onFighterAdded(LiveFighter fighter){
        LiveFighter.FighterType fighterType = fighter.getFighterType();
        // A PET joining updates all pets and not only the new one, and fighter types not listed
        // here are left untouched.
        switch (fighterType){
            case REGULAR:
                updatePlayerStats();
                fighter.setCurrHp(fighter.getMaxHp());
                break;
            case PET:
                updateAllPets();
                break;
            case DRONE:
                updateDrone(fighter);
                break;
        }
    }

    /**
     * Drones get fixed values instead of player-derived ones, and their current HP is filled after
     * the HP stat is set.
     */
    private void updateDrone(LiveFighter fighter) {
        fighter.setStat(MStat.MOVE_SPEED, LEFT_MOVE_SPEED);
        fighter.setStat(MStat.HP, 9999);
        fighter.setCurrHp(fighter.getMaxHp());
    }

    private void updatePlayerStats() {

        LiveFighter playerFighter = getPlayerFighter();
        if(playerFighter == null) return;

        // The formula's stats object is handed back with free right after it is copied in, so
        // nothing here keeps a reference to it.
        FighterStats stats = FightBalanceFormulas.obtainPlayerLiveFightStats();
        playerFighter.getRawStatMap().setFrom(stats);
        FightBalanceFormulas.free(stats);
        playerFighter.setStat(MStat.MOVE_SPEED, LEFT_MOVE_SPEED);
        playerFighter.setStat(MStat.INTENSITY, getPlayerIntensity());
        playerFighter.setStat(MStat.TACTICAL_DMG_MUL, 1);
        // Marking the player dirty makes the resolver rebuild its final stats on its next pass.
        playerFighter.setStatsDirty(true);

        updateAllPets();
    }

    /**
     * Each configured default stat is added onto the fight data's default stats; for example, an
     * existing ATK of 10 plus a configured 5 gives 15, and a missing key starts from 0, giving 5.
     */
    public FighterStats countPlayerStats(){

        IFightData data = API.get(SaveData.class).get().generateFightData();

        ObjectFloatMap.Entries<MStat> iterator = LiveFightSystem.getConfig().getDefaultStats().iterator();
        while(iterator.hasNext()){
            ObjectFloatMap.Entry<MStat> next = iterator.next();
            data.getDefaultStats().getAndIncrement(next.key, 0, next.value);
        }

        return FightBalanceFormulas.obtainStatsFromFightData(data);
    }

    private float getPlayerIntensity() {
        return LiveFightSystem.getConfig().getPlayerIntensity();
    }

    /**
     * Returns true when every slot is null, and also when there are no slots at all.
     */
    private boolean loadoutEmpty(){
        Array<MilitaryGear> slots = API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getCurrentLoadout().getSlots();
        for(MilitaryGear militaryGear : slots){
            if(militaryGear != null){
                return false;
            }
        }
        return true;
    }

    private void updateAllPets() {
        LiveFighter playerFighter = getPlayerFighter();
        if(playerFighter == null) return;
        float playerAtk = playerFighter.getRawStat(MStat.ATK);
        LiveFightGameData config = LiveFightSystem.getConfig();
        float mul = config.getPetAtkMul();
        float pettesHitSpd = config.getPetHitSpd();
        // cycle counts the pets handled so far and staggers their intensity: with a base of 1.0,
        // successive pets get 1.0, 1.2, 1.4 and so on.
        int cycle = 0;
        for(LiveFighter fighter : leftFighters){
            if(fighter == playerFighter) continue;

            if(fighter.getFighterType() != LiveFighter.FighterType.PET) continue;

            // Reads the player's raw ATK, so boosts on the player do not carry over; for example,
            // 100 times a multiplier of 0.5 gives 50.
            fighter.setStat(MStat.ATK, playerAtk * mul);
            fighter.setStat(MStat.HP, 99999); //infinite life
            float hit = pettesHitSpd + cycle * 0.2f;
            fighter.setStat(MStat.INTENSITY, hit);
            fighter.setStat(MStat.MOVE_SPEED, LEFT_MOVE_SPEED);
            // Resetting the timer along with the stats restarts each pet's attack timing.
            fighter.attackTimer = 0;
            fighter.setCurrHp(fighter.getMaxHp());

            fighter.setStatsDirty(true);

            cycle++;
        }

    }

    /**
     * Returns the first REGULAR fighter in array order, or null, and every caller here returns
     * early on null.
     */
    private LiveFighter getPlayerFighter(){
        for(int i =0; i < leftFighters.size; i++){
            LiveFighter fighter = leftFighters.get(i);
            if(fighter.getFighterType() == LiveFighter.FighterType.REGULAR) return fighter;
        }
        return null;
    }

    @EventHandler
    public void onPlayerStatsChanged(PlayerStatsChangedEvent event) {
        updatePlayerStats();
    }
}
