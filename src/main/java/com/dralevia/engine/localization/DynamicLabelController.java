/*
 * Picks, from a registered font family, the font whose rendering of a label's text still fits a
 * chosen fraction of the label's size, applies its style, and resizes the label around the result.
 * Data holds each label's settings and a dirty flag. enable records the label's own style and runs
 * a first update, validate updates only when dirty and a font type is set, and disable restores
 * the recorded style. All measuring goes through one static GlyphLayout, so each call overwrites
 * the previous measurement.
 */
package com.dralevia.engine.localization;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.FontRegistry;
import com.dralevia.engine.resources.Resources;

public class DynamicLabelController {

    private static final GlyphLayout layout = new GlyphLayout();

    public static void enable(Data data) {
        // Captured before the first update, so disable can return to the label's own style.
        data.baseStyle = data.label.getStyle();
        data.markDirty();
        validate(data);
    }

    public static void disable(Data data) {
        // Clearing dirty makes later validate calls return early until markDirty is called again.
        data.dirty = false;
        if (data.baseStyle != null) {
            data.label.applyStyleFromController(data.baseStyle);
        }
    }

    public static void validate(Data data) {
        if (!data.dirty || !data.canUpdate()) {
            return;
        }
        update(data);
    }

    public static void update(Data data) {
        applyBestFittingFont(data);
        data.dirty = false;
    }

    // Picks the last font of the family, in order, that still fits the label before the first one that doesn't
    private static void applyBestFittingFont(Data data) {
        // Example with label width 200 and fill 0.8: maxWidth is 160. If the family's fonts
        // measure 120, 150 and 170 wide and all heights fit, BOTH mode picks the second and stops
        // at the third.
        Array<Font> family = FontRegistry.getFamily(data.getFontType());
        if (family == null || family.isEmpty()) {
            return;
        }
        Resources resources = API.get(Resources.class);

        float fillX = normalized(data.getFillXFraction());
        float fillY = normalized(data.getFillYFraction());
        float maxWidth = data.label.getWidth() * fillX;
        float maxHeight = data.label.getHeight() * fillY;

        CharSequence text = data.label.getText() != null ? data.label.getText() : "";
        // The first font stays the fallback even when it does not fit or has no style, so a font
        // is always chosen.
        Font best = family.first();

        for (Font font : family) {
            Label.LabelStyle style = resources.getLabelStyle(font.getFontName());
            if (style == null || style.font == null) {
                // A font without a usable style is skipped without ending the scan.
                continue;
            }
            layout.setText(style.font, text);
            boolean widthFits = layout.width <= maxWidth;
            boolean heightFits = layout.height <= maxHeight;
            boolean fitsConstraint = fits(data.getFitMode(), widthFits, heightFits);

            if (fitsConstraint) {
                best = font;
            } else {
                break;
            }
        }

        Label.LabelStyle targetStyle = resources.getLabelStyle(best.getFontName());
        if (targetStyle != null && targetStyle.font != null) {
            // Restyling and resizing happen only when the chosen font object differs from the
            // current one, so an unchanged result costs no layout work.
            if (data.label.getStyle().font != targetStyle.font) {
                data.label.applyStyleFromController(targetStyle);
                adjustLabelSize(data, layout, text, fillX, fillY);
            }
        }
    }

    /**
     * Sizes the label so the text takes up the fill fraction: text 90 wide with fillX 0.75 gives a
     * target width of 120. Differences under half a unit are ignored. WIDTH mode keeps the width
     * and adapts the height, and HEIGHT mode does the reverse.
     */
    private static void adjustLabelSize(Data data, GlyphLayout layout, CharSequence text, float fillX, float fillY) {
        // Re-measures with the newly applied font, since the shared layout still holds the last
        // font tried in the scan, which may be a rejected one.
        layout.setText(data.label.getStyle().font, text);
        float targetWidth = layout.width / fillX;
        float targetHeight = layout.height / fillY;
        switch (data.getFitMode()) {
            case WIDTH -> {
                if (Math.abs(data.label.getHeight() - targetHeight) > 0.5f) {
                    data.label.setHeight(targetHeight);
                }
            }
            case HEIGHT -> {
                if (Math.abs(data.label.getWidth() - targetWidth) > 0.5f) {
                    data.label.setWidth(targetWidth);
                }
            }
            case BOTH -> {
                if (Math.abs(data.label.getWidth() - targetWidth) > 0.5f) {
                    data.label.setWidth(targetWidth);
                }
                if (Math.abs(data.label.getHeight() - targetHeight) > 0.5f) {
                    data.label.setHeight(targetHeight);
                }
            }
            default -> {
            }
        }
        data.label.invalidateHierarchy();
    }

    private static boolean fits(FitMode mode, boolean widthFits, boolean heightFits) {
        return switch (mode) {
            case WIDTH -> widthFits;
            case HEIGHT -> heightFits;
            // Covers BOTH, which needs both sides to fit.
            default -> widthFits && heightFits;
        };
    }

    private static float normalized(float fraction) {
        // Zero or a negative value means the full size; values above 1 pass through unchanged.
        return fraction <= 0f ? 1f : fraction;
    }

    public enum FitMode {
        BOTH,
        WIDTH,
        HEIGHT
    }

    public static class Data {
        private final ILabel label;
        private FitMode fitMode = FitMode.BOTH;
        private String fontType;
        private float fillXFraction = 1f;
        private float fillYFraction = 1f;
        private Label.LabelStyle baseStyle;
        private boolean controllerApplyingStyle;
        private boolean dirty;

        public Data(ILabel label) {
            this.label = label;
        }

        public ILabel getLabel() {
            return label;
        }

        public FitMode getFitMode() {
            return fitMode;
        }

        public void setFitMode(FitMode fitMode) {
            this.fitMode = fitMode;
        }

        public String getFontType() {
            return fontType;
        }

        public void setFontType(String fontType) {
            this.fontType = fontType;
        }

        public float getFillXFraction() {
            return fillXFraction;
        }

        public void setFillXFraction(float fillXFraction) {
            this.fillXFraction = fillXFraction;
        }

        public float getFillYFraction() {
            return fillYFraction;
        }

        public void setFillYFraction(float fillYFraction) {
            this.fillYFraction = fillYFraction;
        }

        public Label.LabelStyle getBaseStyle() {
            return baseStyle;
        }

        public void setBaseStyle(Label.LabelStyle baseStyle) {
            this.baseStyle = baseStyle;
        }

        public boolean isControllerApplyingStyle() {
            return controllerApplyingStyle;
        }

        public void setControllerApplyingStyle(boolean controllerApplyingStyle) {
            this.controllerApplyingStyle = controllerApplyingStyle;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        public boolean canUpdate() {
            // Without a font type there is no family to choose from, so validate does nothing.
            return fontType != null;
        }

        public void markDirty() {
            this.dirty = true;
        }
    }
}
