/*
 * Pedestal widget fixed to the TRADE feed. Its progress area shows the player's progress as a
 * formatted level next to a location icon. Clicking it opens the player info dialog on the trade
 * tab for the player in the current view model.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.trade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardFeed;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardPedestalWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardProgressWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

public class TradeLeaderboardPedestalWidget extends ARealmLeaderboardPedestalWidget {


    public TradeLeaderboardPedestalWidget() {
        super(RealmLeaderboardFeed.TRADE);
        // The click does nothing when there is no view model, when its data is not
        // PlayerGeneralData, or when its user id is null.
        content.setOnClick(() -> {
            if (viewModel == null) {
                return;
            }
            final Object viewModelData = viewModel.getData();
            if (!(viewModelData instanceof PlayerGeneralData)) {
                return;
            }
            final String userId = ((PlayerGeneralData) viewModelData).getUserId();
            if (userId == null) {
                return;
            }
            PlayerInfoDialogOpener.show(userId, PlayerInfoDialog.InitialTab.TRADE, true);
        });
    }

    @Override
    protected ARealmLeaderboardProgressWidget createProgressWidget() {
        return new LocationWidget();
    }

    /**
     * Compact location-level badge for the pedestal. The row widget has its own larger copy with a
     * 77 by 83 icon and a 70-high label cell.
     */
    public static class LocationWidget extends ARealmLeaderboardProgressWidget {
        private final ILabel levelLabel;

        public LocationWidget() {
            Image image = new Image(Resources.getDrawable("ui-icon-location-lvl"));
            image.setSize(62f, 66f);
            // The image is added with addActor rather than as a table cell, so the table layout
            // ignores it and this manual position, 10 left of the origin, stays. Because it is
            // added last, it draws over the label background.
            image.setPosition(-10, 0);

            this.levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
            levelLabel.setAlignment(Align.right);

            Table t = new Table();

            t.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000080")));

            t.add(levelLabel).height(55).minWidth(170).padRight(30);

            this.add(t);

            addActor(image);
        }


        @Override
        public void setProgress(String newProgress) {
            // Progress must be a decimal integer string, because Integer.parseInt throws
            // NumberFormatException otherwise. For example, "12" becomes 12 and is shown in
            // whatever form GameData formats it.
            String formattedLevelNumber = GameData.get().getFormattedLevelNumber(Integer.parseInt(newProgress));

            levelLabel.setText(formattedLevelNumber);
        }
    }
}
