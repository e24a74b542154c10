/*
 * Queues activity models and publishes them to the activity service only after the game has been
 * saved locally. The constructor registers the instance with the EventModule, which is how
 * onDataSaved gets called; report only adds to the queue. On each GameLocallySavedEvent, every
 * queued model is posted on its own to the publish endpoint. The queue is cleared right after the
 * requests are issued, so a report that fails is logged and never sent again.
 */
package com.dralevia.zombieoutpost.communication.activity;

import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.engine.GameLocallySavedEvent;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.StatusDataModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalActivityClient extends ABasicAPIClient implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(GlobalActivityClient.class);

    /**
     * Keeps models in the order they were reported, and adding a model that is already present (by
     * equals) leaves the set unchanged.
     */
    private final OrderedSet<GameActivityModel> reportQueue;

    public GlobalActivityClient() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
        reportQueue = new OrderedSet<>();
    }

    public <T extends GameActivityModel> void report(T gameActivityModel) {
        // Nothing goes over the network here; the model waits until the next local save.
        reportQueue.add(gameActivityModel);
    }

    // Queued activities are sent once the game has been saved locally
    @EventHandler
    public void onDataSaved(GameLocallySavedEvent event) {
        for (GameActivityModel activityModel : reportQueue) {
            log.info("Trying to report activity: {}", activityModel.getClass().getSimpleName());
            // The callback only logs the result, using the model's simple class name, because no
            // state depends on whether the request succeeded.
            basicAPIRequest("/api/activity/publish", "POST", activityModel, StatusDataModel.class, (retData, failed) -> {
                if (!failed) {
                    log.info("Reported activity: {}", activityModel.getClass().getSimpleName());
                } else {
                    log.error("Failed reporting activity {}", activityModel.getClass().getSimpleName());
                }
            });
        }

        // The queue is emptied after all requests have been issued, without waiting for their
        // results.
        reportQueue.clear();
    }

    @Override
    protected String getAPIBaseURL() {
        // All relative request paths, such as "/api/activity/publish", resolve against this base
        // URL.
        return EngineGlobal.getActivityServiceUrl();
    }
}
