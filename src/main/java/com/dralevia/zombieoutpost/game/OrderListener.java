/*
 * Keeps a map of the workers that are busy on an order, keyed by name. At global level 0, when one
 * of two named workers starts an order while the other is also busy, a love emoji is shown over
 * the player and, 0.4 seconds later, over the other worker.
 */
package com.dralevia.zombieoutpost.game;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.WorkerFinishedOrderEvent;
import com.dralevia.zombieoutpost.events.WorkerStartedMakingOrderEvent;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.ui.entities.EmojiEntity;
import com.dralevia.zombieoutpost.ui.utils.Emojis;

public class OrderListener implements EventListener {

    /**
     * Each name maps to one worker. A second start under the same name replaces the entry, and a
     * finished order removes the name.
     */
    private ObjectMap<String, Worker> nameWorkerMap = new ObjectMap<>();

    public OrderListener() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onOrderMakeStarted(WorkerStartedMakingOrderEvent workerStartedMakingOrderEvent) {
        Worker worker = workerStartedMakingOrderEvent.getWorker();
        nameWorkerMap.put(worker.getName(), worker);

        PlayerData playerData = API.get(SaveData.class).get();
        // The emoji check runs only at global level 0 and only when one of the two named workers
        // starts an order.
        if (playerData.globalLevel == 0) {
            if (worker.getName().equals("player") || worker.getName().equals("kate")) {
                checkMasonKateEmoji();
            }
        }
    }

    @EventHandler
    public void onOrderFinished(WorkerFinishedOrderEvent workerFinishedOrderEvent) {
        Worker worker = workerFinishedOrderEvent.getWorker();
        nameWorkerMap.remove(worker.getName());
    }

    /**
     * Needs both names in the map. The second worker is captured when the task is scheduled, so
     * its emoji still appears 0.4 seconds later even if that worker finishes its order in the
     * meantime.
     */
    private void checkMasonKateEmoji() {
        if (nameWorkerMap.containsKey("kate") && nameWorkerMap.containsKey("player")) {
            // if we have both we can show an emoji
            Worker kate = nameWorkerMap.get("kate");
            Worker player = nameWorkerMap.get("player");
            EmojiEntity.show(player.getGameObject(), Emojis.Emoji.LOVE);

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    EmojiEntity.show(kate.getGameObject(), Emojis.Emoji.LOVE);
                }
            }, 0.4f);
        }
    }

}
