/*
 * Registers a fresh NotificationsManager per test after EngineGlobal.init, and disposes the API
 * afterwards. Each test fetches providers through NotificationsManager.getNotification. The parent
 * types declare their dependency on a leaf class in their constructors. The tests show a leaf's
 * count and priority reaching its dependent, and a gated leaf's changed result reaching its
 * dependent only through forceUpdateNotificationState.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A provider's count reaching the provider that depends on it, through NotificationsManager.
 */
public class NotificationsManagerTest {

    public static class Leaf extends ANotificationProvider {
        public Leaf() {
            // Raising the minimum to RED is what makes Parent report RED while Leaf counts 3, and
            // ORANGE once Leaf drops to 0.
            minPriority = Priority.RED;
        }
    }

    public static class Parent extends ANotificationProvider {
        public Parent() {
            NotificationsManager.addDependency(this, Leaf.class);
        }
    }

    /** Reads 0 while its feature is locked, like the feature-gated providers. */
    public static class GatedLeaf extends ANotificationProvider {
        /**
         * Static and shared by all instances, so setUp resets it to false before each test.
         */
        static boolean unlocked;

        @Override
        public int getNotificationCount() {
            return unlocked ? super.getNotificationCount() : 0;
        }
    }

    public static class GatedParent extends ANotificationProvider {
        public GatedParent() {
            NotificationsManager.addDependency(this, GatedLeaf.class);
        }
    }

    @Before
    public void setUp() {
        EngineGlobal.init(false, "test.notifications", "0", false);
        GatedLeaf.unlocked = false;
        API.Instance().register(new NotificationsManager());
    }

    @After
    public void tearDown() {
        API.Instance().dispose();
    }

    @Test
    public void leafCountAndPriorityReachDependent() {
        Parent parent = NotificationsManager.getNotification(Parent.class);
        Leaf leaf = NotificationsManager.getNotification(Leaf.class);
        assertEquals(0, parent.getNotificationCount());

        leaf.setNotificationCount(3);
        assertEquals(3, parent.getNotificationCount());
        assertEquals(INotificationProvider.Priority.RED, parent.getPriority());

        leaf.setNotificationCount(0);
        assertEquals(0, parent.getNotificationCount());
        assertEquals(INotificationProvider.Priority.ORANGE, parent.getPriority());
    }

    @Test
    public void unlockedGateReachesDependentOnlyOnForcedUpdate() {
        GatedParent parent = NotificationsManager.getNotification(GatedParent.class);
        NotificationsManager.getNotification(GatedLeaf.class).setNotificationCount(2);
        // The gate is still closed and reads 0, so the parent sees 0 despite the stored count of
        // 2.
        assertEquals(0, parent.getNotificationCount());

        GatedLeaf.unlocked = true;
        NotificationsManager.updateNotificationState(GatedLeaf.class);
        // A plain update leaves the parent at 0 even with the gate open; only the forced update
        // below carries the 2 through.
        assertEquals(0, parent.getNotificationCount());

        NotificationsManager.forceUpdateNotificationState(GatedLeaf.class);
        assertEquals(2, parent.getNotificationCount());
    }
}
