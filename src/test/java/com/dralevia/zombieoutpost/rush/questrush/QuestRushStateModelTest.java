/*
 * Checks that a quest rush state keeps its total and one named progression tracker exactly when
 * libGDX Json writes it out and reads it back into a new model.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Json;

import org.junit.Test;

/**
 * A quest rush's saved state as the rush controller writes it and reads it back.
 */
public class QuestRushStateModelTest {

    @Test
    public void aLargeProgressSurvivesAReloadUnrounded() {
        QuestRushStateModel state = new QuestRushStateModel();
        // A seven-digit value is used so that any rounding on the way through JSON would show in
        // the long value read back.
        state.getTotalValue().set(1234567);
        state.getProgression().getProgression("coins").set(1234567);

        Json json = new Json();
        QuestRushStateModel reloaded = json.fromJson(QuestRushStateModel.class, json.toJson(state));
        assertEquals("tracker progress after the reload", 1234567L, reloaded.getProgression().getProgression("coins").toNativeLong());
        assertEquals("total after the reload", 1234567L, reloaded.getTotalValue().toNativeLong());
    }
}
