/*
 * Title label on a coloured background, with a translucent shine stripe drawn over the background
 * and two pulsing shine images near the top-left. Instances come only from the two factories,
 * which set the background and the stripe's x offset. drawBackground draws the background, then
 * the stripe at the full height of the widget, then resets the batch colour. The overlay is a
 * child that fills the widget, so the pulsing images are drawn over the label.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ShinyTitleWidget extends Table {
    private float offset;
    private final TextureRegion region;
    private final Color shineColor;
    private final ILabel titleLabel;

    private ShinyTitleWidget(String title, GameFont fontSize) {
        region = API.get(Resources.class).getRegion("ui-inline-offers-profit-shine-widget");
        shineColor = new Color(Color.WHITE);
        // A copy of white is made so that setting its alpha to 0.56 does not change the shared
        // constant.
        shineColor.a = 0.56f;

        titleLabel = Labels.make(fontSize, ColorLibrary.WHITE.getColor(), title);

        Image shineWidget = new Image(Resources.getDrawable("ui-inline-offers-profit-shine-widget"));
        shineWidget.setScaling(Scaling.fit);

        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.left().top();

        Image leftBackground = new Image(Resources.getDrawable("ui-shine-background"));
        Image rightBackground = new Image(Resources.getDrawable("ui-shine-background"));
        initAnimations(leftBackground, 0f);
        // Each cycle lasts the delay plus 0.6 + 0.35 + 0.72 seconds, which is 1.67 s on the left
        // and 1.77 s on the right, so the two pulses drift apart over time.
        initAnimations(rightBackground, 0.1f);
        overlay.add(leftBackground).size(60).pad(25);
        // The negative padding pulls the smaller image up against its neighbour so the two
        // overlap.
        overlay.add(rightBackground).size(40).pad(-15).top();

        add(titleLabel);
        addActor(overlay);
    }

    public static ShinyTitleWidget MAKE_FOR_CHEST_INFO(String title) {
        ShinyTitleWidget widget = new ShinyTitleWidget(title, GameFont.STROKED_36);
        widget.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#f8a92f")));
        // The stripe is drawn 780 units from the widget's left edge here and 50 in the starter
        // pack version.
        widget.offset = 780;
        widget.getCell(widget.titleLabel).padBottom(10);
        return widget;
    }

    public static ShinyTitleWidget MAKE_FOR_STARTER_PACK(String title, Color color) {
        ShinyTitleWidget widget = new ShinyTitleWidget(title, GameFont.BOLD_36);
        widget.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(color));
        widget.offset = 50;
        return widget;
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y){
        super.drawBackground(batch, parentAlpha, x, y);
        batch.setColor(shineColor);
        // The stripe uses the region's own width but is stretched to the widget's height.
        batch.draw(region, x+offset, y, region.getRegionWidth(), getHeight());
        // The batch colour is reset so that whatever is drawn after this is not tinted with the
        // shine alpha.
        batch.setColor(Color.WHITE);
    }

    private void initAnimations(Image background, float delay) {
        // Runs forever: wait for the delay, fade in, hold for 0.35 s, fade out, and start again.
        background.addAction(Actions.forever(Actions.sequence(Actions.delay(delay), CustomActions.fadeIn(0.6f), Actions.delay(0.35f), CustomActions.fadeOut(0.72f))));
    }
}
