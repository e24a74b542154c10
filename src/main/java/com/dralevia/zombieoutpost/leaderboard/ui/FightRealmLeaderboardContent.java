/*
 * Shows a fight leaderboard in one of two scopes, server or world, and switches between two
 * prebuilt views inside a filling container placed above a row of scope tabs. Both a tab click and
 * showDefaultFeed go through showFeed. It records the current feed, marks the tab, shows the
 * loading screen and asks the leaderboard manager for fresh data. Its callback refreshes the view,
 * scrolls it to the top and hides the loading screen. onFeedUpdated refreshes the view for a
 * pushed feed. The top-right label follows currentFeed and shows either a world caption or the
 * server namespace id.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.leaderboard.ui.fight.FightLeaderboardOwnRowWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.fight.FightLeaderboardPedestalWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.fight.FightLeaderboardRowWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.LoadingScreen;

public class FightRealmLeaderboardContent extends Table {
    private static final float TABS_HEIGHT = 184f;
    private static final float TABS_PAD_TOP = 30f;
    /**
     * Starts at FIGHT_SERVER so that updateTopRightLabel and onFeedUpdated have a feed to compare
     * against before showFeed is ever called.
     */
    private RealmLeaderboardFeed currentFeed = RealmLeaderboardFeed.FIGHT_SERVER;
    private final RealmLeaderboardContent serverContent;
    private final RealmLeaderboardContent worldContent;
    private final Container<RealmLeaderboardContent> contentWrapper;
    private final FightLeaderboardScopeTabsContainer tabsContainer;
    private final ILabel topRightLabel;

    public FightRealmLeaderboardContent() {
        // The two views are built the same way except for the feed given to the pedestal factory
        // and to the content itself; rows for both are taken from the shared widget pool.
        this.serverContent = new RealmLeaderboardContent(
                () -> new FightLeaderboardPedestalWidget(RealmLeaderboardFeed.FIGHT_SERVER),
                new RealmLeaderboardPedestalBackground(RealmLeaderboardPedestalBackgroundStyle.getFightStyle()),
                () -> Pooling.WIDGET_POOL.obtain(FightLeaderboardRowWidget.class),
                FightLeaderboardOwnRowWidget::new,
                RealmLeaderboardFeed.FIGHT_SERVER,
                false,
                0f
        );
        this.worldContent = new RealmLeaderboardContent(
                () -> new FightLeaderboardPedestalWidget(RealmLeaderboardFeed.FIGHT_WORLD),
                new RealmLeaderboardPedestalBackground(RealmLeaderboardPedestalBackgroundStyle.getFightStyle()),
                () -> Pooling.WIDGET_POOL.obtain(FightLeaderboardRowWidget.class),
                FightLeaderboardOwnRowWidget::new,
                RealmLeaderboardFeed.FIGHT_WORLD,
                false,
                0f
        );
        this.contentWrapper = new Container<>();
        contentWrapper.fill();
        this.tabsContainer = new FightLeaderboardScopeTabsContainer();
        // A tab click passes true for scrollToTopAfterLoad, while showDefaultFeed passes false;
        // the flag only reaches the tabs, because the load callback scrolls to the top in both
        // cases.
        tabsContainer.setFeedSelectionHandler(feed -> showFeed(feed, true));

        add(contentWrapper).grow().row();
        add(tabsContainer)
                .height(TABS_HEIGHT)
                .growX()
                .padTop(TABS_PAD_TOP);
        topRightLabel = Labels.make(GameFont.STROKED_24, Color.WHITE);
        Table topRightContainer = new Table();
        // The label container is added as a free actor that fills this table rather than as a
        // cell, so the label sits over the top-right corner without taking space from the view or
        // the tabs.
        topRightContainer.setFillParent(true);
        topRightContainer.add(topRightLabel).expand().top().right();
        addActor(topRightContainer);
    }

    public void showDefaultFeed() {
        showFeed(RealmLeaderboardFeed.FIGHT_SERVER, false);
    }

    public void onFeedUpdated(RealmLeaderboardFeed feed) {
        RealmLeaderboardContent content = getContent(feed);
        content.updateData();
        // A hidden feed's view still gets its data refreshed, but the label changes only when the
        // update is for the feed on screen.
        if (currentFeed == feed) {
            updateTopRightLabel();
        }
    }

    private void showFeed(RealmLeaderboardFeed feed, boolean scrollToTopAfterLoad) {
        // currentFeed must be set before updateTopRightLabel below, or the label would describe
        // the previous feed.
        this.currentFeed = feed;
        tabsContainer.selectFeed(feed, scrollToTopAfterLoad);
        contentWrapper.setActor(getContent(feed));
        updateTopRightLabel();
        CustomScreenManager.show(LoadingScreen.class);
        API.get(RealmLeaderboardManager.class).requestLeaderboardUpdate(feed, false, () -> {
            // The view is looked up again from the captured feed, so a late response refreshes the
            // view it was requested for, while the label follows whatever currentFeed is by then.
            RealmLeaderboardContent content = getContent(feed);
            content.updateData();
            content.scrollToTop();
            updateTopRightLabel();
            CustomScreenManager.get(LoadingScreen.class).hide();
        });
    }

    private RealmLeaderboardContent getContent(RealmLeaderboardFeed feed) {
        // Every feed other than FIGHT_WORLD, including non-fight feeds, maps to the server view.
        return feed == RealmLeaderboardFeed.FIGHT_WORLD ? worldContent : serverContent;
    }

    private void updateTopRightLabel() {
        if (currentFeed == RealmLeaderboardFeed.FIGHT_WORLD) {
            topRightLabel.setText(I18NKeys.WORLD.getKey());
        } else {
            RealmLeaderboardManager leaderboardManager = API.get(RealmLeaderboardManager.class);
            // The namespace id is read from the current FIGHT_SERVER view model on each call, so
            // the label picks up a new value once data has loaded.
            var viewModel = leaderboardManager.getViewModel(RealmLeaderboardFeed.FIGHT_SERVER);
            topRightLabel.setText(viewModel.getNamespaceId());
        }
    }
}
