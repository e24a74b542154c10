/*
 * Checks PressableTable input handling without a window. Presses forwarded from outside run the
 * touch-down callback before the click callback, and a click box pad widens the area that hit
 * accepts beyond the table's bounds. The engine and an EventModule are set up once for the class,
 * before any table is built.
 */
package com.dralevia.engine.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;

import org.junit.BeforeClass;
import org.junit.Test;

public class PressableTableTest {

    @BeforeClass
    public static void initEngine() {
        // scene2d's Cell reads its defaults through Gdx.files
        if (Gdx.files == null) Gdx.files = new HeadlessFiles();
        EngineInit.init();
        // Registers an EventModule only when the API has none yet, so running after other tests in
        // the same JVM does not add a second one.
        if (API.get(EventModule.class) == null) {
            API.Instance().register(new EventModule());
        }
    }

    @Test
    public void forwardedPressRunsTouchDownThenClick() {
        PressableTable table = new PressableTable();
        StringBuilder calls = new StringBuilder();
        table.setOnTouchDown(() -> calls.append("down "));
        table.setOnClick(() -> calls.append("click"));

        // Down and up are driven directly, with no pointer coordinates or hit test involved.
        table.externalTouchDown();
        table.externalTouchUp();

        assertEquals("down click", calls.toString());
    }

    @Test
    public void clickBoxPadWidensTheTapAreaAndSurvivesClearAndResize() {
        PressableTable table = new PressableTable();
        table.setSize(100, 50);
        // On a 100×50 table with pad 40, a point 15 left of the edge hits and one 25 left misses,
        // so the widened edge lies between those two distances.
        table.setClickBoxPad(40);
        assertNotNull(table.hit(-15, 25, true));
        assertNull(table.hit(-25, 25, true));

        // Clearing children and resizing must keep the pad: the right edge moves to 200, and the
        // same 15-in, 25-out bounds hold there.
        table.clearChildren();
        table.setSize(200, 50);
        assertNotNull(table.hit(215, 25, true));
        assertNull(table.hit(225, 25, true));
    }
}
