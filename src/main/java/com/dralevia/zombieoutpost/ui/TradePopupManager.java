/*
 * Keeps a single reusable instance for each trade popup class and keeps at most one of them
 * visible at a time. Each instance is created by reflection on first request. Every static method
 * looks up the registered manager through API.get, so the cache belongs to that instance. show
 * does nothing in HOME state or while a dialog is open. Otherwise it shows the requested popup,
 * force-hides every other cached popup, and asks the camera to keep the popup's vertical span
 * visible.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.ui.widgets.popup.ATradePopup;
import com.dralevia.zombieoutpost.ui.widgets.popup.UnlockTradePopup;
import com.dralevia.zombieoutpost.ui.widgets.popup.UpgradeTradePopup;

public class TradePopupManager {

    /**
     * Keyed by concrete class, and each key is stored with an instance of that same class, which
     * makes the cast in get hold.
     */
    private final ObjectMap<Class<? extends ATradePopup>, ATradePopup> cache = new ObjectMap<>();

    public static void hideAll() {
        TradePopupManager manager = API.get(TradePopupManager.class);

        for (ObjectMap.Entry<Class<? extends ATradePopup>, ATradePopup> entry : manager.cache) {
            entry.value.forceHide();
        }
    }

    /**
     * The first request builds the popup with its no-argument constructor; a reflection failure is
     * rethrown unchecked.
     */
    public static <T extends ATradePopup> T get(Class<T> popupClass) {
        TradePopupManager manager = API.get(TradePopupManager.class);
        if (!manager.cache.containsKey(popupClass)) {
            try {
                T popup = ClassReflection.newInstance(popupClass);
                manager.cache.put(popupClass, popup);
            } catch (ReflectionException e) {
                throw new RuntimeException(e);
            }
        }

        return (T) manager.cache.get(popupClass);
    }

    public static void showUnlockOrUpgradePopup(String slotType, float x, float y) {
        // A slot type with no recorded level gets the unlock popup; otherwise it gets the upgrade
        // popup. The data is set even when show then returns early.
        if (!API.get(SaveData.class).getSlotLevels().contains(slotType)) {
            TradePopupManager.get(UnlockTradePopup.class).setData(slotType);
            show(UnlockTradePopup.class, x, y);
        } else {
            TradePopupManager.get(UpgradeTradePopup.class).setData(slotType, true);
            show(UpgradeTradePopup.class, x, y);
        }
    }

    public static void show(Class<? extends ATradePopup> popupClass, float x, float y) {
        // Both guards return before anything is hidden, so any popup already open stays open.
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.HOME) return;
        if (DialogManager.isAnyOpen()) return;

        TradePopupManager manager = API.get(TradePopupManager.class);

        ATradePopup popup = get(popupClass);
        popup.show(x, y);

        // Compared by identity, so only the popup just shown stays visible.
        for (ObjectMap.Entry<Class<? extends ATradePopup>, ATradePopup> entry : manager.cache) {
            if (entry.value != popup) {
                entry.value.forceHide();
            }
        }

        // Read after show, so the popup's new position is used.
        float minY = popup.getY();
        float maxY = minY + popup.getHeight();
        // move the camera so the popup's vertical span stays visible on screen
        API.get(World.class).getCameraController().ensureUISpaceVisibility(minY, maxY, 100, 250);
    }
}
