/*
 * Shows one fighter's result after an arena fight: avatar, name, and a trophy line with the
 * current rank points and a colored change. setData fills all three from fight data and the two
 * rank numbers. setShowRankPointChange can empty the trophy slot while its container stays in the
 * layout.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;

public class ArenaPlayerResultWidget extends Table {

    private final PlayerAvatarWidget avatarWidget;
    private final ILabel usernameLabel;
    private final IconLabelChangeWidget rankPointChangeWidget;
    private final Container<IconLabelChangeWidget> rankPointChangeContainer;

    public PlayerAvatarWidget getAvatarWidget() {
        return avatarWidget;
    }

    public ArenaPlayerResultWidget() {
        avatarWidget = new PlayerAvatarWidget();
        usernameLabel = Labels.make(GameFont.BOLD_28, Color.WHITE);
        usernameLabel.setAlignment(Align.center);
        rankPointChangeWidget = new IconLabelChangeWidget(Resources.getDrawable("ui-trophy-icon", Color.valueOf("#E5AD48")));
        rankPointChangeContainer = new Container<>(rankPointChangeWidget);

        add(avatarWidget).size(154);
        row();
        add(usernameLabel).growX().spaceTop(10);
        row();
        // The container lets the trophy line be removed and restored without rebuilding the
        // table's cells.
        add(rankPointChangeContainer).grow();
    }

    public void setData(IFightData data, int rankStats, int rankPointsChange) {
        usernameLabel.setText(data.getUsername());
        this.avatarWidget.setData(data);
        rankPointChangeWidget.setData(rankStats, rankPointsChange);
    }

    public void setShowRankPointChange(boolean show) {
        // Passing null empties the container but keeps its cell, and setData still updates the
        // inner widget while it is hidden.
        rankPointChangeContainer.setActor(show ? rankPointChangeWidget : null);
    }

    /**
     * A trophy icon, the current value, and a bracketed change colored green for gains, red for
     * losses and gray for no change.
     */
    private static class IconLabelChangeWidget extends Table {
        private static final String INCREASE_COLOR_HEX = "#96f094";
        private static final String DECREASE_COLOR_HEX = "#fe3f3f";
        private static final String REMAINED_COLOR_HEX = "#cecece";
        private final ILabel currentLabel;
        private final ILabel deltaLabel;

        IconLabelChangeWidget(Drawable drawable) {
            Image image = new Image(drawable, Scaling.fit);
            currentLabel = Labels.make(GameFont.STROKED_28);
            deltaLabel = Labels.make(GameFont.BOLD_24);

            add(image).height(51);
            add(currentLabel).spaceLeft(16);
            add(deltaLabel).spaceLeft(16);
        }

        public void setData(int current, int change) {
            currentLabel.setText(current);
            String colorHex = getColorHexForPointsChange(change);

            // MiscUtils.builder2 is a shared static buffer, so it is reset before use and handed
            // to the label straight away.
            CharArray builder = MiscUtils.builder2;
            builder.setLength(0);

            builder
                    .append("[").append(colorHex).append("]")
                    .append("(");
            // Only positive changes need a plus sign, because negatives carry their own minus. For
            // example, 12 gives "[#96f094](+12)", -5 gives "[#fe3f3f](-5)" and 0 gives
            // "[#cecece](0)".
            if (change > 0) {
                builder.append("+");
            }
            builder.append(change)
                    .append(")");

            deltaLabel.setText(builder);
        }

        /**
         * The int change is widened to float, and only its sign picks the color.
         */
        private String getColorHexForPointsChange(float delta) {
            if (delta > 0) {
                return INCREASE_COLOR_HEX;
            } else if (delta < 0) {
                return DECREASE_COLOR_HEX;
            }
            return REMAINED_COLOR_HEX;
        }
    }
}
