/*
 * Builds the scrollable rank list shown under a leaderboard podium, plus a panel pinned below it
 * that shows the player's own row. updateData reads the view model for this feed from
 * RealmLeaderboardManager and refills the pinned panel. It then makes a fresh row widget for each
 * kept row model, stores it by rank in the widgets map, and calls repopulate, which adds the
 * stored widgets to the scroll container in rank order. Every frame, act asks the manager for more
 * rows once the list is scrolled to its end. Clicking the pinned panel scrolls the list to the
 * player's row widget.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardViewModel;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

import lombok.Data;
import lombok.Getter;

public class RealmLeaderboardContainer extends Table {

    private final RealmLeaderboardFeed feed;
    private final Supplier<ARealmLeaderboardRowWidget> rowWidgetSupplier;

	@Getter
    private final ARealmLeaderboardOwnRowWidget ownWidget;

    private final CustomScrollPane scrollPane;
    private final WidgetsContainer<ARealmLeaderboardRowWidget> container;

    private final Table ownWidgetWrapper;
    private final Cell<Table> ownWidgetWrapperCell;

    /**
     * Row widgets keyed by rank. Two row models with the same rank leave only the later widget
     * here, and only widgets in this map can reach the list.
     */
    private final IntMap<ARealmLeaderboardRowWidget> widgets = new IntMap<>();
    /**
     * The list widget whose rank equals the player's rank. It is null when the player has no row
     * in the list, and it is the target of scrollToOwnWidgetInLeaderboard.
     */
    private ARealmLeaderboardRowWidget ownRowWidget;

	@Data
	public static class Style {
		private int ownWidgetHeight = 220;
		private int ownWidgetPadTop = 49;
		private int ownWidgetPadLeft = 52;
		private int ownWidgetPadBottom = 50;
		private int ownWidgetPadRight = 52;
		private int rowWidgetHeight = 220;
		private int rowWidgetPadTop = 9;
		private int rowWidgetPadLeft = 52;
		private int rowWidgetPadBottom = 0;
		private int rowWidgetPadRight = 52;
	}

    /**
     * One static Style is shared by every instance, and the constructor reads it. Changing a value
     * affects containers built after the change, not ones already built.
     */
    private static final Style style = new Style();

    public RealmLeaderboardContainer(Supplier<ARealmLeaderboardRowWidget> rowWidgetSupplier, Supplier<ARealmLeaderboardOwnRowWidget> ownRowWidgetSupplier, RealmLeaderboardFeed feed) {
        super();
        this.rowWidgetSupplier = rowWidgetSupplier;
        this.feed = feed;

        container = new WidgetsContainer<>(1);
        // These defaults apply to every row added later, so each row spans the full width, has the
        // same fixed height and gets the same padding.
        container.padTop(30)
                .top()
                .defaults()
                .growX()
                .height(style.rowWidgetHeight)
                .pad(style.rowWidgetPadTop, style.rowWidgetPadLeft, style.rowWidgetPadBottom, style.rowWidgetPadRight);

        scrollPane = WidgetLibrary.SCROLL_PANE(container);

        ownWidget = ownRowWidgetSupplier.get();
        // Clicking the pinned own-row panel jumps to the matching row in the scrolling list.
        ownWidget.setOnClick(this::scrollToOwnWidgetInLeaderboard);

        // This strip is placed 8 high across the top of the wrapper and separates the list from
        // the pinned panel.
        Image cell = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#2c2927")));

        ownWidgetWrapper = new Table();
        ownWidgetWrapper.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#937f74")));
        ownWidgetWrapper.add(cell).growX().height(8);
        ownWidgetWrapper.row();
        ownWidgetWrapper.add(ownWidget).height(style.ownWidgetHeight).growX().pad(style.ownWidgetPadTop, style.ownWidgetPadLeft, style.ownWidgetPadBottom, style.ownWidgetPadRight);

        // addActor rather than add keeps the background out of the table's cells. Because it is
        // added first, it is drawn beneath the list and the panel.
        addActor(new ZombieHeadMovingBackground());
        add(scrollPane).grow();
        row();
        // The cell is kept so updateData can hide or show the pinned panel by swapping the cell's
        // actor, without rebuilding the layout.
        ownWidgetWrapperCell = add(ownWidgetWrapper).growX();
    }

    /**
     * Returns the live map itself, so callers see, and can change, the current rank-to-widget
     * mapping.
     */
    public IntMap<ARealmLeaderboardRowWidget> getWidgets() {
        return widgets;
    }

    public void updateData() {
        RealmLeaderboardViewModel viewModel = API.get(RealmLeaderboardManager.class).getViewModel(feed);
        // With no view model for this feed, the existing rows and the pinned panel stay exactly as
        // they were.
        if (viewModel == null) return;

        // Clearing the map and ownRowWidget before refilling means no widget from an earlier
        // update is shown again or scrolled to.
        freeRowWidgets();
        RealmLeaderboardRowViewModel ownRowViewModel = viewModel.getOwnRowViewModel();
        // The pinned widget gets the data even when it is null; the cell below then removes the
        // wrapper from view.
        applyOwnRowData(ownRowViewModel);

        if (ownRowViewModel == null) {
            ownWidgetWrapperCell.setActor(null);
        } else {
            ownWidgetWrapperCell.setActor(ownWidgetWrapper);
        }

        // if ownRow is null we set to impossible "-1" value
        int ownRowIndex = ownRowViewModel == null ? -1 : ownRowViewModel.getRank();

        for (RealmLeaderboardRowViewModel model: viewModel.getRowViewModels()) {
            int rank = model.getRank();
            // The check ownRowIndex > 0 means the -1 placeholder never matches a row. Example:
            // player at rank 2, model rank 2 gives ownRow true, so that row is kept even though
            // its rank is below 4.
            boolean ownRow = ownRowIndex > 0 && rank == ownRowIndex;

            // skip top 3 if they are not the player
            if (rank < 4 && !ownRow) continue;

            ARealmLeaderboardRowWidget rowWidget = rowWidgetSupplier.get();
            applyRowData(model, rowWidget);
            if (ownRow) {
                // If several rows carry the player's rank, the last one becomes the scroll target.
                this.ownRowWidget = rowWidget;
            }
            widgets.put(rank, rowWidget);
        }

        repopulate(viewModel);
    }

    private void applyRowData(RealmLeaderboardRowViewModel<?> viewModel, ARealmLeaderboardRowWidget rowWidget) {
        rowWidget.setData(viewModel);
    }

    private void applyOwnRowData(RealmLeaderboardRowViewModel<?> viewModel) {
        ownWidget.setData(viewModel);
    }

    private void freeRowWidgets() {
        container.freeChildren();
        widgets.clear();
        ownRowWidget = null;
    }

    /**
     * Returns the largest rank among the row models. It returns 0 for an empty list, which makes
     * repopulate add nothing.
     */
    private int getHighestRank(RealmLeaderboardViewModel model) {
        int highest = 0;
        for (RealmLeaderboardRowViewModel viewModel: model.getRowViewModels()) {
            highest = Math.max(highest, viewModel.getRank());
        }
        return highest;
    }

    /**
     * Walks ranks 4 to the highest rank and adds each stored widget, skipping gaps. Example: the
     * map holds ranks 2, 5 and 6, with 2 being the player; the loop covers 4 to 6 and adds 5 and
     * 6. Rank 2 stays in the map but is never added to the list.
     */
    public void repopulate(RealmLeaderboardViewModel viewModel) {
        container.clearChildren();
        int highest = getHighestRank(viewModel);
        for (int i = 4; i <= highest; i++) {
            ARealmLeaderboardRowWidget widget = widgets.get(i);
            if (widget != null)
                addWidget(widget);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // request more rows once the end of the list is reached
        float scrollY = scrollPane.getScrollY();
        // maxY is the largest scroll offset: content height minus viewport height plus overscroll.
        // Example: content 2000, viewport 800, overscroll 0 gives maxY 1200. The request is made
        // on every frame the list sits at or past that point while not being dragged.
        float maxY = container.getHeight() - scrollPane.getHeight() + scrollPane.getOverscrollDistance();
        if (!scrollPane.isPanning() && maxY <= scrollY) {
            API.get(RealmLeaderboardManager.class).requestMorePlayersData(feed);
        }
    }

    private void addWidget(ARealmLeaderboardRowWidget widget) {
        container.add(widget);
    }

    private void scrollToOwnWidgetInLeaderboard() {
        // With no row of the player in the list, the click does nothing.
        if (ownRowWidget == null) return;
        RealmLeaderboardViewModel viewModel = API.get(RealmLeaderboardManager.class).getViewModel(feed);
        if (viewModel == null) return;
        // The branch is chosen from the view model's currentRank, not from the widget's rank. Any
        // rank below 4, including 0 or negative values, scrolls to the top.
        if (viewModel.getCurrentRank() < 4) {
            // ranks 1-3 are not in the list, so scroll to the top
            scrollPane.setScrollY(0);
        } else {
            scrollPane.centerActorY(ownRowWidget, 0);
            MiscUtils.boinkActor(ownRowWidget, 0.2f, 0.480f, false);
        }
    }

    public void scrollToTop() {
        scrollPane.setScrollY(0);
    }
}
