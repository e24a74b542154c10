/*
 * Connects models to presenters: each presenter watches at most one model, while a model may have
 * many presenters. report pushes a model to its presenters only when its hashCode differs from the
 * one recorded at the previous report. killModel removes a model from every map before resetting
 * it and freeing it to the libGDX pool. The maps use identity, so distinct models that are equal
 * still get separate entries.
 */
package com.dralevia.engine.mvp;

import com.badlogic.gdx.utils.IdentityMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MVPBus {

    private static final Logger log = LoggerFactory.getLogger(MVPBus.class);

    private IdentityMap<MVPModel, ObjectSet<MVPPresenter>> modelPresenterMap = new IdentityMap<>();
    private IdentityMap<MVPPresenter, MVPModel> presenterModelMap = new IdentityMap<>();
    /**
     * Holds the last hashCode that report saw for each model and serves as a cheap change
     * fingerprint.
     */
    private IdentityMap<MVPModel, Integer> hashTable = new IdentityMap<>();

    public void subscribe(MVPPresenter presenter, MVPModel model) {
        if(!modelPresenterMap.containsKey(model)) {
            modelPresenterMap.put(model, new ObjectSet<>());
        }

        // Subscribing again to the same model does nothing; subscribing to a different model first
        // detaches the presenter from its old one.
        if(presenterModelMap.get(presenter) == model) return;

        if(presenterModelMap.containsKey(presenter)) {
            unsubscribe(presenter);
        }

        modelPresenterMap.get(model).add(presenter);
        presenterModelMap.put(presenter, model);
    }

    public void unsubscribe(MVPPresenter presenter) {
        if(presenterModelMap.containsKey(presenter)) {
            MVPModel model = presenterModelMap.get(presenter);
            if(modelPresenterMap.containsKey(model)) {
                ObjectSet<MVPPresenter> presenters = modelPresenterMap.get(model);
                if(presenters.contains(presenter)) {
                    presenters.remove(presenter);
                }
            }
            presenterModelMap.remove(presenter);
        }
    }

    public void report(MVPModel model) {
        if(modelPresenterMap.containsKey(model)) {
            // Example: on the first report there is no entry, so presenters run and the hash is
            // stored; a second report with the same hashCode is skipped. Models without a
            // subscription entry are ignored and get no recorded hash.
            if(!hashTable.containsKey(model) || (hashTable.containsKey(model) && hashTable.get(model) != model.hashCode())) {
                for(MVPPresenter presenter : modelPresenterMap.get(model)) {
                    if(presenter != null) {
                        presenter.apply(model);
                    } else {
                        log.error("Presenter is null");
                    }

                }
            }
            hashTable.put(model, model.hashCode());
        }
    }

    public static <T extends MVPModel> T obtainModel(Class<? extends MVPModel> modelClass) {
        return (T) Pools.obtain(modelClass);
    }

    public static <M extends MVPModel> void killModel(M model) {
        // The bus forgets the model first, so no presenter is applied to it after it has been
        // reset and freed to the pool.
        API.get(MVPBus.class).forgetModel(model);
        model.killChildren();
        model.reset();
        Pools.free(model);
    }

    private <M extends MVPModel> void forgetModel(M model) {
        hashTable.remove(model);
        if(modelPresenterMap.containsKey(model)) {
            for(MVPPresenter presenter : modelPresenterMap.get(model)) {
                presenterModelMap.remove(presenter);
            }
        }
        modelPresenterMap.remove(model);
    }
}
