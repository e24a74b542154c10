/*
 * Base for pack offer cards with a notched look: a centred stroked title above a description in a
 * translucent rounded box, framed by top and bottom decorations drawn in the style colour. The two
 * labels built in constructTitleSegment are kept in fields so that setData can later rewrite their
 * text through refreshText. Each decoration layout first returns a configured layout when one
 * exists and draws its own squircle shapes only otherwise. Subclasses supply the title text, and
 * the description comes from configuration, falling back to empty.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class ANotchShopPackOfferWidget<P extends AShopPackOfferPresenterData> extends AShopPackOfferWidget<P> {

    protected ILabel titleLabel;
    protected ILabel descriptionLabel;

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();

        // Runs after the superclass has assembled the card. Padding is top 35, left 38, bottom 53
        // and right 38.
        card.pad(35f, 38f, 53f, 38f);
        contentSegmentCell.spaceTop(34);

        costButtonCell.spaceTop(10f);
    }

    @Override
    protected Table constructTitleSegment() {

        titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), getOfferTitleText());
        titleLabel.setAlignment(Align.center);
        titleLabel.setDynamic(true);

        descriptionLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), getOfferDescriptionText());
        descriptionLabel.setAlignment(Align.center);
        // Ellipsis cuts overflowing description text short instead of letting it widen the box,
        // whose width is clamped below to between 360 and 600.
        descriptionLabel.setEllipsis(true);

        Table descCell = new Table();
        // Color.valueOf reads the string as RRGGBBAA, so the backing is black at about half alpha.
        descCell.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000080")));

        descCell.add(descriptionLabel).growX().pad(4f, 60f, 4f, 60f);

        Table table = new Table();

        table.defaults().space(20f);

        table.add(titleLabel).width(800f).height(65f);
        table.row();
        table.add(descCell).minWidth(360f).maxWidth(600f);

        return table;
    }

    @Override
    public void setData(AOfferDescriptionData data) {
        super.setData(data);
        // Runs after super.setData, so the labels show whatever the text getters return for the
        // new data.
        refreshText();
    }

    /**
     * Both labels stay null until constructTitleSegment has run, so each one is updated only once
     * it exists, and an earlier call does nothing.
     */
    protected void refreshText() {
        if (titleLabel != null) {
            titleLabel.setText(getOfferTitleText());
        }

        if (descriptionLabel != null) {
            descriptionLabel.setText(getOfferDescriptionText());
        }
    }

    @Override
    protected Table constructTitleDecorationLayout() {
        Table configuredDecoration = getConfiguredTitleDecorationLayout();
        if (configuredDecoration != null) {
            return configuredDecoration;
        }

        final Image titleTopSegment = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(getStyleColor()));
        final Image titleBtmSegment = new Image(Squircle.SQUIRCLE_25_BTM.getDrawable(getStyleColor()));

        Table childTable = new Table();
        childTable.setFillParent(true);

        // expand().bottom() pins the lower segment to the bottom of the child table, which fills
        // the root, and the bottom pad of -43 lets it hang 43 units below the root's edge. Because
        // the child table is added with addActor rather than add, it overlaps the 147-high top
        // segment instead of taking a cell after it.
        childTable.add(titleBtmSegment).expand().bottom().width(655f).padBottom(-43f);

        Table root = new Table();

        root.add(titleTopSegment).height(147f).growX();
        root.addActor(childTable);

        return root;
    }

    @Override
    protected Table constructBottomDecorationLayout() {
        Table configuredDecoration = getConfiguredBottomDecorationLayout();
        if (configuredDecoration != null) {
            return configuredDecoration;
        }

        final Image titleBtmSegment = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(getStyleColor()));

        Table root = new Table();

        root.add(titleBtmSegment).growX();
        return root;
    }

    protected abstract String getOfferTitleText();

    protected String getOfferDescriptionText() {
        String configuredDescription = getConfiguredOfferDescriptionText();
        // A null configured description becomes an empty string, so the labels never receive null
        // text.
        return configuredDescription == null ? "" : configuredDescription;
    }
}
