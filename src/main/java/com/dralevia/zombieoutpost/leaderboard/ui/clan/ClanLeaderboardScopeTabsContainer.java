/*
 * A two-tab strip for choosing between the server and world clan feeds. The constructor builds one
 * tab per feed and records it in a feed-to-tab map. A click passes that tab's feed to whatever
 * handler the owner has set. selectFeed looks the tab up in the map and asks the base container to
 * select it.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.clan;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTextTabWidget;
import com.dralevia.zombieoutpost.ui.widgets.JuicyTextTabsContainer;

public class ClanLeaderboardScopeTabsContainer extends JuicyTextTabsContainer<ClanLeaderboardScopeTabsContainer.ScopeTabWidget> {

    private static final Style LEADERBOARD_STYLE = new Style(
        "ui-tab-leaderboard-panel-bg",
        "ui-tab-leaderboard-disabled"
    );

    /**
     * Filled once in the constructor, with one entry for each feed, so that selectFeed can find a
     * tab from a feed.
     */
    private final ObjectMap<RealmLeaderboardFeed, ScopeTabWidget> tabsMap = new ObjectMap<>();
    /**
     * Null until the owner sets it; clicks that happen before then are ignored.
     */
    private FeedSelectionHandler feedSelectionHandler;

    public ClanLeaderboardScopeTabsContainer () {
        super(LEADERBOARD_STYLE);
        addScopeTab(RealmLeaderboardFeed.CLAN_SERVER, I18NKeys.SERVER.getKey());
        addScopeTab(RealmLeaderboardFeed.CLAN_WORLD, I18NKeys.WORLD.getKey());
    }

    public void setFeedSelectionHandler (FeedSelectionHandler feedSelectionHandler) {
        this.feedSelectionHandler = feedSelectionHandler;
    }

    private void addScopeTab (RealmLeaderboardFeed feed, String title) {
        ScopeTabData tabData = new ScopeTabData(title);
        tabData.setFeed(feed);
        ScopeTabWidget tabWidget = new ScopeTabWidget(tabData);
        // The lambda captures the feed argument directly rather than reading it back from tabData.
        tabWidget.setOnClick(() -> {
            if (feedSelectionHandler == null) {
                return;
            }
            feedSelectionHandler.onFeedSelected(feed);
        });

        tabsMap.put(feed, tabWidget);
        addTab(tabWidget);
    }

    public void selectFeed (RealmLeaderboardFeed feed, boolean animate) {
        ScopeTabWidget tabWidget = tabsMap.get(feed);
        // A feed with no tab, null included, is ignored.
        if (tabWidget == null) {
            return;
        }

        super.selectTab(tabWidget, animate);
    }

    @Override
    protected float getWallOffset () {
        return 250f;
    }

    /**
     * Tab data that also stores the feed it belongs to; addScopeTab sets it right after
     * construction.
     */
    public static class ScopeTabData extends JuicyTextTabsContainer.JuicyTextTabData {

        private RealmLeaderboardFeed feed;

        public RealmLeaderboardFeed getFeed () {
            return feed;
        }

        public void setFeed (RealmLeaderboardFeed feed) {
            this.feed = feed;
        }

        public ScopeTabData(String title) {
            super(title);

        }
    }

    public static class ScopeTabWidget extends JuicyTextTabWidget<ScopeTabData> {
        public ScopeTabWidget(ScopeTabData tabData) {
            super(tabData);
        }
    }

    /**
     * Callback that receives the feed of a clicked tab.
     */
    public interface FeedSelectionHandler {
        void onFeedSelected (RealmLeaderboardFeed feed);
    }
}
