/*
 * A page whose three bottom tab buttons switch one content slot between the trade, fight and clan
 * leaderboard contents. All three contents are built once in the constructor and reused. The page
 * registers itself with EventModule, and onLeaderboardUpdated sends each
 * RealmLeaderboardUpdatedEvent to the content that owns that feed. currentTab remembers the last
 * chosen tab, starting at POWER, and show reapplies it. showTab uses contentWrapper and the
 * buttons, which the construct methods create, so it must not run before those methods.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardType;
import com.dralevia.zombieoutpost.leaderboard.events.RealmLeaderboardUpdatedEvent;
import com.dralevia.zombieoutpost.leaderboard.ui.clan.ClanLeaderboardContent;
import com.dralevia.zombieoutpost.leaderboard.ui.trade.TradeRealmLeaderboardContent;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.RealmLeaderboardTabButton;

public class RealmLeaderboardPage extends APage implements EventListener {

    private Container<Table> contentWrapper;
    private RealmLeaderboardTabButton fightButton;
    private RealmLeaderboardTabButton tradeButton;
    private RealmLeaderboardTabButton clanButton;

    /**
     * POWER maps to the fight content, LEVEL to the trade content and CLAN to the clan content.
     */
    private RealmLeaderboardType currentTab;

    private final TradeRealmLeaderboardContent tradeContent;
    private final FightRealmLeaderboardContent fightContent;
    private final ClanLeaderboardContent clanContent;

    public RealmLeaderboardPage() {
        API.get(EventModule.class).registerEventListener(this);

        tradeContent = new TradeRealmLeaderboardContent();
        fightContent = new FightRealmLeaderboardContent();
        clanContent = new ClanLeaderboardContent();

        currentTab = RealmLeaderboardType.POWER;
    }

    @Override
    protected void constructContent(Table contentTable) {
        contentWrapper = new Container<>();
        contentWrapper.fill();
        contentTable.add(contentWrapper).grow();
    }

    @Override
    protected void constructBottomPanelContent(Table bottomPanelTable) {

        // The fight and clan buttons use the same yellow style and the trade button uses blue. All
        // three share the same second style.
        fightButton = new RealmLeaderboardTabButton(OffsetButton.Style.YELLOW_JUICY_50_20, OffsetButton.Style.WHITE_GRAY_JUICY_50_20, "ui-leaderboard-fight-icon");
        fightButton.setOnClick(() -> showTab(RealmLeaderboardType.POWER));
        tradeButton = new RealmLeaderboardTabButton(OffsetButton.Style.BLUE_JUICY_50_20, OffsetButton.Style.WHITE_GRAY_JUICY_50_20, "ui-leaderboard-trade-icon");
        tradeButton.setOnClick(() -> showTab(RealmLeaderboardType.LEVEL));
        clanButton = new RealmLeaderboardTabButton(OffsetButton.Style.YELLOW_JUICY_50_20, OffsetButton.Style.WHITE_GRAY_JUICY_50_20, "ui-leaderboard-clan-icon");
        clanButton.setOnClick(() -> showTab(RealmLeaderboardType.CLAN));

        // These defaults apply to all three buttons, so they get equal top padding, spacing and
        // bottom padding.
        bottomPanelTable.defaults().top().padTop(38).space(87).padBottom(100);
        bottomPanelTable.add(fightButton).width(223).height(239);
        bottomPanelTable.add(tradeButton).width(223).height(239);
        bottomPanelTable.add(clanButton).width(223).height(239);
    }

    private void showTab(RealmLeaderboardType type) {
        this.currentTab = type;
        // Each case puts its content in the slot, selects its own button, deselects the other two,
        // and then resets the content to its default feed. A type outside these three cases
        // changes currentTab but leaves the slot as it was.
        switch (type) {
            case LEVEL:
                contentWrapper.setActor(tradeContent);
                tradeButton.setSelected();
                fightButton.setNotSelected();
                clanButton.setNotSelected();
                tradeContent.showDefaultFeed();
                break;
            case POWER:
                contentWrapper.setActor(fightContent);
                fightButton.setSelected();
                tradeButton.setNotSelected();
                clanButton.setNotSelected();
                fightContent.showDefaultFeed();
                break;
			case CLAN:
                contentWrapper.setActor(clanContent);
                clanButton.setSelected();
                tradeButton.setNotSelected();
                fightButton.setNotSelected();
                clanContent.showDefaultFeed();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Because showTab is called on every show, returning to the page also resets the current
        // tab's content to its default feed.
        showTab(currentTab);
    }

    @EventHandler
    public void onLeaderboardUpdated(RealmLeaderboardUpdatedEvent event) {
        // The handler does not check which tab is visible, so hidden contents are updated too.
        // Feeds not listed here are ignored. The fight and clan contents each serve two feeds, so
        // they are passed the feed, while the trade content takes no argument.
        switch (event.getFeed()) {
            case TRADE:
                tradeContent.onFeedUpdated();
                break;
            case FIGHT_SERVER:
            case FIGHT_WORLD:
                fightContent.onFeedUpdated(event.getFeed());
                break;
            case CLAN_SERVER:
            case CLAN_WORLD:
                clanContent.onFeedUpdated(event.getFeed());
                break;
        }
    }
}
