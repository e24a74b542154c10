/*
 * Keeps one instance per provider class, the buttons that follow each class, and one badge widget
 * per button. The static calls find the manager through API and forward to the instance methods.
 * update refreshes a provider's own count, its dependency total and its priority, then propagate
 * refreshes that class's buttons and walks its dependent classes; updateDependencyCount refreshes
 * only a dependent's dependency total. Both recounts share the updating set to guard against
 * re-entry. Badges are created in updateButtonState the first time there is something to show, and
 * after that they are only shown, hidden and updated.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

import java.lang.reflect.Constructor;

/**
 * Registry of the in-game notification providers, keyed by class. A provider is created on first
 * use and counted on its first update (GameLogic updates them all once the game is built). An update recounts a provider and, when its count or priority changed
 * (or the update is forced), recounts the dependency totals of the providers that depend on it,
 * up the tree, and refreshes the badges of the buttons registered for each provider on the way.
 * The static entry points do nothing while no manager is registered with API.
 */
public class NotificationsManager {

    /**
     * One instance per class. getOrCreate fills it, and nothing here removes entries.
     */
    private final ObjectMap<Class<? extends INotificationProvider>, INotificationProvider> notificationProviderMap = new ObjectMap<>();
    /**
     * Each class keeps its buttons in registration order. A button is listed at most once per
     * class, but it may be listed under several classes.
     */
    private final ObjectMap<Class<? extends INotificationProvider>, Array<Actor>> buttonsMap = new ObjectMap<>();
    /**
     * Keyed by the button alone, so a button registered under two classes shares one badge, and
     * whichever class updates last sets its state.
     */
    private final ObjectMap<Actor, NotificationWidget> buttonWidgets = new ObjectMap<>();
    /**
     * Providers whose update is running, so a dependency cycle or a recount that asks for its own
     * update again does not recurse.
     */
    private final ObjectSet<INotificationProvider> updating = new ObjectSet<>();

    public ObjectMap<Class<? extends INotificationProvider>, INotificationProvider> getNotificationProviderMap() {
        return notificationProviderMap;
    }

    private static NotificationsManager get() {
        return API.get(NotificationsManager.class);
    }

    public static <T extends INotificationProvider> T getNotification(Class<T> providerClass) {
        NotificationsManager manager = get();
        if (manager == null || providerClass == null) {
            return null;
        }
        // The unchecked cast holds because getOrCreate stores each instance under the class it was
        // constructed from.
        return (T) manager.getOrCreate(providerClass);
    }

    public static <T extends INotificationProvider> T getProvider(Class<T> providerClass) {
        return getNotification(providerClass);
    }

    /**
     * Called from a provider's constructor: the provider sums the dependency's count and the
     * dependency refreshes the provider when it changes.
     */
    public static void addDependency(INotificationProvider provider, Class<? extends INotificationProvider> dependencyClass) {
        // contains with identity works here because each Class object is unique, so calling this
        // again for the same pair adds nothing.
        if (!provider.getDependencyProviders().contains(dependencyClass, true)) {
            provider.getDependencyProviders().add(dependencyClass);
        }
        // Getting the dependency can construct it, and its own constructor may call addDependency
        // in turn, so a chain of dependencies is built depth-first.
        INotificationProvider dependency = getNotification(dependencyClass);
        if (dependency != null && !dependency.getDependentProviders().contains(provider.getClass(), true)) {
            // Dependents are stored by class, and propagate looks up the instance later.
            dependency.getDependentProviders().add(provider.getClass());
        }
    }

    /**
     * A null provider is ignored, such as the null that getNotification returns when there is no
     * manager.
     */
    public static void updateNotificationState(INotificationProvider provider) {
        NotificationsManager manager = get();
        if (manager != null && provider != null) {
            manager.update(provider, false);
        }
    }

    public static void updateNotificationState(Class<? extends INotificationProvider> providerClass) {
        updateNotificationState(getNotification(providerClass));
    }

    /**
     * Like updateNotificationState, but refreshes the dependents and the buttons even when the
     * count and priority read the same before and after the recount.
     */
    public static void forceUpdateNotificationState(INotificationProvider provider) {
        NotificationsManager manager = get();
        if (manager != null && provider != null) {
            manager.update(provider, true);
        }
    }

    public static void forceUpdateNotificationState(Class<? extends INotificationProvider> providerClass) {
        forceUpdateNotificationState(getNotification(providerClass));
    }

    public static void registerButton(Class<? extends INotificationProvider> providerClass, Actor button) {
        NotificationsManager manager = get();
        if (manager == null || providerClass == null || button == null) {
            return;
        }
        // Creating the provider first lets the updateButtonState call below find it and draw the
        // initial badge.
        manager.getOrCreate(providerClass);
        Array<Actor> buttons = manager.buttonsMap.get(providerClass);
        if (buttons == null) {
            buttons = new Array<>();
            manager.buttonsMap.put(providerClass, buttons);
        }
        if (!buttons.contains(button, true)) {
            buttons.add(button);
        }
        // Applies the current count right away, so a new button shows its badge without waiting
        // for the next update.
        manager.updateButtonState(providerClass, button);
    }

    public static void registerButton(INotificationProvider provider, Actor button) {
        if (provider != null) {
            registerButton(provider.getClass(), button);
        }
    }

    /**
     * The button stops following the provider and its badge is hidden.
     */
    public static void unregisterButton(INotificationProvider provider, Actor button) {
        NotificationsManager manager = get();
        if (manager == null || provider == null || button == null) {
            return;
        }
        // Lists of other classes that hold this button keep it, so a later update of one of those
        // classes can show the badge again.
        Array<Actor> buttons = manager.buttonsMap.get(provider.getClass());
        if (buttons != null) {
            buttons.removeValue(button, true);
        }
        NotificationWidget widget = manager.buttonWidgets.get(button);
        if (widget != null) {
            // The widget stays attached to the button and stays in buttonWidgets, so registering
            // the button again reuses the same widget.
            widget.setVisible(false);
        }
    }

    public static void updateButtonsState(Class<? extends INotificationProvider> providerClass) {
        NotificationsManager manager = get();
        if (manager != null) {
            manager.updateButtons(providerClass);
        }
    }

    /**
     * Recounts every registered provider, e.g. once the game data is loaded.
     */
    public void updateAllProviders() {
        // Iterates over a copy of the values, so the map can change during the loop without
        // breaking it. force makes every provider refresh its buttons and dependents even when
        // nothing changed.
        Array<INotificationProvider> providers = notificationProviderMap.values().toArray();
        for (INotificationProvider provider : providers) {
            update(provider, true);
        }
    }

    public void updateAllButtonStates() {
        // Copies the keys for the same reason as updateAllProviders.
        for (Class<? extends INotificationProvider> providerClass : buttonsMap.keys().toArray()) {
            updateButtons(providerClass);
        }
    }

    /**
     * Builds the provider through its no-argument constructor; setAccessible lets a private one be
     * used too. A class without one, or a constructor that throws, ends in a GdxRuntimeException
     * that names the class.
     */
    private INotificationProvider getOrCreate(Class<? extends INotificationProvider> providerClass) {
        INotificationProvider provider = notificationProviderMap.get(providerClass);
        if (provider != null) {
            return provider;
        }
        try {
            Constructor<? extends INotificationProvider> constructor = providerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            provider = constructor.newInstance();
        } catch (Exception e) {
            throw new GdxRuntimeException("Cannot create notification provider " + providerClass.getName(), e);
        }
        // The instance is stored only after its constructor returns, so a failed construction
        // leaves no entry and the next request tries again.
        notificationProviderMap.put(providerClass, provider);
        return provider;
    }

    private void update(INotificationProvider provider, boolean force) {
        // add returns false when this provider's update is already on the stack. For example, if A
        // depends on B and B on A, updating A reaches B, and B's dependent A is already in the
        // set, so the walk stops there.
        if (!updating.add(provider)) {
            return;
        }
        try {
            // The old values are taken before recounting so propagate can tell whether anything
            // changed.
            int oldCount = provider.getNotificationCount();
            INotificationProvider.Priority oldPriority = provider.getPriority();

            provider.updateNotificationCount();
            provider.updateDependencyNotificationCount();
            provider.updateNotificationPriority();

            propagate(provider, oldCount, oldPriority, force);
        } finally {
            updating.remove(provider);
        }
    }

    /**
     * Refreshes only the dependency total of a dependent. Its own count and its priority are not
     * recomputed here, so propagation goes further only if the reported count or priority now
     * differs.
     */
    private void updateDependencyCount(INotificationProvider provider, boolean force) {
        if (!updating.add(provider)) {
            return;
        }
        try {
            int oldCount = provider.getNotificationCount();
            INotificationProvider.Priority oldPriority = provider.getPriority();

            provider.updateDependencyNotificationCount();

            propagate(provider, oldCount, oldPriority, force);
        } finally {
            updating.remove(provider);
        }
    }

    private void propagate(INotificationProvider provider, int oldCount, INotificationProvider.Priority oldPriority, boolean force) {
        // Example: the count goes from 2 to 2 with the same priority and no force, so this returns
        // and no buttons or dependents are touched. With force true, the same values still refresh
        // everything.
        if (!force && oldCount == provider.getNotificationCount() && oldPriority == provider.getPriority()) {
            return;
        }
        // Buttons refresh before the dependents recount, so each provider's badge is current
        // before the walk moves up the tree.
        updateButtons(provider.getClass());
        // Dependents still under construction are not in the map yet; they count their
        // dependencies once they are created.
        for (Class<? extends INotificationProvider> dependentClass : provider.getDependentProviders()) {
            INotificationProvider dependent = notificationProviderMap.get(dependentClass);
            if (dependent != null) {
                // force is passed up the chain, so a forced update refreshes every ancestor.
                updateDependencyCount(dependent, force);
            }
        }
    }

    private void updateButtons(Class<? extends INotificationProvider> providerClass) {
        Array<Actor> buttons = buttonsMap.get(providerClass);
        if (buttons == null) {
            return;
        }
        for (Actor button : buttons) {
            updateButtonState(providerClass, button);
        }
    }

    private void updateButtonState(Class<? extends INotificationProvider> providerClass, Actor button) {
        // A class that was never created has no count to show, so its buttons are left as they
        // are.
        INotificationProvider provider = notificationProviderMap.get(providerClass);
        if (provider == null) {
            return;
        }
        // A button that implements INotificationContainer decides whether the badge shows, whether
        // it shows a number, and where the widget is attached.
        INotificationContainer container = button instanceof INotificationContainer ? (INotificationContainer) button : null;
        int count = provider.getNotificationCount();
        // Example: a count of 3 on a container whose isShowNotification is false gives show false.
        // A count of 0 never shows.
        boolean show = count > 0 && (container == null || container.isShowNotification());

        NotificationWidget widget = buttonWidgets.get(button);
        if (widget == null) {
            // No widget is made until there is something to show, so a button that never gets a
            // count never gets a widget.
            if (!show) {
                return;
            }
            widget = new NotificationWidget();
            // A button that is neither a container nor a Group still gets a widget in the map, but
            // it is not attached to any parent here.
            if (container != null) {
                container.addNotificationWidget(widget);
            } else if (button instanceof Group) {
                ((Group) button).addActor(widget);
                // Centres the badge on the button's top-right corner. For a 200×100 button and a
                // 40×40 widget it lands at (180, 80).
                widget.setPosition(button.getWidth() - widget.getWidth() / 2f, button.getHeight() - widget.getHeight() / 2f);
            }
            buttonWidgets.put(button, widget);
        }

        // Visibility is set on every call, so a count that drops to 0 hides an existing badge.
        widget.setVisible(show);
        if (show) {
            widget.setPriority(provider.getPriority());
            // Plain buttons always pass false here. Only a container can ask for the number.
            widget.showNumber(container != null && container.isShowNumber());
            widget.setCount(count);
        }
    }
}
