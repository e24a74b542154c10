/*
 * Builds a placeholder card for content that is not available yet. A dark squircle background,
 * border and shadows frame a clipped, staggered grid of skull pattern images. A wrapped, centered
 * "coming soon" label sits above the grid.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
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

public class ComingSoonWidget extends ElevatedCard {

    private final static int SKULL_SIZE = 180;
    private final static int HORIZONTAL_SPACE = 100;
    private final static int VERTICAL_SPACE = 20;
    /**
     * Y_OFFSET is 20 + 70 = 90. It pushes the bottom row below the card's bottom edge, where
     * clipping cuts it.
     */
    private final static int Y_OFFSET = VERTICAL_SPACE + 70;

    public ComingSoonWidget() {
        super(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getRegionName());

        setInnerShadowColor(Color.valueOf("00000044"));
        setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#231f1e")));
        setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#504541")));



        outerShadow.setShadowDrawable(Squircle.SQUIRCLE_60.getDrawable(Color.BLACK));
        outerShadow.setShadowHeight(130f);
        // The outer shadow is offset by the same gap used between pattern rows.
        outerShadow.setOffsetY(VERTICAL_SPACE);

        ILabel label = Labels.make(GameFont.STROKED_50, Color.valueOf("#f4e7de"), I18NKeys.COMING_SOON.getKey());
        label.setAlignment(Align.center);
        label.setWrap(true);

        // The pattern is added before the label, and label.toFront then keeps the label drawn
        // above the skulls.
        setupBackground();

        add(label).width(900f).padBottom(10f);
        label.toFront();
    }

    private void setupBackground() {
        Table table = new Table();
        table.setFillParent(true);
        Drawable bgDrawable = Resources.getDrawable("game-ui-missions-pattern-zombie-2");
        for (int i = 0; i < 5; i++) {
            for (int k = 0; k < 5; k++) {
                Image skull = new Image(bgDrawable);
                skull.setSize(SKULL_SIZE, SKULL_SIZE);

                skull.setScaling(Scaling.fit);
                skull.setAlign(Align.center);

                // Odd rows start 80 units further right than even rows (100 versus 20), which
                // staggers the grid. For example, row 1, column 2 lands at x = 2*280 + 100 = 660
                // and y = 1*200 - 90 = 110.
                skull.setPosition(k * (SKULL_SIZE + HORIZONTAL_SPACE) + (i % 2 == 0 ? 20: HORIZONTAL_SPACE),
                        i * (SKULL_SIZE + VERTICAL_SPACE) - Y_OFFSET);
                // Each skull is placed with addActor and an absolute position, so table layout
                // cells do not move it.
                table.addActor(skull);
            }
            table.row();
        }

        // Clipping cuts off skulls that extend past the card, such as the bottom row at y = -90 or
        // columns beyond the card's width.
        table.setClip(true);
        addActor(table);

    }
}
