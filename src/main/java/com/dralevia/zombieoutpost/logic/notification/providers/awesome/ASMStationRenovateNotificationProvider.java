/*
 * Counts ASM stations ready for renovation: slot unlocked, renovation not maxed and upgrade
 * affordable. Each recount walks the saved stations, maps each one through the level's slot list
 * to its widget on the renovate page, refreshes that widget's renovate notification and collects
 * the stations that qualify. Recounts run only in the ASM navigation state, on station card
 * changes, UC changes and the slot machine being enabled.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.zombieoutpost.events.ASMStationCardsChangedEvent;
import com.dralevia.zombieoutpost.events.SlotMachineEnabled;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMRenovationWidget;

public class ASMStationRenovateNotificationProvider extends ANotificationProvider implements EventListener, IASMLteNotificationProvider {

    /**
     * Rebuilt on every recount; holds the stations that passed hasRenovateNotification, and its
     * size becomes the count.
     */
    private final Array<ASMStation<?>> upgradableStations = new Array<>();

    public ASMStationRenovateNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.PURPLE;
    }

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        ASMRushController controller = ASMRushController.get();
        if(controller == null) return;
        // No controller or no stations leaves the count at 0 and the list as it was, since
        // clearing happens later.
        if (ASMRushController.get().getSaveState().getState().getStations().size == 0) return;

        Array<ASMStation<?>> stations = controller.getSaveState().getState().getStations();

        ASMRenovatePage renovatePage = PageManager.get(ASMRenovatePage.class);
        ObjectMap<String, ASMRenovationWidget> renovationWidgetMap = renovatePage.getRenovationWidgetMap();
        Array<String> slots = controller.getLevelData().getSlots();

        // Cleared just before the loop so stations that no longer qualify drop out.
        this.upgradableStations.clear();

        for (ASMStation<?> station : stations) {
            int index = station.getData().getIndex();
            // The station's data index picks its slot key, and that key picks the widget; every
            // station needs a widget, since ObjectMap.get returns null for a missing key.
            ASMRenovationWidget renovationWidget = renovationWidgetMap.get(slots.get(index));
            // Every station's widget is refreshed, whether or not the station counts.
            renovationWidget.updateRenovateNotification();

            if(hasRenovateNotification(index)) {
                this.upgradableStations.add(station);
            }
        }
        this.notificationCount = this.upgradableStations.size;
    }

    /**
     * Requires a non-null controller and an index valid for both the stations array and the slots
     * list. The station is taken by position, so each station's data index must match its place in
     * that array. Example: a station at index 2 whose slot key is missing from the player's slot
     * levels returns false without checking renovation or cost.
     */
    public static boolean hasRenovateNotification(int stationIndex) {
        ASMRushController controller = ASMRushController.get();
        ASMStation<?> stationState = controller.getSaveState().getState().getStations().get(stationIndex);

        Array<String> slots = controller.getLevelData().getSlots();
        boolean unlockedAlready = controller.getSaveState().getPlayerLevelData().getSlotLevels().contains(slots.get(stationIndex));
        if (!unlockedAlready) {
            // Stations whose slot is not unlocked yet get no renovate notification
            return false;
        }

        // A maxed station never notifies, even when an upgrade would be affordable.
        boolean renovationMaxed = controller.getRenovateSystem().isMaxed(stationState);
        if (renovationMaxed) {
            return false;
        }

        boolean canAffordUpgrade = stationState.canAffordUpgrade();
        if (!canAffordUpgrade) {
            return false;
        }

        return true;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onStationCardChanged(ASMStationCardsChangedEvent stationCardsChangedEvent) {
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        NotificationsManager.updateNotificationState(this);
    }
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCurrencyUpdated(CurrencyUpdated currencyUpdated) {
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        if(!currencyUpdated.getCurrency().equals(Currency.UC)) return;

        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSlotMachineEnabled(SlotMachineEnabled slotMachineEnabled) {
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        NotificationsManager.updateNotificationState(this);
    }
}
