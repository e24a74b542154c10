/*
 * Registry of features and tutorials with lookup by name and by class, listening for
 * CoreDataReadyEvent to bring them up. On that event features get initState, then onUiReady
 * replays their state hooks, and each tutorial then runs init. The static isFeatureActive lets any
 * code query a feature through the API registry.
 */
package com.dralevia.engine.logic.tutorial;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CoreDataReadyEvent;

public class TutorialFeatureManager implements EventListener {
    /**
     * The lists keep every registered item in registration order; the maps keep only the last item
     * per name or per class.
     */
    private final Array<AbstractFeature> features = new Array<>();
    private final ObjectMap<String, AbstractFeature> featuresMap = new ObjectMap<>();
    private final ObjectMap<Class<? extends AbstractFeature>, AbstractFeature> featuresClassMap = new ObjectMap<>();
    private final Array<AbstractTutorial> tutorials = new Array<>();
    private final ObjectMap<String, AbstractTutorial> tutorialsMap = new ObjectMap<>();
    private final ObjectMap<Class<? extends AbstractTutorial>, AbstractTutorial> tutorialClassMap = new ObjectMap<>();

    public TutorialFeatureManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public Array<AbstractFeature> getFeatures() {
        return features;
    }

    public Array<AbstractTutorial> getTutorials() {
        return tutorials;
    }

    /**
     * Runs initState for every feature; the LOWEST-priority handler below covers any feature whose
     * state is still null.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onCoreDataReadyStateInit(CoreDataReadyEvent event) {
        for (AbstractFeature feature : features) {
            feature.initState();
        }
    }

    /**
     * Every feature finishes initState and onUiReady before any tutorial init runs, so a
     * tutorial's evaluate sees features that are already initialised.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        for (AbstractFeature feature : features) {
            if (feature.getState() == null) {
                feature.initState();
            }

            feature.onUiReady();
        }

        for(AbstractTutorial tutorial: tutorials) {
            tutorial.init();
        }
    }

    /**
     * getName() and getClass() are read at registration, so the name must already be fixed by
     * then.
     */
    public void registerFeature(AbstractFeature feature) {
        features.add(feature);
        featuresMap.put(feature.getName(), feature);
        featuresClassMap.put(feature.getClass(), feature);
    }

    public void registerTutorial(AbstractTutorial abstractTutorial) {
        tutorials.add(abstractTutorial);
        tutorialsMap.put(abstractTutorial.getName(), abstractTutorial);
        tutorialClassMap.put(abstractTutorial.getClass(), abstractTutorial);
    }

    public AbstractFeature getFeature(String key) {
        if (key == null) {
            return null;
        }
        return featuresMap.get(key, null);
    }

    public <T extends AbstractFeature> T getFeature(Class<T> key) {
        if (key == null) {
            return null;
        }
        // The cast is unchecked but holds, because each value was stored under its own runtime
        // class.
        return (T) featuresClassMap.get(key, null);
    }

    /**
     * Returns false for null, empty or unknown names instead of throwing; only ACTIVE counts, so
     * an UNLOCKED feature gives false.
     */
    public static boolean isFeatureActive(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }

        AbstractFeature feature = API.get(TutorialFeatureManager.class).getFeature(name);
        if (feature == null) {
            return false;
        }

        return feature.getState() == FeatureState.ACTIVE;
    }

    public AbstractTutorial getTutorial(String key) {
        if (key == null) {
            return null;
        }
        return tutorialsMap.get(key, null);
    }

    public <T extends AbstractTutorial> T getTutorial(Class<T> key) {
        // Matches the exact class only: an instance registered under a subclass is not found by
        // asking for its superclass.
        AbstractTutorial tutorial = tutorialClassMap.get(key);
        if (tutorial == null) {
            return null;
        }
        return key.cast(tutorial);
    }

    public <T extends AbstractTutorial> boolean isTutorialCompleted(Class<T> key) {
        AbstractTutorial tutorial = tutorialClassMap.get(key);
        return tutorial.getStep() >= tutorial.getCompleteStep();
    }

    /**
     * True once any saved step other than 0 exists.
     */
    public <T extends AbstractTutorial> boolean isTutorialStarted(Class<T> key) {
        AbstractTutorial tutorial = tutorialClassMap.get(key);
        return tutorial.getStep() != 0;
    }

    public enum FeatureState {
        LOCKED, UNLOCKED, ACTIVE;

        /**
         * Trims and ignores case, so " Active " gives ACTIVE; null, blank or unmatched text gives
         * null.
         */
        public static FeatureState fromString(String name) {
            if (name == null) {
                return null;
            }

            name = name.trim();
            if (name.isEmpty()) {
                return null;
            }

            for (FeatureState v : values()) {
                if (v.name().equalsIgnoreCase(name)) {
                    return v;
                }
            }

            return null;
        }
    }


}
