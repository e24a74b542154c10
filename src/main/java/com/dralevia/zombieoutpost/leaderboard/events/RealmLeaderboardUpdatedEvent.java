/*
 * Announces that a realm leaderboard feed has new data, so listeners can read the fresh state for
 * that feed from getFeed or its type.
 */
package com.dralevia.zombieoutpost.leaderboard.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardType;

public class RealmLeaderboardUpdatedEvent extends Event{

    private RealmLeaderboardFeed feed;

    public RealmLeaderboardFeed getFeed() {
        return feed;
    }

    public RealmLeaderboardType getType() {
        return feed.getType();
    }

    public static void fire(RealmLeaderboardFeed feed) {
        // The instance comes from the event module rather than a constructor, so the feed must be
        // set on it before it is fired.
        RealmLeaderboardUpdatedEvent event = API.get(EventModule.class).obtainFreeEvent(RealmLeaderboardUpdatedEvent.class);
        event.feed = feed;
        API.get(EventModule.class).fireEvent(event);
    }
}
