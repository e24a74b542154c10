/*
 * Shows a clan leaderboard with two views built up front, one for the server feed and one for the
 * world feed. The active view sits in a single filling container above a strip of scope tabs, and
 * a text label is overlaid in the top-right corner. A tab click or showDefaultFeed runs showFeed,
 * which records the current feed, moves the tab highlight, swaps the view and the label, shows the
 * loading screen, and asks the leaderboard manager for fresh data. The request's callback
 * refreshes the view, scrolls it to the top and hides the loading screen. onFeedUpdated lets
 * outside code push new data into either view.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardContent;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardPedestalBackground;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardPedestalBackgroundStyle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.LoadingScreen;

public class ClanLeaderboardContent extends Table {
    /**
     * Starts as the server feed, matching showDefaultFeed; updateTopRightLabel reads it to pick
     * its text, and onFeedUpdated checks it to decide whether the label needs refreshing.
     */
    private RealmLeaderboardFeed currentFeed = RealmLeaderboardFeed.CLAN_SERVER;

    /**
     * Both views live for the whole life of this table, so switching tabs only changes which one
     * contentWrapper holds and does not rebuild anything.
     */
    private final RealmLeaderboardContent serverContent = new RealmLeaderboardContent(
        () -> new ClanLeaderboardPedestalWidget(RealmLeaderboardFeed.CLAN_SERVER),
        new RealmLeaderboardPedestalBackground(RealmLeaderboardPedestalBackgroundStyle.getClanStyle()),
        () -> {
            // Both views obtain rows from the same pool of ClanLeaderboardRowWidget, so a reused
            // widget may still be set up for the other feed; the feed is therefore set on every
            // obtain.
            ClanLeaderboardRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanLeaderboardRowWidget.class);
            rowWidget.setFeed(RealmLeaderboardFeed.CLAN_SERVER);
            return rowWidget;
        },
        ClanLeaderboardOwnRowWidget::new,
        RealmLeaderboardFeed.CLAN_SERVER,
        false,
        0f
    );

    /**
     * Mirrors serverContent, except that every feed argument is CLAN_WORLD.
     */
    private final RealmLeaderboardContent worldContent = new RealmLeaderboardContent(
        () -> new ClanLeaderboardPedestalWidget(RealmLeaderboardFeed.CLAN_WORLD),
        new RealmLeaderboardPedestalBackground(RealmLeaderboardPedestalBackgroundStyle.getClanStyle()),
        () -> {
            ClanLeaderboardRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanLeaderboardRowWidget.class);
            rowWidget.setFeed(RealmLeaderboardFeed.CLAN_WORLD);
            return rowWidget;
        },
        ClanLeaderboardOwnRowWidget::new,
        RealmLeaderboardFeed.CLAN_WORLD,
        false,
        0f
    );

    private final Container<RealmLeaderboardContent> contentWrapper = new Container<>();
    private final ClanLeaderboardScopeTabsContainer tabsContainer;
    private final ILabel topRightLabel;

    public ClanLeaderboardContent () {
        // fill() stretches whichever view is set to the wrapper's full size, and the wrapper grows
        // to take all the space above the tabs.
        contentWrapper.fill();

        tabsContainer = new ClanLeaderboardScopeTabsContainer();
        // A tab click re-enters showFeed with animation, so a user switch also requests fresh data
        // behind the loading screen.
        tabsContainer.setFeedSelectionHandler(feed -> showFeed(feed, true));

        add(contentWrapper).grow();
        row();
        add(tabsContainer).height(TABS_HEIGHT).growX().padTop(TABS_PAD_TOP);

        topRightLabel = Labels.make(GameFont.STROKED_24, Color.WHITE);

        // The overlay is added as an actor rather than as a cell, so with setFillParent it covers
        // the whole table without changing the cell layout; expand().top().right() pins the label
        // to the upper-right corner.
        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.add(topRightLabel).expand().top().right();
        addActor(overlay);

    }

    /**
     * Not animated, so the server tab is selected without a transition.
     */
    public void showDefaultFeed () {
        showFeed(RealmLeaderboardFeed.CLAN_SERVER, false);
    }

    /**
     * Refreshes the matching view even when it is hidden, so switching to it later already shows
     * current data. The label is only updated for the visible feed, because it describes that
     * feed.
     */
    public void onFeedUpdated (RealmLeaderboardFeed feed) {
        getContent(feed).updateData();

        if (currentFeed == feed) {
            updateTopRightLabel();
        }
    }

    /**
     * currentFeed is set first because updateTopRightLabel reads it. The label first shows
     * whatever the manager already holds and is written again once the request completes. The
     * loading screen stays up until the callback hides it.
     */
    private void showFeed (RealmLeaderboardFeed feed, boolean animated) {
        currentFeed = feed;
        tabsContainer.selectFeed(feed, animated);
        contentWrapper.setActor(getContent(feed));
        updateTopRightLabel();
        CustomScreenManager.show(LoadingScreen.class);

        RealmLeaderboardManager manager = API.get(RealmLeaderboardManager.class);
        manager.requestLeaderboardUpdate(feed, false, () -> {
            // The view is looked up again from the feed captured by the lambda, so the callback
            // refreshes the view that made the request.
            RealmLeaderboardContent content = getContent(feed);
            content.updateData();
            content.scrollToTop();
            updateTopRightLabel();
            CustomScreenManager.get(LoadingScreen.class).hide();
        });
    }

    /**
     * Any feed other than CLAN_WORLD, null included, maps to the server view.
     */
    private RealmLeaderboardContent getContent (RealmLeaderboardFeed feed) {
        return feed == RealmLeaderboardFeed.CLAN_WORLD ? worldContent : serverContent;
    }

    /**
     * The world feed shows the localized world text. Every other feed shows the namespace id from
     * the manager's CLAN_SERVER view model.
     */
    private void updateTopRightLabel () {
        if (currentFeed == RealmLeaderboardFeed.CLAN_WORLD) {
            topRightLabel.setText(I18NKeys.WORLD.getKey());
        } else {
            RealmLeaderboardManager manager = API.get(RealmLeaderboardManager.class);
            topRightLabel.setText(manager.getViewModel(RealmLeaderboardFeed.CLAN_SERVER).getNamespaceId());
        }
    }

    private static final float TABS_HEIGHT = 184f;
    private static final float TABS_PAD_TOP = 0f;

}
