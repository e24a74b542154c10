/*
 * Builds and refreshes a scrolling arena shop page: a header above a vertical stack of league
 * segments, one for each league offer in the game data, each with regular offer cards on the left
 * and subscription cards in a fixed-width column on the right. Over the segment stack the page
 * layers separator lines, a vertical progress bar with one milestone per league index, and a
 * translucent lock overlay over the leagues below the player's current one, all driven by the
 * current league in the save data. initialize must construct the content first, because the
 * progress bar and lock layer are added into leagueWidgetsContainer, which is only assigned while
 * the content is built. show re-reads the league to move the overlay, refill the bar and enable or
 * disable each segment's cards. scrollToCurrentLeagueAndBoink centres the current league's segment
 * and, after a wait scaled to the scroll distance, animates its cards one after another.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopLeagueOffer;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopOfferData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.arena.ArenaShopController;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.OverflownTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaShopHeaderWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.shop.ArenaShopMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.shop.ArenaShopSubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.shop.ArenaShopWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundEliteBackground;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class ArenaShopPage extends APage {

    /**
     * Top padding shared by the scrolled page table and the separator layer.
     */
    private static final int SHOP_SEGMENT_UPPER_PAD = 43;
    public static final int VERTICAL_OVERSCROLL_OFFSET = 800;
    /**
     * Width of the right-hand column; the background strip and each segment's subscription column
     * both use it, so they line up.
     */
    private static final int SUBSCRIPTION_BACKGROUND_WIDTH = 460;
    /**
     * Fixed height of each league segment; the separator line positions and the lock overlay's top
     * padding are multiples of it.
     */
    private static final int LEAGUE_WIDGET_HEIGHT = 520;

    private WidgetsContainer<LeagueShopSegmentWidget> leagueWidgetsContainer;
    private CustomScrollPane leagueWidgetsScrollPane;
    private ProgressBarWithBorder verticalProgressbar;
    private Container<Table> lockLayerContainer;
    /**
     * One milestone per league index, from 0 to the max index inclusive; filled in initProgressBar
     * and toggled by updateMilestoneWidgets.
     */
    private Array<ArenaShopMilestoneWidget> milestoneWidgets;

    @Override
    protected void initialize() {
        milestoneWidgets = new Array<>();
        // Must run before initProgressBar and initLockedLayer, which both add actors to
        // leagueWidgetsContainer; that field is only assigned in constructShopSegmentWrapper,
        // reached from constructContent.
        super.initialize();
        initProgressBar();
        updateProgressBar();

        // The lock layer is added after the progress bar, so as a later child of the same
        // container it draws over the bar and milestones.
        initLockedLayer();
        updateLockedLayer();
    }

    private void initProgressBar() {
        // The max index is the bar's maximum, while the loop below makes maxLeagues + 1
        // milestones, one per index: a max of 4 gives a bar from 0 to 4 and five milestones.
        int maxLeagues = MissionsManager.Leagues.LeaguesData.getMaxLeaguesIndex();
        verticalProgressbar = new ProgressBarWithBorder(
                Resources.getDrawable("ui-white-pixel", Color.valueOf("#453e3a")),
                API.get(Resources.class).getRegion("ui-white-pixel"),
                Resources.getDrawable("ui-white-pixel-border", Color.valueOf("#4a3e33")) ,
                Color.valueOf("#ffbb4b"));
        verticalProgressbar.setOrientation(ProgressBar.Orientation.VERTICAL_TOP);
        verticalProgressbar.setMaxProgress(maxLeagues);

        Table verticalProgressbarTable = new Table();
        // The bar is 46 wide, 70 from the left edge and inset 260 from top and bottom; the
        // milestones are laid over it in a separate fill-parent table.
        verticalProgressbarTable.add(verticalProgressbar).width(46).growY().pad(260, 70 ,260, 0).expand().left();
        verticalProgressbarTable.setFillParent(true);

        Table milestoneWidgetsContainer = new Table();
        // Every milestone cell expands, so the maxLeagues + 1 milestones of size 148 are spread
        // evenly down the full container height.
        milestoneWidgetsContainer.defaults().expand().size(148).left().padLeft(20);
        milestoneWidgetsContainer.setFillParent(true);

        // Cleared so that a repeated call does not leave stale milestones in the list that
        // updateMilestoneWidgets walks.
        milestoneWidgets.clear();
        for (int i = 0; i < maxLeagues + 1; i++) {
            ArenaShopMilestoneWidget milestoneWidget = new ArenaShopMilestoneWidget();
            milestoneWidget.setIndex(i);
            milestoneWidgetsContainer.add(milestoneWidget).row();
            milestoneWidgets.add(milestoneWidget);
        }
        verticalProgressbarTable.addActor(milestoneWidgetsContainer);
        // Added with addActor rather than as a cell, so it overlays the league segments instead of
        // taking a place in the container's layout.
        leagueWidgetsContainer.addActor(verticalProgressbarTable);
    }

    @Override
    protected void initTopPanel() {
        super.initTopPanel();
        // Set after the super call, so this value applies over anything set there.
        topPanelGlossaryEnabled = false;
    }

    @Override
    protected void constructContent(Table contentTable) {
        ArenaShopHeaderWidget arenaShopHeaderWidget = new ArenaShopHeaderWidget();
        arenaShopHeaderWidget.setData();

        Table shopSegmentWrapperTable = constructShopSegmentWrapper();

        contentTable.add(arenaShopHeaderWidget).growX().height(500);
        contentTable.row();
        contentTable.add(shopSegmentWrapperTable).grow();
        // Moves the header to the end of contentTable's children, so it draws after, and over, the
        // shop segment.
        arenaShopHeaderWidget.toFront();
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(CustomCurrency.TOOTH);
        topPanelCurrencyArray.add(CustomCurrency.GOLDEN_TOOTH);
    }

    private Table constructShopSegmentWrapper() {
        Table backgroundTable = constructShopSegmentBackgroundLayer();

        // Each league offer becomes one segment of height LEAGUE_WIDGET_HEIGHT stretched to full
        // width, in the order getLeagueOffers returns them.
        leagueWidgetsContainer = new WidgetsContainer<>(1);
        leagueWidgetsContainer.defaults().height(LEAGUE_WIDGET_HEIGHT).growX();
        final Array<ArenaShopLeagueOffer> leagueOffers = GameData.get().getArenaShopData().getLeagueOffers();
        for (int i = 0; i < leagueOffers.size; i++) {
            final ArenaShopLeagueOffer leagueOffer = leagueOffers.get(i);
            LeagueShopSegmentWidget offerHolder = new LeagueShopSegmentWidget();
            offerHolder.setData(leagueOffer);
            leagueWidgetsContainer.add(offerHolder);
        }

        Table lineWidgetsContainer = constructSeparatorLayer();
        leagueWidgetsContainer.addActor(lineWidgetsContainer);

        Table pageTable = new Table();
        pageTable.padTop(SHOP_SEGMENT_UPPER_PAD);
        pageTable.add(leagueWidgetsContainer).grow();

        // The whole stack, including the overlay layers added to leagueWidgetsContainer later,
        // scrolls together inside this pane.
        leagueWidgetsScrollPane = WidgetLibrary.SCROLL_PANE(pageTable);

        Table shopSegmentWrapperTable = new Table();
        // The background is a plain child added before the scroll pane cell, so it draws behind
        // the pane and stays in place while the league stack scrolls.
        shopSegmentWrapperTable.addActor(backgroundTable);
        shopSegmentWrapperTable.add(leagueWidgetsScrollPane).grow();
        return shopSegmentWrapperTable;
    }

    private Table constructShopSegmentBackgroundLayer() {
        OverflownTable upperOverflowTable = new OverflownTable(0, VERTICAL_OVERSCROLL_OFFSET);
        upperOverflowTable.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#4a8aa8")));
        Table backgroundTable = new Table();
        backgroundTable.addActor(upperOverflowTable);

        FundEliteBackground backgroundWidget = new FundEliteBackground();

        OverflownTable upperOverflownTable = new OverflownTable(0, VERTICAL_OVERSCROLL_OFFSET);
        upperOverflownTable.add(backgroundWidget).grow();
        Table upperContainer = new Table();
        upperContainer.addActor(upperOverflownTable);

        Table outerLayerTable = new Table();
        outerLayerTable.setFillParent(true);
        outerLayerTable.add(backgroundTable).grow();
        // The right column's width matches the subscription column in each segment, so the
        // FundEliteBackground strip sits behind the subscription cards; the left column takes the
        // rest.
        outerLayerTable.add(upperContainer).width(SUBSCRIPTION_BACKGROUND_WIDTH).growY();
        return outerLayerTable;
    }

    private Table constructSeparatorLayer() {
        // The line count comes from the number of league offers and the spacing from
        // LEAGUE_WIDGET_HEIGHT, matching the segment layout.
        final int offersCount = GameData.get().getArenaShopData().getLeagueOffers().size;
        final TextureRegion separatorTexture = API.get(Resources.class).getRegion("ui-white-pixel");
        final Color tint = Color.valueOf("#453e3a40");
        final int separatorHeight = separatorTexture.getRegionHeight();
        final float halfSeparatorHeight = separatorHeight * 0.5f;

        final Table table = new Table() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);
                batch.setColor(tint);
                // one horizontal line at each league segment boundary
                for (int i = 0; i <= offersCount - 1; i++) {
                    // Each line is centred on y + i * 520 and spans the full table width: with a
                    // region 2 pixels high and 3 offers, the lines start at y - 1, y + 519 and y +
                    // 1039.
                    batch.draw(separatorTexture, x, y + i * LEAGUE_WIDGET_HEIGHT - halfSeparatorHeight, getWidth(), separatorHeight);
                }

                // Resets the batch tint so later draws do not pick up the separator colour.
                batch.setColor(Color.WHITE);
            }
        };
        table.setFillParent(true);
        table.padTop(SHOP_SEGMENT_UPPER_PAD);
        return table;
    }

    private void initLockedLayer() {
        lockLayerContainer = new Container<>();
        // fillParent plus fill() make the overlay table take the container's whole area minus its
        // padding, so the top padding set in updateLockedLayer alone decides where the overlay
        // starts.
        lockLayerContainer.setFillParent(true);
        lockLayerContainer.fill();

        OverflownTable overflownTable = new OverflownTable(0, 0, VERTICAL_OVERSCROLL_OFFSET, 0);
        overflownTable.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000058")));
        Image lockImage = new Image(Resources.getDrawable("ui-lock"));
        lockImage.setScaling(Scaling.fit);

        // A 12-pixel dark strip along the overlay's top edge, pulled up 5 pixels, marks the border
        // between unlocked and locked segments.
        overflownTable.add(new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#483c30")))).expand().top().growX().height(12).padTop(-5);
        Table table = new Table();
        table.addActor(overflownTable);
        // The lock icon sits at the top left, raised 40 pixels so it straddles the overlay's top
        // edge.
        table.add(lockImage).size(71, 92).expand().top().left().padLeft(55).padTop(-40);
        lockLayerContainer.setActor(table);
        leagueWidgetsContainer.addActor(lockLayerContainer);
    }

    private void updateProgressBar() {
        final int maxLeagues = MissionsManager.Leagues.LeaguesData.getMaxLeaguesIndex();
        int currentLeague = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCurrentLeague();
        // The +0.5 puts the fill midway between the current milestone and the next, and the min
        // stops it at the last one: with a max of 4, league 2 gives 2.5 and league 4 gives 4.
        verticalProgressbar.setCurrentProgress(Math.min(currentLeague + 0.5f, maxLeagues));
        updateMilestoneWidgets();
    }

    private void updateLockedLayer() {
        final int maxLeagues = MissionsManager.Leagues.LeaguesData.getMaxLeaguesIndex();
        int currentLeague = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCurrentLeague();
        // the lock overlay starts right below the current league's segment
        lockLayerContainer.padTop((currentLeague + 1) * LEAGUE_WIDGET_HEIGHT);
        // pack recomputes the container's size after the padding change.
        lockLayerContainer.pack();
        // Hidden once the player reaches the last league, when no segment lies below the current
        // one.
        lockLayerContainer.setVisible(currentLeague < maxLeagues);
    }

    protected void updateMilestoneWidgets() {
        int currentLeague = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCurrentLeague();
        for (int i = 0; i < milestoneWidgets.size; i++) {
            ArenaShopMilestoneWidget milestoneWidget = milestoneWidgets.get(i);
            // Milestones up to and including the current league are active: league 2 activates
            // indexes 0, 1 and 2.
            if (i <= currentLeague) {
                milestoneWidget.setActive();
            } else {
                milestoneWidget.setInactive();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show re-reads the current league and the subscription state, so changes since the
        // last visit reach the overlay, the bar, the milestones and every segment's cards.
        updateLockedLayer();
        updateProgressBar();
        for (LeagueShopSegmentWidget offerHolder : leagueWidgetsContainer.getWidgets()) {
            offerHolder.update();
        }
    }

    private LeagueShopSegmentWidget getCurrentLeagueWidget() {
        // Returns null before the content is built, and also when no segment's offer has the
        // current league index.
        if (leagueWidgetsContainer == null) return null;

        final int currentLeagueIdx = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCurrentLeague();
        for (LeagueShopSegmentWidget leagueWidget : leagueWidgetsContainer.getWidgets()) {
            if (leagueWidget == null || leagueWidget.data == null) continue;

            if (leagueWidget.data.getLeagueIndex() == currentLeagueIdx) {
                return leagueWidget;
            }
        }
        return null;
    }

    public void scrollToCurrentLeagueAndBoink() {
        LeagueShopSegmentWidget currentLeagueWidget = getCurrentLeagueWidget();
        if (currentLeagueWidget == null) return;

        float oldVisualScrollY = leagueWidgetsScrollPane.getVisualScrollY();

        leagueWidgetsScrollPane.centerActorY(currentLeagueWidget);

        // The wait grows by one second per 200 units between the new scroll target and the
        // position shown before centering, capped at one second: 120 units waits 0.6 s, 500 units
        // waits 1 s.
        float scrollDistance = Math.abs(leagueWidgetsScrollPane.getScrollY() - oldVisualScrollY);
        float scrollTime = MathUtils.clamp(scrollDistance / 200f, 0f, 1f);

        // Runs as an action on this page, so the boink starts once the scroll has had that time to
        // arrive.
        addAction(Actions.sequence(
                Actions.delay(scrollTime),
                Actions.run(this::boinkCurrentLeagueWidgets)
        ));
    }

    public void boinkCurrentLeagueWidgets() {
        LeagueShopSegmentWidget currentLeagueWidget = getCurrentLeagueWidget();

        // Each card's boink starts 0.15 s after the previous one, counting on from the regular
        // cards into the subscription cards: three regular and two subscription cards start at 0,
        // 0.15, 0.3, 0.45 and 0.6 s.
        float timePlus = 0f;
        for (Actor w : currentLeagueWidget.getRegularWidgetsContainer().getChildren()) {
            MiscUtils.boinkActor(w, 0.8f, timePlus, false);
            timePlus += 0.15f;
        }

        for (Actor w : currentLeagueWidget.getSubscriptionWidgetsContainer().getChildren()) {
            MiscUtils.boinkActor(w, 0.8f, timePlus, false);
            timePlus += 0.15f;
        }
    }

    /**
     * One league's segment: the league title with up to three stars and the regular offer cards on
     * the left, and subscription offer cards in a fixed-width column on the right. setData fills
     * it from an ArenaShopLeagueOffer, and update enables or disables the cards by comparing the
     * current league with the offer's league index.
     */
    public static class LeagueShopSegmentWidget extends Table {

        private ArenaShopLeagueOffer data;
        private final Table subscriptionWidgetsContainer = new Table();
        private final Table regularWidgetsContainer = new Table();
        private final ILabel leagueName;
        /**
         * Three star images built once; setData shows the first getStarsCount of them.
         */
        private final Array<Image> cachedStars;

        public Table getSubscriptionWidgetsContainer() {
            return subscriptionWidgetsContainer;
        }

        public Table getRegularWidgetsContainer() {
            return regularWidgetsContainer;
        }

        public LeagueShopSegmentWidget() {
            regularWidgetsContainer.defaults().space(16F);
            leagueName = Labels.make(GameFont.STROKED_32);
            cachedStars = new Array<>();
            for (int i = 0; i < 3; i++) {
                Image starImage = new Image(Resources.getDrawable("ui-item-star"));
                starImage.setScaling(Scaling.fit);
                cachedStars.add(starImage);
            }
            constructContent();
        }

        public void constructContent() {
            Table freeWidgetsSection = constructFreeWidgetsSection();
            // Set before both cells are added, so the free section and the subscription column
            // share a bottom alignment.
            defaults().bottom();
            // The 200-unit left pad keeps the cards to the right of the milestone column, which
            // spans 20 to 168 from the container's left edge.
            add(freeWidgetsSection).expand().left().pad(35, 200, 35, 35);
            add(subscriptionWidgetsContainer).width(SUBSCRIPTION_BACKGROUND_WIDTH).pad(35, 0, 35, 0);
        }

        private Table constructFreeWidgetsSection() {
            Table leagueNameWidget = constructLeagueNameSegment();

            Table freeWidgetsTable = new Table();
            freeWidgetsTable.defaults().expandY().bottom().space(20F).left();
            freeWidgetsTable.add(leagueNameWidget).expandX().colspan(3).padLeft(-25);
            freeWidgetsTable.row();
            freeWidgetsTable.add(regularWidgetsContainer);

            return freeWidgetsTable;
        }

        private Table constructLeagueNameSegment() {
            Table table = new Table();
            table.defaults().space(8f);
            table.add(leagueName);

            for (int i = 0; i < 3; i++) {
                table.add(cachedStars.get(i)).size(55);
                // Hidden until setData shows as many as the league's star count.
                cachedStars.get(i).setVisible(false);
            }
            return table;
        }
        /**
         * Every child is cast without a check; setData only adds ArenaShopWidget to the regular
         * container and ArenaShopSubscriptionWidget to the subscription container.
         */
        private void setDisabled() {
            for (Actor widget : regularWidgetsContainer.getChildren()) {
                ((ArenaShopWidget) widget).setCardDisabled();
            }
            for (Actor widget : subscriptionWidgetsContainer.getChildren()) {
                ((ArenaShopSubscriptionWidget) widget).setCardDisabled();
            }
        }

        private void setEnabled() {
            for (Actor widget : regularWidgetsContainer.getChildren()) {
                ((ArenaShopWidget) widget).setCardEnabled();
            }
            for (Actor widget : subscriptionWidgetsContainer.getChildren()) {
                ((ArenaShopSubscriptionWidget) widget).setCardEnabled();
            }
        }

        private void update() {
            final SaveData saveDataModule = API.get(SaveData.class);
            final int currentLeague = saveDataModule.get().getMissionsData().getMissionGlobalPlayerData().getCurrentLeague();
            // data must be set before this runs, and setData calls it as its last step. The
            // segment is locked when the player's league is below it, while the current and
            // earlier leagues stay enabled.
            if(currentLeague < data.getLeagueIndex()) {
                setDisabled();
            } else {
                setEnabled();
            }
            updateRegularWidgets();
            updateSubscriptionWidgets();
        }

        private void updateRegularWidgets() {
            final Array<Actor> widgets = regularWidgetsContainer.getChildren();
            for (Actor widget : widgets) {
                ((ArenaShopWidget) widget).updateView();
            }
        }

        public void updateSubscriptionWidgets() {
            final Array<Actor> widgets = subscriptionWidgetsContainer.getChildren();
            for (final Actor widget : widgets) {
                // Checked per card but gives the same answer for each, so the whole column is
                // unlocked or locked together on the arena pass.
                if (SubscriptionSystem.isActive(Subscription.ARENA_PASS)) {
                    ((ArenaShopSubscriptionWidget) widget).setUnlocked();
                } else {
                    ((ArenaShopSubscriptionWidget) widget).setLocked();
                }
            }
        }

        /**
         * Same test as update, evaluated at call time so the click handlers see the current
         * league.
         */
        public boolean isLeagueLocked() {
            return API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getCurrentLeague() < data.getLeagueIndex();
        }

        public void setData(ArenaShopLeagueOffer data) {
            this.data = data;
            // Cards from an earlier setData go back to their pools before the container is
            // cleared, so each call starts from an empty column and reuses card instances.
            for (final Actor subscriptionWidget : subscriptionWidgetsContainer.getChildren()) {
                if (subscriptionWidget instanceof ArenaShopSubscriptionWidget) {
                    Pools.free(subscriptionWidget);
                }
            }
            subscriptionWidgetsContainer.clearChildren();
            for (final ArenaShopOfferData offerData : data.getPremiumRewards()) {
                // Offers with no rewards get no card.
                if (offerData.getRewardPayload().getRewards().isEmpty()) {
                    continue;
                }
                final ArenaShopSubscriptionWidget widget = Pools.obtain(ArenaShopSubscriptionWidget.class);
                widget.buildFromItemData(offerData);
                widget.setOnCardClick(() -> {
                    // canBuy is worked out when the card is clicked, so it follows league and
                    // arena pass changes made after the card was built; a subscription card needs
                    // both.
                    final boolean canBuy = !isLeagueLocked() && SubscriptionSystem.isActive(Subscription.ARENA_PASS);
                    // An out-of-stock offer opens no dialog, so the click does nothing.
                    if(!API.get(ArenaShopController.class).inStock(offerData.getId())) return;

                    API.get(ArenaShopController.class).showDialogForOffer(offerData, this, canBuy);
                });
                subscriptionWidgetsContainer.add(widget).size(314, 438);
            }
            updateSubscriptionWidgets();

            for (Actor actor : regularWidgetsContainer.getChildren()) {
                if (actor instanceof ArenaShopWidget) {
                    Pools.free(actor);
                }
            }
            regularWidgetsContainer.clearChildren();
            for (final ArenaShopOfferData offerData : data.getRegularOffers()) {
                if (offerData.getRewardPayload().getRewards().isEmpty()) {
                    continue;
                }
                final ArenaShopWidget widget = Pools.obtain(ArenaShopWidget.class);
                widget.buildFromItemData(offerData);
                widget.setOnCardClick(() -> {
                    // A regular card only needs the league to be reached.
                    final boolean canBuy = !isLeagueLocked();
                    if(!API.get(ArenaShopController.class).inStock(offerData.getId())) return;

                    API.get(ArenaShopController.class).showDialogForOffer(offerData, this, canBuy);
                });
                regularWidgetsContainer.add(widget).size(237, 356);
            }
            leagueName.setText(MissionsManager.Leagues.LeaguesData.getLeagueLocation(data.getLeagueIndex()).getTitle());
            // getStarsCount must not exceed the three cached stars, or get(i) throws.
            for (int i = 0; i < MissionsManager.Leagues.LeaguesData.getStarsCount(data.getLeagueIndex()); i++) {
                cachedStars.get(i).setVisible(true);
            }
            // Applies the enabled or disabled state and the locked or unlocked state to the newly
            // built cards.
            update();
        }
    }
}
