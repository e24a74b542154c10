/*
 * Factory methods that build ILabel instances, fetching the LabelStyle from the Resources service
 * via API and applying a color that defaults to white. The FontSize/FontType overloads look the
 * style up by size and type, and the Font overloads look it up by font name. makeRunning builds an
 * IRunningLabel instead.
 */
package com.dralevia.engine.fonts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.IRunningLabel;
import com.dralevia.engine.resources.Resources;
import lombok.Builder;

public class Labels {

    public static ILabel make(FontSize fontSize, FontType type) {
        return make(fontSize, type, Color.WHITE, "");
    }

    public static ILabel make(FontSize fontSize, FontType type, Color color) {
        return make(fontSize, type, color, "");
    }

    public static ILabel make(FontSize fontSize, FontType type, CharSequence text) {
        return make(fontSize, type, Color.WHITE, text);
    }

    public static ILabel make(FontSize fontSize, FontType type, Color color, CharSequence text) {
        Label.LabelStyle style = API.get(Resources.class).getLabelStyle(fontSize.getSize(), type);
        // The third argument is the FontType's font name, while the Font overloads below pass
        // getFontType().
        ILabel label = new ILabel(text, style, type.getFontName());
        label.setColor(color);
        return label;
    }

    public static ILabel make(Font type) {
        return make(type, Color.WHITE, "");
    }

    public static ILabel make(Font type, Color color) {
        return make(type, color, "");
    }

    public static ILabel make(Font type, CharSequence text) {
        return make(type, Color.WHITE, text);
    }

    public static ILabel make(Font type, Color color, CharSequence text) {
        Label.LabelStyle style = API.get(Resources.class).getLabelStyle(type.getFontName());
        ILabel label = new ILabel(text, style, type.getFontType());
        label.setColor(color);
        return label;
    }

    /**
     * Lombok generates a builder for this overload. Fields left unset arrive as null, 0 or false,
     * and the null color and 0 alignment are mapped here to white and left.
     */
    @Builder
    public static ILabel make(Font font, Color color, CharSequence text, int align, boolean wrap, boolean ellipsis) {
        Label.LabelStyle style = API.get(Resources.class).getLabelStyle(font.getFontName());
        ILabel label = new ILabel(text, style, font.getFontType());
        label.setColor((color == null) ? Color.WHITE : color);
        label.setAlignment((align == 0) ? Align.left : align);
        label.setWrap(wrap);
        label.setEllipsis(ellipsis);
        return label;
    }

    /**
     * The color is applied exactly as given, with no white default.
     */
    public static IRunningLabel makeRunning(Font type, Color color, CharSequence text) {
        IRunningLabel label = new IRunningLabel(type);
        label.setText(text);
        label.setColor(color);
        return label;
    }
}
