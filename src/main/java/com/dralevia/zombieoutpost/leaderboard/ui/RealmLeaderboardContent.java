/*
 * Stacks a podium above a RealmLeaderboardContainer for one feed, and can overlay a namespace
 * label in the top-right corner. updateData reads the feed's view model once to fill the label and
 * the podium, then has the container read the view model again to build its rows.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.managers.RealmLeaderboardManager;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardViewModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.APedestalBackground;

public class RealmLeaderboardContent extends Table {

    private final RealmLeaderboardFeed feed;

    protected final ILabel namespaceIdLabel;

    protected final RealmLeaderboardPedestal pedestal;

    protected final RealmLeaderboardContainer container;

    public RealmLeaderboardContent(Supplier<ARealmLeaderboardPedestalWidget> pedestalSupplier, APedestalBackground pedestalBackground, Supplier<ARealmLeaderboardRowWidget> rowWidgetSupplier,Supplier<ARealmLeaderboardOwnRowWidget> ownRowWidgetSupplier, RealmLeaderboardFeed feed, boolean showNamespace, float rowsPadTop) {
        super();
        this.feed = feed;

        // The label exists only when showNamespace is true. Every later use checks it for null.
        namespaceIdLabel = showNamespace ? Labels.make(GameFont.STROKED_24, Color.WHITE) : null;
        pedestal = new RealmLeaderboardPedestal(pedestalSupplier, pedestalBackground);
        container = new RealmLeaderboardContainer(rowWidgetSupplier, ownRowWidgetSupplier, feed);

        // The podium gets a fixed height, and the row list below it takes all remaining space.
        add(pedestal).height(649).growX();
        row();
        add(container).grow().padTop(rowsPadTop);
        if (namespaceIdLabel != null) {
            Table overlay = new Table();
            // The overlay fills this table and is added with addActor, so it draws above both
            // cells without changing their layout.
            overlay.setFillParent(true);
            overlay.add(namespaceIdLabel).expand().top().right();
            addActor(overlay);
        }
    }

    public void scrollToTop() {
        container.scrollToTop();
    }

    public void updateData() {
        RealmLeaderboardViewModel viewModel = API.get(RealmLeaderboardManager.class).getViewModel(feed);
        // With no view model, nothing changes, and the container is not asked to update either.
        if (viewModel == null) return;

        if (namespaceIdLabel != null) {
            namespaceIdLabel.setText(viewModel.getNamespaceId());
        }
        pedestal.applyData(viewModel);
        container.updateData();
    }
}
