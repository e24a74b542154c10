/*
 * Holds one process-wide registry that maps a class to a single module instance, created lazily by
 * Instance() and read through the static get. Modules enter through the register overloads, which
 * keep the first instance stored for a class and subscribe LauncherInjectable instances to the
 * EventModule, so an EventModule must already be registered before any of those. initMinimal
 * registers a fixed set in that order. When no exact key matches, get falls back to a registered
 * key assignable to the requested type and caches that match. dispose tears modules down, keeping
 * Reloadable ones when reloading and otherwise resetting the singleton.
 */
package com.dralevia.engine.api;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.OceanManager;
import com.dralevia.engine.YooMoney;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.buttonid.ButtonIDSystem;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.logic.effects.Effects;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.LauncherInjectable;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.resources.remote.DefaultRemoteResources;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.threadutils.ThreadUtils;
import com.dralevia.engine.utils.NetworkConnectivity;

import java.util.Comparator;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class API implements Disposable {

	private static final Logger log = LoggerFactory.getLogger(API.class);

	/**
	 * Lazily created singleton; dispose(false) sets it back to null, so the next Instance() call
	 * builds a fresh, empty registry.
	 */
	private static API api;
	/**
	 * Keyed by the class given at registration, which for register(Object) is the runtime class,
	 * so a lookup by an interface or superclass only succeeds through the assignable fallback in
	 * get.
	 */
	private ObjectMap<Class<?>, Object> customMap = new ObjectMap<>();

	API() {}

	public static API Instance() {
		if (api == null) {
			api = new API();
		}
		return api;
	}

	/**
	 * Returns the module stored exactly under clazz, otherwise the module under the first key in
	 * the map's iteration order (not registration order) that is clazz or a subtype, caching that
	 * key; returns null when nothing matches. For example, with only AudioController registered,
	 * get(IWwiseController.class) scans, matches AudioController, and later calls go straight
	 * through the cache.
	 */
	public static <T> T get(Class<? super T> clazz) {
		// The thread check runs only in debug mode; other lookups skip it.
		if (EngineGlobal.isDebugMode()) {
			ThreadUtils.gdxThreadSafetyCheck();
		}

		Object o = Instance().customMap.get(clazz);

		ObjectMap<Class<?>, Object> map = Instance().customMap;

		if (o == null) {
			Class aClass = Instance().assignableClassCache.get(clazz);
			if(aClass != null) {
				return (T) map.get(aClass);
			}
			// Keys are snapshotted into the shared scratch list, which is cleared on each miss,
			// before they are tested.
			Array<Class> tempArray = Instance().tempArray;
			tempArray.clear();
			for (ObjectMap.Entry<Class<?>, Object> entry : map) {
				tempArray.add(entry.key);
			}

			for (Class key : tempArray) {
				if (clazz.isAssignableFrom(key)) {
					// Only successful matches are cached; a type with no match is rescanned on
					// every call.
					Instance().assignableClassCache.put(clazz, key);
					return (T) map.get(key);
				}
			}
			return null;
		} else {
			return (T) map.get(clazz);
		}
	}
	/**
	 * Maps a requested type to the registered key that satisfied it; emptied by dispose and pruned
	 * by remove.
	 */
	private final ObjectMap<Class<?>, Class<?>> assignableClassCache = new ObjectMap<>();

	/**
	 * Registers the minimal set of modules so the API
	 * can be used outside a full-engine initialisation process.
	 */
	public void initMinimal() {
		// EventModule is registered second so later LauncherInjectable registrations can find it;
		// entries given as a Class are built by reflection.
		register(new Runnables());
		register(new EventModule());
		register(new OceanManager());
		register(new GameStartFunnel(System.currentTimeMillis()));
		register(PlatformUtils.class);
		register(new UserPreferences());
		register(new NetworkConnectivity());
		register(Resources.class);
		register(new EntitySystem());
		register(new Effects());
		register(AudioController.class);
		register(new BoosterManager());
		register(new TimerManager());
		register(new Localization());
		register(new DefaultRemoteResources());
		register(new YooMoney());
		register(new TutorialFeatureManager());
		register(new ButtonIDSystem());
	}

	/**
	 * Stores object under clazz unless that key is taken, in which case the map is unchanged and
	 * the passed object, not the stored one, is returned.
	 */
	public <T> T register (Class clazz, T object) {
		if (!customMap.containsKey(clazz)) {
			if (object instanceof LauncherInjectable) {
				get(EventModule.class).registerEventListener((LauncherInjectable) object);
			}
			customMap.put(clazz, object);
		}
		return object;
	}

	/**
	 * Builds the module through its no-arg constructor. If clazz is already registered, the
	 * existing instance is returned and re-hooked: an EventListener is registered with EventModule
	 * again and a ReloadableEventListener gets notifyReload. This is the path a Reloadable module
	 * kept by dispose(true) goes through when registered again.
	 */
	public <T> T register (Class<T> clazz) {
		if (!customMap.containsKey(clazz)) {
			try {
				T instance = ClassReflection.newInstance(clazz);
				if (instance instanceof LauncherInjectable) {
					get(EventModule.class).registerEventListener((LauncherInjectable) instance);
				}
				customMap.put(clazz, instance);
				return instance;
			} catch (ReflectionException e) {
				// Any reflection failure surfaces as an unchecked RuntimeException.
				throw new RuntimeException();
			}
		} else {
			Object obj = customMap.get(clazz);
			log.error("Ignoring registration of " + clazz.getSimpleName() + " as it already exists in the API. Returning existing instance.");
			if (obj instanceof EventListener) {
				get(EventModule.class).registerEventListener((EventListener) obj);
			}
			if (obj instanceof ReloadableEventListener) {
				((ReloadableEventListener) obj).notifyReload();
			}

			return (T) customMap.get(clazz);
		}
	}

	/**
	 * Registers under the object's runtime class; Reloadable objects are refused here and must go
	 * through register(Class).
	 */
	public <T>T register(T object) {
		if (object instanceof Reloadable) {
			throw new RuntimeException("Use register(Class clazz) method for Reloadable objects");
		}
		return register(object.getClass(), object);
	}

	@Override
	public void dispose() {
		dispose(false);
	}

	/**
	 * With forReload true, Reloadable modules that are also Disposable get notifyDispose instead
	 * of dispose and stay registered, while every other module is disposed if Disposable and then
	 * removed. With false, every Disposable module is disposed, the registry emptied and the
	 * singleton dropped. An exception from one module is printed and does not stop the rest.
	 */
	public void dispose(boolean forReload) {
		OrderedMap<Class<?>, Object> ordered = new OrderedMap<>();
		ordered.putAll(customMap);

		// sort reloadables to later order
		ordered.orderedKeys().sort(new Comparator<Class<?>>() {
			@Override
			public int compare(Class<?> o1, Class<?> o2) {
				// Non-reloadable keys sort before Reloadable ones and pairs of the same kind
				// compare equal, so Reloadable modules are handled last.
				boolean o1Reload = Reloadable.class.isAssignableFrom(o1);
				boolean o2Reload = Reloadable.class.isAssignableFrom(o2);
				if (o1Reload == o2Reload) {
					return 0;
				}
				return o1Reload ? 1 : o2Reload ? -1 : 0;
			}
		});
		for (ObjectMap.Entry<Class<?>, Object> entry : ordered) {
			Object entryInstance = entry.value;

			boolean reloadable = entryInstance instanceof Reloadable;
			if (reloadable) {
				System.out.println();
			}

			if (entryInstance instanceof Disposable) {
				if (forReload) {
					if (reloadable) {
						try {
							((Reloadable) entryInstance).notifyDispose();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							((Disposable) entryInstance).dispose();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						((Disposable) entryInstance).dispose();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// after all disposed delete all except reloadables
		for (ObjectMap.Entry<Class<?>, Object> entry : ordered) {
			Object entryInstance = entry.value;
			if (forReload) {
				if (!(entryInstance instanceof Reloadable)) {
					customMap.remove(entry.key);
				}
			}
		}

		// Surviving entries are copied into a new map that replaces customMap, and the assignable
		// cache is emptied so no lookup resolves to a removed key.
		ObjectMap<Class<?>, Object> old = customMap;
		ObjectMap<Class<?>, Object> newMap = new ObjectMap<>();
		newMap.putAll(old);
		customMap = newMap;
		assignableClassCache.clear();
		// A full dispose also empties the registry and drops the singleton, so Instance()
		// afterwards returns a new API.
		if (!forReload) {
			customMap.clear();
			api = null;
		}

	}

	/**
	 * Disposes the module and then drops the cache entry for clazz plus every entry that resolves to
	 * it.
	 */
	public void remove (Class<?> clazz) {
		Object obj = customMap.get(clazz);
		if (obj instanceof Disposable) {
			((Disposable) obj).dispose();
		}
		customMap.remove(clazz);
		assignableClassCache.remove(clazz);
		// findKey with identity comparison returns a cache key whose cached target is clazz; the
		// loop repeats until no such key is left.
		Class subclass = assignableClassCache.findKey(clazz, true);
		while (subclass != null) {
			assignableClassCache.remove(subclass);
			subclass = assignableClassCache.findKey(clazz, true);
		}
	}

	/**
	 * Scratch list reused by get for the key snapshot.
	 */
	private Array<Class> tempArray = new Array<>();

}
