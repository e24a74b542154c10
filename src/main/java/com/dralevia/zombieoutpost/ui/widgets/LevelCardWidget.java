/*
 * A card with a large fitted icon above a wrapped, centred title, plus a bordered header badge
 * that floats over its top edge. setIcon and setTitle change content, and setView switches between
 * the empty, current and next-level looks by changing the icon tint, the header text and icon, and
 * the header's visibility.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class LevelCardWidget extends Table {

    public enum LocationCardView {
        CURRENT,
        NEXT_LEVEL,
        EMPTY
    }


    private final Image icon;
    /**
     * The container fills its 418-high cell while the image scales to fit inside it, keeping its
     * aspect ratio.
     */
    private final Container<Image> iconContainer;
    private final ILabel titleLabel;

    private final Table headerWidget;
    private Image headerIcon;
    private ILabel headerTextLabel;

    public ILabel getTitleLabel() {
        return titleLabel;
    }

    public LevelCardWidget() {
        icon = new Image();
        icon.setScaling(Scaling.fit);

        iconContainer = new Container<>();
        iconContainer.fill();
        iconContainer.setActor(icon);

        titleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#7d7d7d"));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);

        headerWidget = constructHeaderWidget();
        // The header sits in a parent-filling overlay table; padTop(-30) lifts it by half of its
        // 60 height above the card's top edge.
        Table container = new Table();
        container.setFillParent(true);
        container.add(headerWidget).expand().top().height(60).padTop(-30);
        this.top().defaults().space(10);
        this.add(iconContainer).height(418).growX();
        this.row();
        this.add(titleLabel).growX();
        // Added as a plain child, not a cell, so the overlay draws on top without taking layout
        // space.
        this.addActor(container);
    }

    public void setIcon(Drawable drawable) {
        this.icon.setDrawable(drawable);
    }

    public void setTitle(CharSequence text) {
        this.titleLabel.setText(text);
    }

    /**
     * true tints the icon red; false resets the tint to white, which draws the drawable unchanged.
     */
    private void setIconBlackWhite(boolean toBlack) {
        if(toBlack) {
            icon.setColor(Color.RED);
        } else {
            icon.setColor(Color.WHITE);
        }
    }

    private Table constructHeaderWidget() {
        Table table = new BorderedTable(
                Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f4e7de")),
                Squircle.SQUIRCLE_30_BORDER.getDrawable(Color.valueOf("#887a75"))
        );
        // The header ignores touches, so presses reach the card underneath.
        table.setTouchable(Touchable.disabled);
        headerIcon = new Image();
        headerIcon.setScaling(Scaling.fit);
        Table iconContainer = new Table();
        iconContainer.setFillParent(true);
        // The header icon is left-aligned, shifted 24 left into the 45 left padding and drawn 82
        // high, taller than the 60-high header.
        iconContainer.add(headerIcon).height(82).growY().expand().left().padLeft(-24);
        headerTextLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#887a75"));
        headerTextLabel.setAlignment(Align.center);
        table.padRight(30).padLeft(45);
        table.add(headerTextLabel);

        table.addActor(iconContainer);

        return table;
    }

    public void setView(LocationCardView view) {
        // Reset first so that only EMPTY hides the header and sets a background; EMPTY leaves the
        // icon tint and header text as they were.
        iconContainer.setBackground(null);
        headerWidget.setVisible(true);

        switch (view) {
            case EMPTY:
                iconContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.DUST_STORM.getColor()));
                headerWidget.setVisible(false);
            break;
            case CURRENT:
                setIconBlackWhite(false);
                headerTextLabel.setText(I18NKeys.YOU_ARE_HERE.getKey());
                headerIcon.setDrawable(Resources.getDrawable("ui-travel-current-location"));
                break;
            case NEXT_LEVEL:
                setIconBlackWhite(true);
                headerTextLabel.setText(I18NKeys.NEXT_LEVEL.getKey());
                headerIcon.setDrawable(Resources.getDrawable("ui-travel-next-location"));
                break;
        }
    }
}
