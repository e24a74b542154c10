/*
 * Regular row of the trade leaderboard list, registered with the widget pool, whose content shows
 * rank, name, location level and avatar. The nested TradeRowContent fills the row from a view
 * model and is shared with the trade own-row widget. Its nested LocationWidget turns the progress
 * string into a formatted level beside a location icon. Clicking the avatar opens the player info
 * dialog on the trade tab.
 */
package com.dralevia.zombieoutpost.leaderboard.ui.trade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.leaderboard.ui.ALeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardProgressWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.ARealmLeaderboardRowWidget;
import com.dralevia.zombieoutpost.leaderboard.ui.FightTradeLeaderboardRowContent;
import com.dralevia.zombieoutpost.leaderboard.ui.RealmLeaderboardRowStyle;
import com.dralevia.zombieoutpost.leaderboard.viewmodels.RealmLeaderboardRowViewModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

public class TradeLeaderboardRowWidget extends ARealmLeaderboardRowWidget {

    static {
        Pooling.WIDGET_POOL.addPool(TradeLeaderboardRowWidget::new, TradeLeaderboardRowWidget.class, 200);
    }

    public TradeLeaderboardRowWidget() {
        super();
        setStyle(RealmLeaderboardRowStyle.defaultRowStyle());
    }


    @Override
    protected ALeaderboardRowContent createContent() {
        return new TradeRowContent();
    }

    @Override
    public void setData(RealmLeaderboardRowViewModel<?> viewModel) {
        ((TradeRowContent) content).applyData(viewModel);
    }

    public static class TradeRowContent extends FightTradeLeaderboardRowContent {

        public TradeRowContent() {
            super(new LocationWidget());
            avatarWidget.setOnClick(() -> {
                final String globalUserId = avatarWidget.getGlobalUserId();
                if (globalUserId == null) {
                    return;
                }
                PlayerInfoDialogOpener.show(globalUserId, PlayerInfoDialog.InitialTab.TRADE, true);
            });
        }

        /**
         * A null view model resets the row through setEmptyData. Otherwise rank, name and progress
         * come straight from the view model, and data that is not PlayerGeneralData is replaced by
         * null.
         */
        public void applyData(RealmLeaderboardRowViewModel<?> viewModel) {
            if (viewModel == null) {
                setEmptyData();
                return;
            }
            setRank(viewModel.getRank());

            setDisplayName(viewModel.getDisplayName());
            setProgress(viewModel.getProgress());
            setData(viewModel.getData() instanceof PlayerGeneralData ?
                    (PlayerGeneralData) viewModel.getData() : null
            );
        }

        @Override
        protected void setEmptyData() {
            setRank("");
            setDisplayName("");
            setProgress("0");
            super.setEmptyData();
        }


        /**
         * Larger copy of the pedestal's location badge, with a 77 by 83 icon shifted 20 left and a
         * 70-high label cell, where the pedestal uses 62 by 66, 10 and 55.
         */
        public static class LocationWidget extends ARealmLeaderboardProgressWidget {
            private final ILabel levelLabel;

            public LocationWidget() {
                Image image = new Image(Resources.getDrawable("ui-icon-location-lvl"));
                image.setSize(77f, 83f);
                image.setPosition(-20, 0);

                this.levelLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
                levelLabel.setAlignment(Align.right);

                Table t = new Table();

                t.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000080")));

                t.add(levelLabel).height(70).minWidth(170).padRight(30);

                this.add(t);

                // Added as a loose actor after the table, so the layout keeps its manual position
                // and it draws over the label background.
                addActor(image);
            }


            @Override
            public void setProgress(String newProgress) {
                // Expects a decimal integer string, because parseInt throws NumberFormatException
                // otherwise. For example, the "0" from setEmptyData is formatted as level 0.
                String formattedLevelNumber = GameData.get().getFormattedLevelNumber(Integer.parseInt(newProgress));

                levelLabel.setText(formattedLevelNumber);
            }
        }
    }
}
