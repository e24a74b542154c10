/*
 * Abstract base for small rarity-tinted cards that show an icon, a bottom strip holding a progress
 * bar, a border and a name ribbon across the top. The constructor calls two hooks: initProgressbar
 * must assign progressBar, and constructContent must place icon and bottomView into the table.
 * Both run before the subclass's own initializers, so they may use only what this constructor has
 * already built. Subclasses fill the card in setData.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public abstract class ASMMiniCardWidget <T> extends Table {

    protected final Image border;
    protected ILabel cardNameLabel;
    protected Table cardNameOverlay;
    protected ASMCardProgressbar<T> progressBar;
    protected final Image icon;
    protected final Table bottomView;

    public ASMMiniCardWidget () {

        border = new Image();
        border.setFillParent(true);
        border.setTouchable(Touchable.disabled);

        icon = new Image();
        bottomView = new Table();
        bottomView.add(progressBar);
        initProgressbar();

        // The progress bar fills the strip's width, inset 49 on the left and 16 on the right, at a
        // fixed height of 55.
        bottomView.add(progressBar).growX().spaceTop(8).padLeft(49).padRight(16).height(55);
        constructContent();
        // Adding the border after constructContent puts it above the laid-out content; the name
        // ribbon is added after it and ends up on top.
        addActor(border);
        initCardNameOverlay();
    }

    protected void initCardNameOverlay() {
        Table textBackground = new Table();
        cardNameLabel = Labels.make(GameFont.STROKED_22);
        cardNameLabel.setAlignment(Align.center);
        cardNameLabel.setWrap(true);
        // A translucent black background, rounded only at the top, keeps the name readable over
        // the icon.
        textBackground.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#00000099")));
        // The label width is 75% of this card's width, so the name wraps in proportion to the
        // card's size.
        textBackground.add(cardNameLabel).width(Value.percentWidth(.75f, this)).padBottom(11);
        cardNameOverlay = new Table();
        cardNameOverlay.setFillParent(true);
        cardNameOverlay.add(textBackground).expand().top().growX().pad(1);

        addActor(cardNameOverlay);
    }

    protected void setRarityColors(PeacefulRarity rarity) {
        RarityStyle style = rarity.getStyle();

        setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));

        bottomView.setBackground(Squircle.SQUIRCLE_25_BTM.getDrawable(style.getBorderColor()));

        // The border uses the same 35 squircle as the background so their outlines line up.
        border.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(style.getBorderColor()));
    }

    public abstract void setData(T data);

    protected abstract void constructContent();

    protected abstract void initProgressbar();

}
