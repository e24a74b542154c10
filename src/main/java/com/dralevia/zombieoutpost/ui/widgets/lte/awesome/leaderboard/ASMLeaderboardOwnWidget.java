/*
 * Shows the local player's own row on the rush leaderboard by wrapping a private subclass of the
 * player rank widget and forwarding data, click handler and points to it. The wrapped widget draws
 * the place number inside a badge background and shows an image instead of a number for first
 * place. It uses a smaller font for place 0 and for places above 99, and applies its own-view
 * colours once at construction.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.ALeaderboardOwnWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMPlayerRankWidget;

public class ASMLeaderboardOwnWidget extends ALeaderboardOwnWidget {
    private final ASMLeaderboardOwnWidgetComposition widget = new ASMLeaderboardOwnWidgetComposition();

    public ASMLeaderboardOwnWidget() {
        // The avatar is excluded from hit detection, so a tap on it is not caught by the avatar
        // itself.
        widget.getAvatarWidget().setTouchable(Touchable.disabled);
        reconstruct();
    }

    @Override
    public void setData(ILeaderboardPlayerData<?> data) {
        super.setData(data);
        widget.setData(data);
    }

    @Override
    public void setOnClick(Runnable onClick) {
        super.setOnClick(onClick);
        widget.setOnClick(onClick);
    }

    @Override
    public void setPoints(CharSequence points) {
        // Unlike setData and setOnClick, points go only to the wrapped widget and not to the base
        // class.
        widget.setPoints(points);
    }

    @Override
    protected void reconstruct() {
        // Clearing first keeps repeated calls from adding the wrapped widget twice.
        clearChildren();
        add(widget).grow();
    }

    private static class ASMLeaderboardOwnWidgetComposition extends ASMPlayerRankWidget {
        private final Table rankContainer = new Table();

        public ASMLeaderboardOwnWidgetComposition() {
            configureRankContainer();
            setOwnView();
        }

        private void configureRankContainer() {
            rankContainer.setBackground(Resources.getDrawable("ui-your-place-icon"));
            rankContainer.add(placeLabel).grow().padBottom(10f).padRight(2f);
            // The place cell holds the badge container rather than the bare label.
            placeCell.setActor(rankContainer);
        }

        @Override
        public void setPlace(int place) {
            if (place == 1) {
                setImageForFirstPlace();
            } else {
                setPlaceText(place);
            }
        }

        @Override
        protected void setPlaceText(int place) {
            Resources resources = API.get(Resources.class);
            Label.LabelStyle labelStyle;
            if (place == 0) {
                placeLabel.setText("0");
                labelStyle = resources.getLabelStyle(GameFont.STROKED_28.getFontName());
            } else {
                placeLabel.setText(place);
                labelStyle = getLabelStyleForPlace(place, resources);
            }
            placeLabel.setStyle(labelStyle);
            // Puts the badge back into the place cell each time, whatever actor the cell held
            // before.
            placeCell.setActor(rankContainer);
        }

        /**
         * Three-digit places get the smaller font: place 100 uses STROKED_28, place 99 uses
         * STROKED_36.
         */
        private Label.LabelStyle getLabelStyleForPlace(int place, Resources resources) {
            return place > 99
                ? resources.getLabelStyle(GameFont.STROKED_28.getFontName())
                : resources.getLabelStyle(GameFont.STROKED_36.getFontName());
        }

        @Override
        public void setOwnView() {
            setBorder(Color.valueOf("#82669b"));
            setBackgroundColor(Color.valueOf("#b192cc"));
            progressSegment.setBackground(Squircle.SQUIRCLE_25_RIGHT.getDrawable(Color.valueOf("#8F6CAE")));
        }
    }
}
