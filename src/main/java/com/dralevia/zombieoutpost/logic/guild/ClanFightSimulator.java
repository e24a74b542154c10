/*
 * Runs a clan fight headlessly. setupSimulation attaches listeners and starts the fight, update
 * advances it while the simulating flag is set, and simulateFight turns the outcome into a
 * FightSimResult for a callback.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.dralevia.zombieoutpost.logic.guild.event.IGuildFightListener;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanFightSimulator {

    private static final Logger log = LoggerFactory.getLogger(ClanFightSimulator.class);

    @Getter
    private final ClanFight fight = new ClanFight();

    @Setter
    @Getter
    private boolean simulating;

    /**
     * The wrapping listener clears the simulating flag before calling the callback, so the
     * callback may start another simulation.
     */
    public void simulateFight(ClanFightInput input, IResultCallback callback) {
        setupSimulation(input, new IGuildFightListener() {

            @Override
            public void onVictory() {
                simulating = false;

                FightSimResult fightSimResult = new FightSimResult();
                fightSimResult.setFightResult(FightSimResult.FightResult.WIN);

                callback.onResult(fightSimResult);
            }

            @Override
            public void onDefeat() {
                simulating = false;

                FightSimResult fightSimResult = new FightSimResult();
                fightSimResult.setFightResult(FightSimResult.FightResult.LOSE);

                callback.onResult(fightSimResult);
            }

        });
    }

    public void setupSimulation(ClanFightInput input, IGuildFightListener listener) {
        // A second setup while a fight is running is logged and ignored; it does not restart the
        // fight.
        if (simulating) {
            log.info("Already simulating");
            return;
        }

        // Removes listeners from the previous run so they do not receive this fight's events.
        fight.clearListeners();
        fight.addListener(listener);

        // Without this listener, fighter state events would never reach the boost manager.
        fight.addListener(fight.getBoostListener());

        fight.setupFight(input.getLeftTeam(), input.getRightTeam(), input.getSeed());

        simulating = true;
    }

    public void update() {
        if (simulating) {
            // Each call feeds a fixed 1/60 s, whatever real time has passed; ClanFight still
            // applies the brawl delta scale on top of it.
            fight.update(1f/60f);
        }
    }

    public interface IResultCallback {
        void onResult(FightSimResult result);
    }

}
