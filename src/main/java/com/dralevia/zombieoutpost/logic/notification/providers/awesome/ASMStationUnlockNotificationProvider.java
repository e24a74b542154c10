/*
 * Tracks which ASM stations were just unlocked so a badge can count them. When a slot machine is
 * enabled while navigation is in the ASM state, the slot's position in the level's sorted slot
 * array is recorded, and NotificationsManager is asked to recompute. updateNotificationCount first
 * lets every renovation widget refresh its own unlock marker, then sets the count to the number of
 * recorded positions. The static helpers reach the instance registered with NotificationsManager,
 * so widgets can query or drop a single position. Closing the renovate page in the ASM state
 * clears every recorded position.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.SlotMachineEnabled;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMRenovationWidget;

public class ASMStationUnlockNotificationProvider extends ANotificationProvider implements EventListener, IASMLteNotificationProvider {
    /**
     * Holds positions in the sorted slot array, not slot ids. Adds are not checked for duplicates,
     * so enabling the same slot twice records it twice and counts as 2.
     */
    private final Array<Integer> justUnlockedStations = new Array<>();

    public ASMStationUnlockNotificationProvider() {
        // Without this registration, the @EventHandler methods below would never receive
        // slot-enable or page-close events.
        API.get(EventModule.class).registerEventListener(this);

    }

    @Override
    public void updateNotificationCount() {
        // The count is reset first, so both early returns leave it at zero rather than at a stale
        // value.
        notificationCount = 0;
        if(ASMRushController.get() == null) {
            return;
        }

        // With no stations in the save state, no badge is shown, even if positions are still
        // recorded.
        if(ASMRushController.get().getSaveState().getState().getStations().size == 0) {
            return;
        }

        ASMRenovatePage asmRenovatePage = PageManager.get(ASMRenovatePage.class);
        ObjectMap<String, ASMRenovationWidget> widgets = asmRenovatePage.getRenovationWidgetMap();
        // Widgets refresh before the count is taken, so their markers and the badge come from the
        // same update pass.
        for(ObjectMap.Entry<String, ASMRenovationWidget> entry : widgets) {
            ASMRenovationWidget value = entry.value;
            value.updateUnlockNotification();
        }

        // For example, two enabled slots recorded as positions 0 and 3 give a count of 2.
        notificationCount = justUnlockedStations.size;
    }

    public static void clearUnlockNotifications() {
        ASMStationUnlockNotificationProvider notification = NotificationsManager.getNotification(ASMStationUnlockNotificationProvider.class);

        // Acts on the shared registered instance, not on a new object, and then asks the manager
        // to recompute the badge.
        notification.justUnlockedStations.clear();

        NotificationsManager.updateNotificationState(notification);
    }

    public static boolean hasUnlockNotification(int slotIndex) {
        ASMStationUnlockNotificationProvider notification = NotificationsManager.getNotification(ASMStationUnlockNotificationProvider.class);

        return notification.justUnlockedStations.contains(slotIndex, true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSlotMachineEnabled(SlotMachineEnabled enableEvent) {
        Navigation navigation = API.get(Navigation.class);
        // Slot enables outside the ASM navigation state are ignored and never become badges.
        if (navigation.getState() != Navigation.NavigationState.ASM) {
            return;
        }

        String slotId = enableEvent.getSlotId();

        // Looks up the slot id by equals() (identity false), so the stored value is its position
        // in the level's sorted slot list.
        int index = ASMRushController.get().getLevelData().getSlotSortedArray().indexOf(slotId, false);

        justUnlockedStations.add(index);

        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPageClosed(PageClosedEvent pageClosedEvent) {
        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() != Navigation.NavigationState.ASM) {
            return;
        }
        // Only closing the renovate page clears the markers. Closing other pages in ASM leaves
        // them in place.
        if (!pageClosedEvent.getAClass().equals(ASMRenovatePage.class)) {
            return;
        }
        clearUnlockNotifications();
    }

    public static void hideNotification(int index) {
        ASMStationUnlockNotificationProvider notification = NotificationsManager.getNotification(ASMStationUnlockNotificationProvider.class);

        // With identity false, removeValue compares by equals() and removes only the first match.
        // A position recorded twice therefore still leaves one entry.
        notification.justUnlockedStations.removeValue(index, false);
        NotificationsManager.updateNotificationState(notification);
    }
}
