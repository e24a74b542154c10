/*
 * Runs an ArenaFight to its end in the background, advancing it up to 128 fixed steps on each game
 * tick, which is about 2.13 simulated seconds per tick. It registers itself for game tick events
 * when constructed. setupSimulation attaches the caller's listener, an end listener that stops
 * simulation on victory or defeat, and the fight's boost listener, then sets up the fight. While
 * debug testing is enabled, the tick also watches for the V key to start a debug fight.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.arena.event.IArenaFightListener;
import com.dralevia.zombieoutpost.ui.GameUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArenaFightBackgroundSim implements EventListener {
    private static final int PER_FRAME_TICK_AMOUNT = 128;
    /**
     * When set, and the UI keyboard is not focused, pressing V starts a debug fight through
     * ArenaManager.
     */
    public static boolean arenaFakeTestingEnabled;

    private static final Logger log = LoggerFactory.getLogger(ArenaFightBackgroundSim.class);

    private boolean simulating;
    /**
     * Stops stepping as soon as the fight reports either result.
     */
    private final IArenaFightListener endListener = new IArenaFightListener() {
        @Override
        public void onVictory() {
            simulating = false;
        }

        @Override
        public void onDefeat() {
            simulating = false;
        }
    };
    private final ArenaFight fight;

    public ArenaFightBackgroundSim() {
        fight = new ArenaFight();
        API.get(EventModule.class).registerEventListener(this);
    }

    public void setupSimulation(IFightData left, IFightData right, String seed, IArenaFightListener listener) {
        // A setup request made while a fight is running is logged and ignored.
        if (simulating) {
            log.info("Already simulating");
            return;
        }

        // Listeners from a previous setup are dropped before the new ones are added.
        fight.clearListeners();
        fight.addListener(listener);
        fight.addListener(endListener);
        fight.addListener(fight.getBoostListener());
        fight.setupFight(left, right, seed);

        simulating = true;
    }

    @EventHandler
    public void onTick(GameTickEvent event) {
        if (arenaFakeTestingEnabled && !GameUI.get().isKeyboardFocused()) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.V)) {
                ArenaManager arenaManager = API.get(ArenaManager.class);
                arenaManager.startDebugClipboardFakeFight();
            }
        }

        if (simulating) {
            update();
        }
    }

    public void update() {
        try {
            for (int i = 0; i < PER_FRAME_TICK_AMOUNT; i++) {
                // Checked before every step, so stepping stops on the same tick the result is
                // dispatched.
                if (!simulating) return;
                fight.update(ArenaFight.FIXED_SIM_STEP);
            }
        } catch (Exception e) {
            simulating = false;
            log.error("Exception in arena simulation", e);
        }
    }
}
