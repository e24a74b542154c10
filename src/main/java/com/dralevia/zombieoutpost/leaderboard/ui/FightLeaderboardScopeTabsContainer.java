/*
 * Tab strip with two leaderboard scopes, server and world, each tied to a feed. Clicking a tab
 * passes its feed to the handler set with setFeedSelectionHandler, and clicks made before a
 * handler exists are ignored. tabsMap maps each feed to its tab so selectFeed can pick a tab in
 * code. Feeds that have no tab are ignored.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTextTabWidget;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTextTabsContainer;

public class FightLeaderboardScopeTabsContainer extends JuicyTextTabsContainer<FightLeaderboardScopeTabsContainer.ScopeTabWidget> {

    private static final Style LEADERBOARD_STYLE = new Style(
            "ui-tab-leaderboard-panel-bg",
            "ui-tab-leaderboard-disabled"
    );

    private FeedSelectionHandler feedSelectionHandler;

    private final ObjectMap<RealmLeaderboardFeed, ScopeTabWidget> tabsMap = new ObjectMap<>();

    public FightLeaderboardScopeTabsContainer() {
        super(LEADERBOARD_STYLE);

        addScopeTab(RealmLeaderboardFeed.FIGHT_SERVER, I18NKeys.SERVER.getKey());
        addScopeTab(RealmLeaderboardFeed.FIGHT_WORLD, I18NKeys.WORLD.getKey());
    }

    private void addScopeTab(RealmLeaderboardFeed feed, String title) {
        final ScopeTabData data = new ScopeTabData(title);
        data.setFeed(feed);

        final ScopeTabWidget widget = new ScopeTabWidget(data);
        // The handler is read when the tab is clicked, so it can be set after construction.
        widget.setOnClick(() -> {
            if (feedSelectionHandler == null) return;

            feedSelectionHandler.onFeedSelected(feed);
        });

        tabsMap.put(feed, widget);
        addTab(widget);
    }

    public void selectFeed(RealmLeaderboardFeed feed, boolean force) {
        final ScopeTabWidget widget = tabsMap.get(feed);
        // Feeds other than the two added here have no tab and leave the selection unchanged.
        if (widget == null) return;

        super.selectTab(widget, force);
    }

    public void setFeedSelectionHandler(FeedSelectionHandler feedSelectionHandler) {
        this.feedSelectionHandler = feedSelectionHandler;
    }

    @Override
    protected float getWallOffset() {
        return 250f;
    }

    /**
     * The feed is attached through setFeed after construction, not through the constructor.
     */
    public static class ScopeTabData extends JuicyTextTabData {

        private RealmLeaderboardFeed feed;

        public ScopeTabData(String textKey) {
            super(textKey);
        }

        public RealmLeaderboardFeed getFeed() {
            return feed;
        }

        public void setFeed(RealmLeaderboardFeed feed) {
            this.feed = feed;
        }
    }

    public static class ScopeTabWidget extends JuicyTextTabWidget<ScopeTabData> {
        public ScopeTabWidget(ScopeTabData data) {
            super(data);
        }
    }

    public interface FeedSelectionHandler {
        void onFeedSelected(RealmLeaderboardFeed feed);
    }
}
