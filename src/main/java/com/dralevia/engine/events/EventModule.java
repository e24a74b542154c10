/*
 * Dispatches events to listeners on the libGDX thread and forwards annotated events to analytics
 * backends. Callers take a pooled event from obtainFreeEvent, fill it and pass it to fireEvent.
 * fireEvent first sends the event through each TrackingEventConfig built for its class, then runs
 * the registered listeners from highest priority down, and finally frees the event back to its
 * pool. Listeners are registered by scanning their public methods for EventHandler annotations,
 * and the resulting RegisteredListeners are cached per listener instance so they can be
 * deactivated and re-activated without rescanning. Registrations aimed at an event class that is
 * mid-fire are queued and applied once that firing ends.
 */
package com.dralevia.engine.events;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.OceanManager;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.aq.BaseOceanEvent;
import com.dralevia.engine.events.payments.EventUtils;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.threadutils.ThreadUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Iterator;

/**
 * @brief module that handles event operations between event listeners (channels)
 *
 */
public class EventModule {

    /**
     * Set at the start of each fireEvent and cleared only when no event class remains in
     * eventsCurrentlyBeingFired, so it stays true through nested firings of different classes.
     */
    private boolean isFire;

    /**
     * Holds the listener lists per event class, the per-listener cache and the event pools;
     * dispose clears all three.
     */
    private EventMap eventMap = new EventMap();
    //event classes currently being fired
    private ObjectSet<Class<? extends Event>> eventsCurrentlyBeingFired = new ObjectSet<>();
    //listener registrations deferred until their event is no longer being fired
    private Array<RegisteredListener> deferredRegistrations = new Array<>();

    /**
     * Analytics configs per event class, one per backend annotation on it. They are built in
     * addPool and not cleared by dispose, which is why addPool checks alreadyTracked before
     * building more.
     */
    private ObjectMap<Class<? extends Event>, Array<TrackingEventConfig>> trackingConfigs = new ObjectMap<>();

    /**
     * Every event class that ever received a pool, in first-seen order; nothing removes entries,
     * not even dispose.
     */
    private Array<Class<? extends Event>> availableEvents = new Array<>();

    public Array<Class<? extends Event>> getAvailableEvents() {
        return availableEvents;
    }

    public boolean isFire() {
        return isFire;
    }

    //sorting by priority
    private Comparator<? super RegisteredListener> prioritySort = new Comparator<RegisteredListener>() {
        @Override
        public int compare(RegisteredListener o1, RegisteredListener o2) {
            return Integer.compare(o1.getEventPriority().getPriority(), o2.getEventPriority().getPriority());
        }
    };

    /**
     * Public methods per listener class, so registering many instances of one class calls
     * getMethods only once.
     */
    private ObjectMap<Class, Method[]> cachedMethods = new ObjectMap<>();

    public EventModule(boolean useThreads) {
    }

    public EventModule() {
    }

    /**
     * Creates the pool for an event class, whose instances are built reflectively and so need a
     * constructor ClassReflection can call. It also builds the tracking configs for the class.
     * alreadyTracked is read before any config is added, so recreating a pool after dispose, which
     * keeps trackingConfigs, does not append duplicate configs.
     */
    private void addPool(final Class<? extends Event> clazz) {
        boolean alreadyTracked = trackingConfigs.containsKey(clazz);
        if(!availableEvents.contains(clazz, true)) {
            availableEvents.add(clazz);
        }
        eventMap.eventPools.put(clazz, new PoolWithBookkeeping<Event>("EventModulePool for Event: " + clazz.getSimpleName()) {
            @Override
            protected Event newObject() {
                try {
                    return ClassReflection.newInstance(clazz);
                } catch (ReflectionException e) {
                    throw new GdxRuntimeException(e);
                }
            }
        });

        //track
        for(AnalyticsEventType analyticsEventType : AnalyticsEventType.values()) {
            Class<? extends Annotation> annotation = analyticsEventType.getAnnotationClazz();

            Annotation trackingEvent = clazz.getAnnotation(annotation);
            // Only annotations actually present produce a config. For example, a class carrying
            // TrackingEvent and FirebaseEvent gets a GSTAT config and a FIREBASE config, in enum
            // order.
            if(trackingEvent != null && !alreadyTracked) {
                TrackingEventConfig trackingEventConfig = new TrackingEventConfig(clazz, analyticsEventType);

                if(!trackingConfigs.containsKey(clazz)) {
                    trackingConfigs.put(clazz, new Array<TrackingEventConfig>());
                }

                trackingConfigs.get(clazz).add(trackingEventConfig);
            }
        }
    }

    /**
     * @brief obtain a free cached event instance to be used for reporting events to the event module
     */
    public <T extends Event> T obtainFreeEvent(Class<T> clazz) {
        // The pool is created lazily on the first request, so this is the path that sets up
        // pooling and tracking for a class; fireEvent relies on that pool existing.
        if(eventMap.eventPools.containsKey(clazz)) {
            return (T) eventMap.eventPools.get(clazz).obtain();
        }
        addPool(clazz);

        return (T) eventMap.eventPools.get(clazz).obtain();
    }

    /**
     * @brief fires an event with a given payload
     */
    public <T extends Event> void fireEvent(T event) {
        // Precondition: the event must come from obtainFreeEvent, because later steps look up its
        // class's pool and tracking configs without a null check. The event is freed at the end,
        // so callers must not keep or reuse it after this returns.
        isFire = true;

        if(EngineGlobal.isDebugMode()) {
            ThreadUtils.gdxThreadSafetyCheck();
        }

        // Analytics-silent events skip every backend but still reach listeners.
        if(!event.isAnalyticsSilent()) {
            //check if he is tracking
            TrackingEvent trackingEvent = event.getClass().getAnnotation(TrackingEvent.class);
            AppsFlierEvent appsFlierEvent = event.getClass().getAnnotation(AppsFlierEvent.class);
            FirebaseEvent firebaseEvent = event.getClass().getAnnotation(FirebaseEvent.class);
            OceanEvent oceanEvent = event.getClass().getAnnotation(OceanEvent.class);

            // Any one of the four annotations makes the event tracked; the configs built in
            // addPool decide which backends actually receive it.
            boolean isTracking = trackingEvent != null;
            isTracking |= appsFlierEvent != null;
            isTracking |= firebaseEvent != null;
            isTracking |= oceanEvent != null;

            ASaveData saveData = API.get(ASaveData.class);
            boolean saveDataFetched = saveData != null && saveData.get() != null;
            // allow events that have their own params and don't use save data
            if (event.isIgnoreUserParams()) {
                // Events that skip user params need no save data, so they are treated as if it
                // were loaded.
                saveDataFetched = true;
            }

            if(isTracking) {

                // Without loaded save data only preloaded events may be sent. In debug builds any
                // other tracked event throws here; otherwise it goes to no backend, but its
                // listeners still run.
                if (!saveDataFetched && !EventUtils.isPreLoadedEvent(event)) {
                    if(EngineGlobal.isDebugMode()) {
                        throw new GdxRuntimeException("trying to send tracking event with null saveData/playerData");
                    }
                } else {
                    //populate
                    for(TrackingEventConfig config : trackingConfigs.get(event.getClass())) {
                        //send
                        try {
                            // A field that cannot be read drops that one backend's send; the
                            // remaining configs still run.
                            config.sendEvent(event);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //iterating events
        eventsCurrentlyBeingFired.add(event.getClass());
        // The class was marked as firing just before its list is read, so any registration for it
        // made by a handler goes to deferredRegistrations and this array is not changed while it
        // is iterated.
        Array<RegisteredListener<T>> listeners = eventMap.getRegisteredEventListeners(event.getClass());

        if(listeners != null) {
            for (int i = 0; i < listeners.size; i++) {
                // The firing flag lets deactivate refuse to remove these listeners while the loop
                // below is using them.
                listeners.get(i).setFiring(true);
            }

            if(event.getClass().getSimpleName().equalsIgnoreCase("SlotUpgraded")) {
                System.out.println("FIRING EVENT " + event.getClass().getSimpleName());
            }


            for (int i = 0; i < listeners.size; i++) {
                RegisteredListener<T> registeredListener = listeners.get(i);

                // Skips disabled listeners, listeners their filter rejects and listeners already
                // run in this pass. The last flag also stops a nested fireEvent of the same class
                // from calling a listener the outer pass has already called.
                if(!registeredListener.isDisabled() && registeredListener.getFilter().shouldExecute(event) && !registeredListener.isFiredThisIteration()) {
                    registeredListener.callEvent(event);
                    registeredListener.setFiredThisIteration(true);

                    // Cancellation takes effect only after the listener that set it has run;
                    // lower-priority listeners are skipped.
                    if (event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                        // Event is cancelled, exiting...
                        break;
                    }
                }
            }

            if(event.getClass().getSimpleName().equalsIgnoreCase("SlotUpgraded")) {
                System.out.println("FIRED EVENT " + event.getClass().getSimpleName());
            }

            // Runs over every listener, including those skipped after a cancel, so the next fire
            // starts with cleared flags.
            for (RegisteredListener<T> listener : listeners) {
                listener.setFiring(false);
                listener.setFiredThisIteration(false);
            }
        }

        // The event goes back to its pool here, so any reference a listener kept now points to an
        // instance that can be handed out again.
        eventMap.eventPools.get(event.getClass()).free(event);
        eventsCurrentlyBeingFired.remove(event.getClass());

        //re-register deferred items
        Iterator<RegisteredListener> registrationIter = deferredRegistrations.iterator();
        // A deferred registration is applied only once its class is no longer firing; one whose
        // class is still firing in an outer call stays queued until a later fireEvent ends.
        while (registrationIter.hasNext()) {
            RegisteredListener item = registrationIter.next();

            if(!eventsCurrentlyBeingFired.contains(item.getEvent())) {
                registerAndActivate(item);
                registrationIter.remove();
            }
        }

        if(eventsCurrentlyBeingFired.isEmpty()) {
            isFire = false;
        }
    }

    /**
     * @brief registers a generic event listener
     */
    public void registerGenericEventListener(GenericEventListener listener) {
        // Registers each declared class separately. The first call creates the listener's cache
        // and later calls take the cached branch, which is why registerEventListener builds
        // generic runners in both branches.
        for(Class<? extends Event> clazz : listener.getEvents()) {
            registerEventListener(listener, clazz);
        }
    }

    /**
     * @brief registers an event listener to the application
     */
    public <T extends Event> void registerEventListener(EventListener listener) {
        // With no forced class, each handler's event type comes from its parameter.
        registerEventListener(listener, null);
    }

    /**
     * @brief registers an event listener to the application
     */
    public <T extends Event> void registerEventListener(EventListener listener, Class<? extends Event> forceClazz) {

        //notify the listener
        if(listener instanceof ParentEventListener) {
            ((ParentEventListener) listener).onEventListenerActivated(this);
        }

        Method[] methods;

        if(cachedMethods.containsKey(listener.getClass())) {
            methods = cachedMethods.get(listener.getClass());
        } else {
            methods = listener.getClass().getMethods();
            cachedMethods.put(listener.getClass(), methods);
        }

        //check if already added and avoid re-registering
        Array<RegisteredListener<T>> cached = eventMap.getCachedListeners(listener);

        // A cache entry means this listener was registered before. A generic listener gets one
        // more RegisteredListener for the forced class; any other listener has its existing
        // RegisteredListeners re-enabled and re-activated instead of rebuilt.
        if(cached != null) {


            if(forceClazz != null && GenericEventListener.class.isAssignableFrom(listener.getClass())) {
                //lets initialize a generic
                //generic listener
                EventRunner runner = new EventRunner() {
                    @Override
                    public void runEvent(EventListener source, Event event) {
                        try {
                            ((GenericEventListener) listener).handleEvent(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                            event.setErrored(true);
                        }
                    }
                };
                // The generic handler runs at NORMAL priority with the default filter. Its
                // exceptions are printed and mark the event errored instead of propagating.
                createAndRegisterListener(listener, EventPriority.NORMAL, EventHandler.DEFAULT.class, (Class<T>) forceClazz, runner, cached);

                return;
            }


            //already added
            for(RegisteredListener<T> registeredListener : cached) {
                // preRegisterListener clears any disabled flag set by deferredDisable and defers
                // if the event is mid-fire; registerAndActivate ignores a listener already in the
                // list.
                preRegisterListener(registeredListener);
            }

            return;
        }

        //new
        cached = new Array<RegisteredListener<T>>();
        // Cached before scanning, so a listener with no EventHandler methods still counts as
        // registered for isEventListenerRegistered.
        eventMap.putCachedListeners(listener, cached);

        // On the first registration of a generic listener, only the forced class is registered and
        // its methods are not scanned.
        if(forceClazz != null && GenericEventListener.class.isAssignableFrom(listener.getClass())) {
            //lets initialize a generic
            //generic listener
            EventRunner runner = new EventRunner() {
                @Override
                public void runEvent(EventListener source, Event event) {
                    try {
                        ((GenericEventListener) listener).handleEvent(event);
                    } catch (Exception e) {
                        e.printStackTrace();
                        event.setErrored(true);
                    }
                }
            };
            createAndRegisterListener(listener, EventPriority.NORMAL, EventHandler.DEFAULT.class, (Class<T>) forceClazz, runner, cached);

            return;
        }

        int length = methods.length;
        for(int i = 0; i < length; i++) {
            Method method = methods[i];

            EventHandler eventHandler = method.getAnnotation(EventHandler.class);
            if(eventHandler != null) {

                // Each handler must take exactly one Event parameter; anything else throws at
                // registration time rather than at fire time.
                if (!(method.getParameterTypes().length == 1 && (Event.class.isAssignableFrom(method.getParameterTypes()[0])))) {
                    throw new GdxRuntimeException("Tried to register an invalid EventHandler" + ": " + method.getName() + " " + listener.getClass() );
                }

                //supports one event for each event handler.
                Class<T> eventClassInNonGeneric = (Class<T>) (forceClazz != null ? forceClazz : method.getParameterTypes()[0].asSubclass(Event.class));

                //it is an event handler lets set the access
                if(listener.getClass().isAnonymousClass()) {
                    // A method of an anonymous class cannot be invoked reflectively from this
                    // class unless its access check is turned off; without this, invoke would
                    // throw IllegalAccessException.
                    AccessibleObject.setAccessible(new Method[]{method}, true);
                }

                EventRunner runner = new EventRunner() {
                    @Override
                    public void runEvent(EventListener source, Event event) {
                        try {

                            // Errors are contained per handler: each failure marks the event
                            // errored and is recorded as a non-fatal report. Only a
                            // CriticalEventException thrown by the handler is rethrown, wrapped,
                            // and escapes fireEvent.
                            method.invoke(listener, event);

                        } catch (IllegalAccessException e) {
                            event.setErrored(true);

                            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);

                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            event.setErrored(true);

                            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);

                            Throwable cause = e.getTargetException();

                            e.printStackTrace();
                            if(cause instanceof CriticalEventException) {
                                // Critical event errors crash the game
                                throw new GdxRuntimeException(cause);
                            }
                        } catch(Exception e) {
                            API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);

                            //Any event error must not stop the game execution
                            event.setErrored(true);
                        }
                    }
                };

                // Each annotated method becomes its own RegisteredListener with that annotation's
                // priority and filter, so one listener class can handle several events.
                createAndRegisterListener(listener, eventHandler.priority(), eventHandler.filter(), eventClassInNonGeneric, runner, cached);
            }
        }
    }

    /**
     * creates runner and sets up a registered listener internally
     */
    private <T extends Event> void createAndRegisterListener(EventListener listener, EventPriority priority, EventFilter filterClass, Class<T> eventClassInNonGeneric, EventRunner runner, Array<RegisteredListener<T>> cached) {

        // This overload takes a filter instance rather than a filter class; the steps are
        // otherwise the same as the one below.
        RegisteredListener<T> registeredListener = new RegisteredListener<T>(eventClassInNonGeneric, runner, listener, priority, filterClass);

        preRegisterListener(registeredListener);

        cached.add(registeredListener);
    }


    private <T extends Event> void createAndRegisterListener(EventListener listener, EventPriority priority, Class<? extends EventFilter> filterClass, Class<T> eventClassInNonGeneric, EventRunner runner, Array<RegisteredListener<T>> cached) {

        RegisteredListener<T> registeredListener = new RegisteredListener<T>(eventClassInNonGeneric, runner, listener, priority, filterClass);

        preRegisterListener(registeredListener);

        // The cache keeps the RegisteredListener even when its activation was deferred, so
        // deactivate and a later re-registration can still find it.
        cached.add(registeredListener);
    }

    /**
     * pre-registers the activation of a listener
     */
    private <T extends Event> void preRegisterListener(RegisteredListener<T> registeredListener) {
        // Re-enabling here undoes deferredDisable whenever a listener is registered again.
        registeredListener.setDisabled(false);

        Class<T> clazz = registeredListener.getEvent();
        // If the class is mid-fire, its list is being iterated, so activation waits in
        // deferredRegistrations until that fireEvent ends.
        if(eventsCurrentlyBeingFired.contains(clazz)) {
            //defer
            deferredRegistrations.add(registeredListener);
        } else {
            //do it now
            registerAndActivate(registeredListener);
        }
    }

    /**
     * adds a registered listener to the listeners of its event, sorted by priority
     */
    private <T extends Event> void registerAndActivate(RegisteredListener<T> registeredListener) {
        // The list for an event class is created on its first activation.
        Array<RegisteredListener<T>> listeners = eventMap.getRegisteredEventListeners(registeredListener.getEvent());
        if(listeners ==  null) {
            //new
            listeners = new Array<RegisteredListener<T>>();
            eventMap.putRegisteredListeners(registeredListener.getEvent(), listeners);
        }

        // Adding and sorting by event priority
        if(!listeners.contains(registeredListener, true)) {
            // The identity check makes re-activating an already active listener add nothing.
            listeners.add(registeredListener);
        }
        // Sorting ascending and then reversing puts the highest priority first; for priorities 1,
        // 5 and 3, the sort gives 1, 3, 5 and the reverse gives 5, 3, 1.
        listeners.sort(prioritySort);
        listeners.reverse();

    }

    /**
     * Removes the listener's RegisteredListeners from their event lists but keeps the cache entry,
     * so a later registerEventListener re-activates the same objects without rescanning. Throws
     * CriticalEventException if any of them is in the middle of a fire.
     */
    public <T extends Event> void deactivate(EventListener listener) {
        //removing event handlers for an event listener
        Array<RegisteredListener<T>> cachedListeners = eventMap.getCachedListeners(listener);
        if(cachedListeners ==  null) {
            return;
        }

        if(listener instanceof ParentEventListener) {
            ((ParentEventListener) listener).onEventListenerDeactivated(this);
        }

        //look up and remove
        for(RegisteredListener<T> registeredListener : cachedListeners) {
            if(registeredListener.isFiring()) {
                throw new CriticalEventException("Removing a registered listener when iterating over it :S");
            }
            eventMap.<T>getRegisteredEventListeners(registeredListener.getEvent()).removeValue(registeredListener, true);

            registeredListener.reset();
        }
    }

    /**
     * True from the first registration until removeEventListener, including while the listener is
     * deactivated.
     */
    public boolean isEventListenerRegistered(EventListener listener) {
        return eventMap.getCachedListeners(listener) != null;
    }

    /**
     * Unlike deactivate, this drops the cache entry, so a later registration rescans the methods
     * and builds new RegisteredListeners.
     */
    public void removeEventListener(EventListener listener) {
        deactivate(listener);
        eventMap.removeCachedListeners(listener);

        if(listener instanceof ParentEventListener) {
            ((ParentEventListener) listener).onEventListenerDestroyed(this);
        }
    }

    /**
     * Leaves the listeners in their event lists and only flags them disabled, so it may be called
     * during a fire. fireEvent skips them until a new registerEventListener re-enables them.
     */
    public <T extends Event> void deferredDisable(EventListener listener) {
        Array<RegisteredListener<T>> cachedListeners = eventMap.getCachedListeners(listener);
        if(cachedListeners ==  null) {
            return;
        }

        for(int i = 0; i < cachedListeners.size; i++) {
            cachedListeners.get(i).setDisabled(true);
        }
    }

    /**
     * clears all registered listeners, cached listeners and event pools
     */
    public void dispose() {
        // trackingConfigs, availableEvents and the method cache are kept.
        eventMap.clear();
    }

    public void quickFire(Class<? extends Event> clazz) {
        // Fires a pooled instance of the class without setting any of its fields.
        Event event = obtainFreeEvent(clazz);

        fireEvent(event);
    }

    /**
     * Wraps the call to a handler so fireEvent can run reflective and generic handlers the same
     * way.
     */
    public static abstract class EventRunner {
        public abstract void runEvent(EventListener listener, Event event);
    }

    /**
     * deactivate throws this when asked to remove a listener that is firing. If a handler does
     * that, the runner's InvocationTargetException branch rethrows it wrapped, out of fireEvent.
     */
    private static class CriticalEventException extends GdxRuntimeException {
        public CriticalEventException(String cause) {
            super(cause);
        }
    }

    /**
     * Stores lists typed by Event and hands them out through unchecked raw casts, so the caller
     * chooses T and must keep it consistent with the class key.
     */
    public static class EventMap {
        /**
         * Per event class, the active listeners sorted highest priority first.
         */
        private ObjectMap<Class<? extends Event>, Array<RegisteredListener<Event>>> eventListenerMap = new ObjectMap<>();
        /**
         * Keyed by listener instance through ObjectMap's equals and hashCode, so two listeners
         * that are equal share one entry.
         */
        private ObjectMap<EventListener, Array<RegisteredListener<Event>>> addedCache = new ObjectMap<>();
        private ObjectMap<Class<? extends Event>, PoolWithBookkeeping<Event>> eventPools = new ObjectMap<>();

        public ObjectMap<Class<? extends Event>, PoolWithBookkeeping<Event>> getEventPools() {
            return eventPools;
        }

        public <T extends Event> Array<RegisteredListener<T>> getRegisteredEventListeners(Class<? extends Event> clazz) {
            return (Array) eventListenerMap.get(clazz);
        }

        public <T extends Event> void putRegisteredListeners(Class<T> clazz, Array<RegisteredListener<T>> listeners) {
            eventListenerMap.put(clazz, (Array) listeners);
        }

        public <T extends Event> Array<RegisteredListener<T>> getCachedListeners(EventListener listener) {
            return (Array) addedCache.get(listener);
        }

        public <T extends Event> void removeCachedListeners(EventListener listener) {
            addedCache.remove(listener);
        }

        public <T extends Event> void  putCachedListeners(EventListener listener, Array<RegisteredListener<T>> cached) {
            addedCache.put(listener, (Array) cached);
        }

        void clear() {
            eventListenerMap.clear();
            addedCache.clear();
            eventPools.clear();
        }


    }

    /**
     * Lets one tracked field expand into several params: sendEvent passes the params map to
     * populate instead of storing the field's value under its own name.
     */
    private interface StringValueProvider<T> {
        void populate(ObjectMap<String, Object> map);
    }

    /**
     * Copies each entry under its key's toString with the boxed int value; a map holding key
     * "gold" with value 5 adds "gold" = 5. setSourceData must be called before populate.
     */
    public static class ObjectIntMapStringValueProvider<T> implements StringValueProvider<T> {

        ObjectIntMap<T> sourceData;

        public ObjectIntMapStringValueProvider() {

        }

        public void setSourceData(ObjectIntMap<T> sourceData) {
            this.sourceData = sourceData;
        }

        @Override
        public void populate(ObjectMap<String, Object> map) {
                for (ObjectIntMap.Entry<T> entry : sourceData) {
                    map.put(entry.key.toString(), entry.value);
                }
        }
    }

    /**
     * Same as the int provider, with boxed float values; setSourceData must be called before
     * populate.
     */
    public static class ObjectFloatMapStringValueProvider<T> implements StringValueProvider<T> {

        ObjectFloatMap<T> sourceData;

        public ObjectFloatMapStringValueProvider() {

        }

        public void setSourceData(ObjectFloatMap<T> sourceData) {
            this.sourceData = sourceData;
        }

        @Override
        public void populate(ObjectMap<String, Object> map) {
            for (ObjectFloatMap.Entry<T> entry : sourceData) {
                map.put(entry.key.toString(), entry.value);
            }
        }
    }

    /**
     * Built once per event class and backend. It holds the reflected fields and a params map that
     * each sendEvent clears and refills, so one config serves one send at a time.
     */
    public static class TrackingEventConfig {

        /**
         * Maps each param name, taken from the backend's field annotation, to the field it is read
         * from.
         */
        private ObjectMap<String, Field> map = new ObjectMap<>();
        private ObjectMap<String, Object> params = new ObjectMap<>();
        private AnalyticsEventType eventType;
        private String eventName;

        public TrackingEventConfig(Class<? extends Event> clazz, AnalyticsEventType analyticsEventType) {
            //add fields
            this.eventType = analyticsEventType;
            this.eventName = analyticsEventType.getEventName(clazz);

            // Walks from the event class up to Object, so inherited annotated fields are tracked
            // too. The subclass is read first, so a superclass field with the same param name
            // replaces the subclass's field in the map.
            while((Class<?>) clazz != Object.class) {

                //gather fields
                Field[] declaredFields = clazz.getDeclaredFields();

                for(Field field : declaredFields) {

                    if(analyticsEventType == AnalyticsEventType.APPS_FLYER) {
                        AppsflierTrackingField trackingField = field.getAnnotation(AppsflierTrackingField.class);
                        if(trackingField != null) {
                            // Makes private fields readable by sendEvent.
                            field.setAccessible(true);
                            // We should fetch the actual parameter name from the annotation
                            String name = trackingField.fieldName();
                            map.put(name, field);
                        }
                    } else if(analyticsEventType == AnalyticsEventType.GSTAT) {
                        TrackingField trackingField = field.getAnnotation(TrackingField.class);
                        if(trackingField != null) {
                            field.setAccessible(true);
                            // We should fetch the actual parameter name from the annotation
                            String name = trackingField.fieldName();
                            map.put(name, field);
                        }
                    } else if (analyticsEventType == AnalyticsEventType.FIREBASE) {
                        FirebaseEventField trackingField =  field.getAnnotation(FirebaseEventField.class);
                        if(trackingField != null) {
                            field.setAccessible(true);
                            String name = trackingField.fieldName();
                            map.put(name, field);
                        }
                    } else if (analyticsEventType == AnalyticsEventType.OCEAN) {
                        OceanTrackingField trackingField =  field.getAnnotation(OceanTrackingField.class);
                        if(trackingField != null) {
                            field.setAccessible(true);
                            String name = trackingField.fieldName();
                            map.put(name, field);
                        }
                    }

                }

                clazz = (Class<? extends Event>) clazz.getSuperclass();
            }
        }

        public void sendEvent(Event event) throws IllegalAccessException {
            // params is reused, so clearing it removes the previous event's values.
            params.clear();

            //populate
            for(ObjectMap.Entry<String, Field> entry : map) {
                String name = entry.key;
                Field field = entry.value;

                Object value = field.get(event);

                // A provider value adds its own entries directly, and the field's param name is
                // not used.
                if(value instanceof EventModule.StringValueProvider) {
                    ((EventModule.StringValueProvider) value).populate(params);
                } else {
                    // Debug builds reject null field values; other builds send the string "null".
                    if(value == null) {
                        if(EngineGlobal.isDebugMode()) {
                            throw new GdxRuntimeException("Invalid event with null value sent in " + name);
                        }
                        value = "null";
                    }
                    params.put(name, value);
                }
            }

            String effectiveEventName = eventName;
            // A per-instance override replaces the annotation's event name.
            if(event.overrideEventName() != null) {
                effectiveEventName = event.overrideEventName();
            }
            // Preloaded events send only their own fields plus game_context, without reading save
            // data.
            if(EventUtils.isPreLoadedEvent(event)) {
                //put game contexts
                params.put("game_context", event.getContext());

                // Now put the relevant loaded fields into map and submit
                send(event, effectiveEventName, true);
            } else {
                // Now allow to skip user params
                if(!event.isIgnoreUserParams()) {
                    //we handle SaveData because we need this for each event
                    ASaveData saveData = API.get(ASaveData.class);
                    // Save data is read without a null check; fireEvent only calls sendEvent when
                    // it is loaded, the event is preloaded, or user params are ignored. Context
                    // params go in first and user params second, so a user param overwrites a
                    // context param with the same key. Null context values become "null", while
                    // null user values become an empty string.
                    ObjectMap<String, String> userParams = saveData.getUserParams(this.eventType);
                    ObjectMap<String, String> gameContext = saveData.getGameContextParams(event.getContext(), event.isRush());

                    for (ObjectMap.Entry<String, String> userParamsEntry : gameContext.entries()) {
                        if (userParamsEntry.value == null) {
                            params.put(userParamsEntry.key, "null");
                        } else {
                            params.put(userParamsEntry.key, userParamsEntry.value);
                        }
                    }

                    for (String userParamKey : userParams.keys()) {
                        String userParamValue = userParams.get(userParamKey);
                        if (userParamValue == null) {
                            userParamValue = "";
                        }
                        params.put(userParamKey, userParamValue);
                    }
                }

                // Now submit
                send(event, effectiveEventName, false);
            }
        }

        private void send(Event event, String effectiveEventName, boolean preLoaded) {
            switch (eventType) {
                case APPS_FLYER:
                    // AppsFlyer sends can be vetoed per event instance.
                    if (event.logToAppsflyer()) {
                        API.get(PlatformUtils.class).AppsFlyer().sendEvent(effectiveEventName, params);
                    }
                    break;
                case GSTAT:
                    // Only this backend receives the preloaded flag.
                    API.get(PlatformUtils.class).Analytics().registerEvent(effectiveEventName, params, preLoaded);
                    break;
                case FIREBASE:
                    API.get(PlatformUtils.class).Firebase().sendEvent(effectiveEventName, params);
                    break;
                case OCEAN:
                    // Only classes annotated with OceanEvent reach this case, and the cast
                    // requires them to extend BaseOceanEvent.
                    BaseOceanEvent baseOceanEvent = (BaseOceanEvent)event;
                    API.get(OceanManager.class).logEvent(baseOceanEvent.isImmediate(), effectiveEventName, params);
                    break;
            }
        }
    }

    /**
     * Each constant pairs a backend with the class annotation that enables tracking for it.
     */
    public enum AnalyticsEventType {
        APPS_FLYER(AppsFlierEvent.class),
        GSTAT(TrackingEvent.class),
        FIREBASE(FirebaseEvent.class),
        OCEAN(OceanEvent.class);

        private final Class<? extends Annotation> annotationClazz;

        public Class<? extends Annotation> getAnnotationClazz() {
            return annotationClazz;
        }

        AnalyticsEventType(Class<? extends Annotation> annotationClazz) {
            this.annotationClazz = annotationClazz;
        }

        /**
         * Reads eventName from the matching class annotation. The class must carry that
         * annotation, which addPool ensures by building configs only for annotations that are
         * present.
         */
        public String getEventName(Class<? extends Event> eventClazz) {
            if(this == APPS_FLYER) {
                AppsFlierEvent appsFlierEvent = eventClazz.getAnnotation(AppsFlierEvent.class);
                return appsFlierEvent.eventName();
            } else if (this == GSTAT) {
                TrackingEvent gstatEvent = eventClazz.getAnnotation(TrackingEvent.class);
                return gstatEvent.eventName();
            } else if (this == FIREBASE) {
                FirebaseEvent firebaseEvent = eventClazz.getAnnotation(FirebaseEvent.class);
                return firebaseEvent.eventName();
            } else if (this == OCEAN) {
                OceanEvent oceanEvent = eventClazz.getAnnotation(OceanEvent.class);
                return  oceanEvent.eventName();
            } else {
                throw new GdxRuntimeException("No event name found");
            }
        }

    }
}
