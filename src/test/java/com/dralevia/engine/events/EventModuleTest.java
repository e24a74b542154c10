/*
 * Checks EventModule dispatch. Handlers on a registered listener are called in priority order. A
 * Cancellable event stops reaching lower priorities once it is cancelled. A listener registered
 * twice is called once and goes quiet after deactivate. Events come from the module's pool,
 * through obtainFreeEvent with fireEvent or through quickFire, so an event class must clear its
 * own state in reset before an instance is reused.
 */
package com.dralevia.engine.events;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.EngineInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class EventModuleTest {

    @BeforeClass
    public static void initEngineConfig() {
        // Engine configuration is set up once for the whole class, before any module is built.
        EngineInit.init();
    }

    public static class Ping extends Event {
    }

    /**
     * Cancellation is per instance: murder sets the flag, and the module is expected to check
     * isCancelled between handlers.
     */
    public static class StoppablePing extends Event implements Cancellable {
        private boolean cancelled;

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void murder() {
            cancelled = true;
        }

        /**
         * Pooled instances are reused, so the flag must be cleared here; without this, the second
         * quickFire in the cancel test would arrive already cancelled.
         */
        @Override
        public void reset() {
            super.reset();
            cancelled = false;
        }
    }

    /**
     * Collects handler names in call order. Ping and StoppablePing handlers share the one list,
     * but each test fires only one event type.
     */
    public static class Recorder implements EventListener {
        final List<String> calls = new ArrayList<>();

        @EventHandler(priority = EventPriority.LOW)
        public void low(Ping event) {
            calls.add("low");
        }

        @EventHandler(priority = EventPriority.HIGHEST)
        public void highest(Ping event) {
            calls.add("highest");
        }

        @EventHandler
        public void normal(Ping event) {
            calls.add("normal");
        }

        /**
         * Runs at HIGH, above afterStop, and cancels the event it was handed.
         */
        @EventHandler(priority = EventPriority.HIGH)
        public void stopper(StoppablePing event) {
            calls.add("stopper");
            event.murder();
        }

        /**
         * At LOWEST this runs after stopper, so it must never be recorded once stopper has
         * cancelled.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void afterStop(StoppablePing event) {
            calls.add("afterStop");
        }
    }

    @Test
    public void handlersRunFromHighestToLowestPriority() {
        EventModule module = new EventModule();
        Recorder recorder = new Recorder();
        module.registerEventListener(recorder);

        module.fireEvent(module.obtainFreeEvent(Ping.class));

        // normal has no priority given, yet it lands between HIGHEST and LOW, and the order
        // ignores declaration order (low, highest, normal).
        assertEquals(Arrays.asList("highest", "normal", "low"), recorder.calls);
    }

    @Test
    public void cancelledEventSkipsLowerPriorities() {
        EventModule module = new EventModule();
        Recorder recorder = new Recorder();
        module.registerEventListener(recorder);

        module.quickFire(StoppablePing.class);
        // the pooled event comes back reset, so the next fire is cancelled afresh
        module.quickFire(StoppablePing.class);

        // Two fires give two "stopper" entries and no "afterStop", so each fire was cancelled
        // before it reached LOWEST.
        assertEquals(Arrays.asList("stopper", "stopper"), recorder.calls);
    }

    @Test
    public void aListenerRegisteredTwiceRunsOnceAndStopsOnDeactivate() {
        // the game registers PlatformUtils in its constructor and again as a LauncherInjectable
        EventModule module = new EventModule();
        Recorder recorder = new Recorder();
        module.registerEventListener(recorder);
        // The second registration of the same instance must not add its handlers again.
        module.registerEventListener(recorder);

        module.quickFire(Ping.class);
        // After deactivate the second fire adds nothing, so the expected list holds exactly one
        // round of three calls.
        module.deactivate(recorder);
        module.quickFire(Ping.class);

        assertEquals(Arrays.asList("highest", "normal", "low"), recorder.calls);
    }
}
