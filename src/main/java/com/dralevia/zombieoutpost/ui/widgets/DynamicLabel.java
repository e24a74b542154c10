/*
 * A libGDX label that, whenever its size changes, swaps to the largest font of its own font type
 * whose rendered text fits inside a fraction of its width and height. The make factories set the
 * starting style, the fill fractions and the color; sizeChanged then calls updateStyle, which
 * measures the text in each font listed in GameFont.typeMap for that type.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;

public class DynamicLabel extends ILabel {

    /**
     * Shared by every instance and overwritten on each measurement in updateStyle.
     */
    private static final GlyphLayout glyphLayout = new GlyphLayout();

    public DynamicLabel(CharSequence text, LabelStyle style, GameFont gameFont) {
        super(text, style, gameFont.getFontType());

        this.defaultFont = gameFont;

    }

    private float fillXFraction;
    private float fillYFraction;

    private final GameFont defaultFont;

    // picks the largest font of the same type that still fits the label bounds
    private void updateStyle() {
        Resources resources = API.get(Resources.class);

        Array<GameFont> dynamicFontArray = GameFont.typeMap.get(defaultFont.getFontType());

        // The first font is applied even when it does not fit.
        GameFont currentlyOptimalFont = dynamicFontArray.first();

        // The loop stops at the first font that fails, so later fonts in the list are never tried.
        for (GameFont gameFont : dynamicFontArray) {
            LabelStyle labelStyle = resources.getLabelStyle(gameFont.getFontName());

            BitmapFont font = labelStyle.font;
            glyphLayout.setText(font, getText());

            // The comparison is strict: with a height of 40 and a fraction of 1, text 40 high does
            // not fit.
            boolean heightFits = glyphLayout.height < getHeight() * fillYFraction;
            boolean widthFits = glyphLayout.width < getWidth() * fillXFraction;

            if (widthFits && heightFits) {
                currentlyOptimalFont = gameFont;
            } else {
                break;
            }
        }

        setStyle(resources.getLabelStyle(currentlyOptimalFont.getFontName()));
    }

    public static DynamicLabel make(GameFont defaultFont, Color color, CharSequence text) {
        // Fractions of 1 let the text use the full width and height.
        return make(defaultFont, color, text, 1, 1);
    }

    public static DynamicLabel make(GameFont defaultFont, Color color, CharSequence text, float fillXFraction, float fillYFraction) {
        Resources resources = API.get(Resources.class);
        LabelStyle labelStyle = resources.getLabelStyle(defaultFont.getFontName());
        DynamicLabel dynamicLabel = new DynamicLabel(text, labelStyle, defaultFont);
        dynamicLabel.fillYFraction = fillYFraction;
        dynamicLabel.fillXFraction = fillXFraction;
        dynamicLabel.setColor(color);
        return dynamicLabel;
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // sizeChanged can run inside the superclass constructor before defaultFont is assigned,
        // and this check skips fitting then.
        if (defaultFont == null) return;

        updateStyle();
    }
}
