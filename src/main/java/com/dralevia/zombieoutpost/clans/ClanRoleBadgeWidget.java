/*
 * A non-touchable badge that draws a role's badge drawable with the role's title label laid over
 * it. Its preferred size is the drawable's minimum size, so it takes no space while no role is
 * set.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ClanRoleBadgeWidget extends Table {

    private final Image badgeImage;
    private final ILabel roleLabel;

    public ClanRoleBadgeWidget(GameFont gameFont) {
        setTouchable(Touchable.disabled);

        badgeImage = new Image();
        badgeImage.setScaling(Scaling.fit);
        roleLabel = Labels.make(gameFont, ColorLibrary.WHITE.getColor());
        roleLabel.setWrap(true);
        roleLabel.setAlignment(Align.center);

        addActor(badgeImage);
        addActor(roleLabel);
    }

    @Override
    public float getPrefWidth() {
        // With no drawable, which happens after setRole(null) or before any role is set, the badge
        // reports zero width.
        if (badgeImage.getDrawable() == null) {
            return 0f;
        }

        return badgeImage.getDrawable().getMinWidth();
    }

    @Override
    public float getPrefHeight() {
        if (badgeImage.getDrawable() == null) {
            return 0f;
        }

        return badgeImage.getDrawable().getMinHeight();
    }

    @Override
    public void layout() {
        super.layout();

        float width = getWidth();
        float height = getHeight();

        // The image fills the whole widget.
        badgeImage.setBounds(0f, 0f, width, height);
        // The label sits in an inner box scaled to the widget. For a 100x100 badge it spans x 14
        // to 86 and y 32 to 92, keeping text clear of the badge's edges.
        roleLabel.setBounds(width * 0.14f, height * 0.32f, width * 0.72f, height * 0.6f);
    }

    /**
     * A null role clears both the text and the drawable. Otherwise the label gets the role's title
     * key, and the drawable is looked up by the role's badge path.
     */
    public void setRole(ClanRole role) {
        if (role == null) {
            roleLabel.setText("");
            badgeImage.setDrawable(null);
            return;
        }

        roleLabel.setText(role.getTitle());
        badgeImage.setDrawable(Resources.getDrawable(role.getBadgeDrawablePath()));
    }
}
