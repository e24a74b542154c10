package com.dralevia.zombieoutpost.communication.system.events;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.zombieoutpost.communication.system.SystemMessageDataModel;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/* This system lets one listener register multiple event handler methods,
so that when a system message arrives, it knows which listeners to send it to.

Events are keyed by the simple class name of the handler's parameter type,
which has to match the event name of the incoming system message.
*/
public class SockCommSystem {

    // maps the simple event class name to the fully qualified class name
    private ObjectMap<String, String> simpleNameToFullName = new ObjectMap<>();

    // listeners per event name
    private ObjectMap<String, Array<ISockCommListener>> observers = new ObjectMap<>();

    // registered event handlers per listener
    private ObjectMap<ISockCommListener, ObjectMap<String, EventRunner>> eventRunners = new ObjectMap<>();

    /**
     * Registers a listener. Scans its class for methods with {@link SockEventHandler} annotations
     * and adds them as handlers
     * <p>
     * Example of a valid event handling method
     * <pre><code>
     * 	{@literal @}SockEventHandler
     *	public void someMethod(SomeSockEvent event){
     *		// do some stuff
     *	}
     *	</code></pre>
     *
     * @param object Any listener that has methods with event handling annotations, taking one {@link ISockCommEvent}
     */
    public void register(ISockCommListener object) {
        Class<?> clazz = object.getClass();
        // getMethods returns only public methods, inherited ones included, so a non-public handler
        // is never found.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            SockEventHandler eventHandlerAnnotation = method.getAnnotation(SockEventHandler.class);
            if (eventHandlerAnnotation != null) {
                registerHandler(method, object);
            }
        }
    }

    private void registerHandler(Method method, ISockCommListener eventListener) {
        // A handler must take exactly one parameter whose type implements ISockCommEvent. Anything
        // else throws at registration.
        if (method.getParameterTypes().length != 1 ||
                !ISockCommEvent.class.isAssignableFrom(method.getParameterTypes()[0])) {
            throw new GdxRuntimeException("Tried to register an invalid EventHandler: " + method.getName() + " " + eventListener.getClass());
        }

        Class<? extends ISockCommEvent> eventClass = method.getParameterTypes()[0].asSubclass(ISockCommEvent.class);

        // An anonymous class is not public, so reflective calls to its methods would fail with
        // IllegalAccessException unless access is forced.
        if (eventListener.getClass().isAnonymousClass()) {
            AccessibleObject.setAccessible(new Method[]{method}, true);
        }

        // Always invokes the method on the listener captured at registration. The listener
        // argument is not used. An exception thrown by the handler arrives as
        // InvocationTargetException and is rethrown as GdxRuntimeException.
        EventRunner eventRunner = new EventRunner() {
            @Override
            public void runEvent(ISockCommListener listener, ISockCommEvent sockEvent) {
                try {
                    method.invoke(eventListener, sockEvent);
                } catch (IllegalAccessException e) {
                    throw new GdxRuntimeException("Couldn't access method: " + method.getName() + " " + eventListener.getClass());
                } catch (InvocationTargetException e) {
                    throw new GdxRuntimeException("Couldn't invoke method: " + method.getName() + " " + eventListener.getClass());
                }
            }
        };

        // The key is the simple name only. Two event classes with the same simple name share one
        // key, and the later registration's full name replaces the earlier.
        String eventName = eventClass.getSimpleName();
        String eventFullName = eventClass.getName();
        simpleNameToFullName.put(eventName, eventFullName);


        if (!observers.containsKey(eventName)) {
            observers.put(eventName, new Array<>());
        }

        // Registering a listener twice adds it twice here, so it then receives each event twice.
        observers.get(eventName).add(eventListener);


        if (!eventRunners.containsKey(eventListener)) {
            eventRunners.put(eventListener, new ObjectMap<>());
        }
        // There is one runner per listener and event name. A second handler for the same event
        // type in one listener replaces the first.
        eventRunners.get(eventListener).put(eventName, eventRunner);



    }

    /**
     * Messages whose event name has no registered listener are ignored.
     */
    public void consumeMessage(SystemMessageDataModel messageDataModel) {

        String eventName = messageDataModel.getEventName();
        if (eventName == null) return;
        JsonValue data = messageDataModel.getJson();

        Array<ISockCommListener> listeners = observers.get(eventName);

        if(listeners == null) return;

        for (ISockCommListener listener : listeners) {

            String fullClassName = simpleNameToFullName.containsKey(eventName) ? simpleNameToFullName.get(eventName) : null;
            if (fullClassName != null) {

                try {
                    // a pooled event instance is loaded from the message data for each listener
                    Class<?> sockEventClass = ClassReflection.forName(fullClassName);
                    // Each listener gets its own freshly loaded pooled instance. It is freed once
                    // the handler returns, so handlers must not keep a reference to it.
                    ISockCommEvent sockEvent = (ISockCommEvent) Pools.obtain(sockEventClass);
                    sockEvent.load(data);

                    ObjectMap<String, EventRunner> eventRunnerMap = eventRunners.get(listener);
                    if (eventRunnerMap != null) {
                        EventRunner runner = eventRunnerMap.get(eventName);
                        // A listener is only added to observers together with a runner for that
                        // name, so runner is present here.
                        runner.runEvent(listener, sockEvent);
                    }

                    Pools.free(sockEvent);

                } catch (ReflectionException e) {
                    throw new RuntimeException(e);
                }

            }
        }

    }

    public abstract static class EventRunner {
        public abstract void runEvent(ISockCommListener listener, ISockCommEvent event);
    }

}
