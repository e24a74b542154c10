/*
 * A leaderboard row showing a centered, ellipsized player name and, optionally, an animated VIP
 * badge layered over the row. setData fills the name from fight data or clears the row when given
 * null. setVipView adds or removes the overlay, which is built once and then reused.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ArenaLeaderboardRankWidget extends Table {

    private Table vipOverlay;

    private final ILabel nameLabel;

    {
        // The instance initializer runs before the constructor body, so the label already exists
        // when the constructor adds it to the row.
        nameLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, Color.valueOf("42433c"), "");
        nameLabel.setEllipsis(true);
        nameLabel.setAlignment(Align.center);
    }

    public ArenaLeaderboardRankWidget() {
        super();

        padLeft(30);

        add(nameLabel).size(280, 40);
    }

    public void setVipView(boolean enabled) {
        if (enabled) {
            // The overlay is created lazily on the first enable and kept afterwards, so repeated
            // toggles reuse the same spine actor instead of loading the badge again.
            if (vipOverlay == null) {
                vipOverlay = new Table();
                vipOverlay.setFillParent(true);
                //init vip overlay here
                SpineActor spineActor = new SpineActor();
                spineActor.setFromAssetRepository("ui-vip-badge");
                spineActor.playAnimation("animation", true);
                spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

                spineActor.setSpineScale(1.0f, spineActor.getSkeletonData().getWidth() + 10f, -30);

                // The negative right padding pushes the badge 60 units past the row's right edge.
                vipOverlay.add(spineActor).expand().right().padRight(-60);

            }

            addActor(vipOverlay);

        } else {
            // Disabling before any overlay was built leaves nothing to remove.
            if (vipOverlay == null) return;

            removeActor(vipOverlay);
        }
    }

    public void setUsername(String username) {
        this.nameLabel.setText(username);

    }

    public void setEmpty() {
        nameLabel.setText("");

        setVipView(false);
    }

    public void setData(IFightData data) {
        if (data == null) {
            setEmpty();
            return;
        }

        setUsername(data.getUsername());

    }
}
