/*
 * Parses a Hiero-style key=value font config into FreeType generator parameters, plus a font name
 * and its fallback. readConfigInternal walks the lines and writes font, glyph and padding keys
 * directly. Effect keys go through configureEffects, which dispatches on the most recent
 * effect.class line. Percentages and the shadow angle and distance are held in a TmpEffects
 * instance and turned into pixels when enough is known, both while keys arrive and again after the
 * loop. The font name and glyph set are adjusted through the selected language, read from
 * UserPreferences via API.
 */
package com.dralevia.engine.fonts;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorPMA;
import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.UserPreferences;

public class HieroReader {

    /**
     * The size comes from the file's font.size line.
     */
    public static HieroData readConfig(FileHandle file) {
        return readConfigInternal(file, null);
    }

    /**
     * Forces the given size; any font.size line in the file is ignored.
     */
    public static HieroData readConfig(FileHandle file, int overrideSize) {
        return readConfigInternal(file, overrideSize);
    }

    /**
     * A null explicitSize lets the file decide the size. A malformed number in any parsed key
     * throws NumberFormatException out of this method, and keys that neither match a case nor
     * start with effect are dropped.
     */
    public static HieroData readConfigInternal(FileHandle file, Integer explicitSize) {
        String data = file.readString();

        HieroData result = new HieroData();
        // An alias of result.config, so every write to parameter lands in the returned data.
        FreeTypeFontGeneratorPMA.FreeTypeFontParameter parameter = result.config;
        TmpEffects tmp = new TmpEffects();  // temporary store for % values, shadow distance/angle
        // Effect keys that come before any effect.class line match no handler and are ignored.
        String effectType = "";      // needed to know if effect belongs to Outline/Shadow/etc

        // Applied before the loop, which skips font.size lines, so the effect values computed
        // inside it use the passed-in size.
        if (explicitSize != null) {
            parameter.size = explicitSize;
        }

        // Splits on \n only; the trim below removes the trailing \r left by CRLF line endings.
        for (String line : data.split("\n")) {
            if (line == null) continue;

            line = line.trim();
            if (line.isEmpty()) continue;

            int equalsIndex = line.indexOf('=');
            if (equalsIndex < 0) continue;

            // Splits at the first '=', so a value may itself contain '='.
            String key = line.substring(0, equalsIndex).trim();
            String value = line.substring(equalsIndex + 1).trim();

            //skip font.size if explicit size is set
            if ("font.size".equals(key) && explicitSize != null) {
                continue;
            }

            switch (key) {
                case "font.name":
                    result.fallback = value;
                    // fallback keeps the name as written, and fontName holds the language-adjusted
                    // one.
                    result.fontName = langFontOverride(value);
                    break;
                case "font.size":
                    parameter.size = Integer.parseInt(value);
                    break;
                case "font.mono":
                    parameter.mono = Boolean.parseBoolean(value);
                    break;
                case "font.gamma":
                    parameter.gamma = Float.parseFloat(value);
                    break;

                case "glyph.text":
                    parameter.characters = applyLangData(value);
                    break;

                case "pad.advance.x":
                    // Padding values go through toPx, e.g. 10% with size 40 gives 4 px. Lines are
                    // read in file order, so without an explicit size a percentage above the
                    // font.size line resolves against whatever size is set at that point.
                    parameter.spaceX = toPx(value, effectiveSize(parameter.size, explicitSize));
                    break;
                case "pad.advance.y":
                    parameter.spaceY = toPx(value, effectiveSize(parameter.size, explicitSize));
                    break;

                case "pad.left":
                    parameter.padLeft = toPx(value, effectiveSize(parameter.size, explicitSize));
                    break;
                case "pad.right":
                    parameter.padRight = toPx(value, effectiveSize(parameter.size, explicitSize));
                    break;
                case "pad.top":
                    parameter.padTop = toPx(value, effectiveSize(parameter.size, explicitSize));
                    break;
                case "pad.bottom":
                    parameter.padBottom = toPx(value, effectiveSize(parameter.size, explicitSize));
                    break;

                // Effects
                case "effect.class":
                    // Later effect keys are read under this class until the next effect.class
                    // line.
                    effectType = value;
                    break;

                default:
                    // Prefix match, so keys such as effect.Color reach the handler for the current
                    // effect class.
                    if (key.startsWith("effect")) {
                        configureEffects(parameter, key, effectType, value, tmp);
                    }
                    break;
            }
        }

        // convert temporary % values after parameters loaded
        if (!Float.isNaN(tmp.outlineWidthPercent) && parameter.size > 0) {
            parameter.borderWidth = parameter.size * (tmp.outlineWidthPercent / 100f);
        }

        // if no explicit offsets but we have angle+distance, compute shadow offsets
        if (parameter.shadowOffsetX == 0 && parameter.shadowOffsetY == 0 && !Float.isNaN(tmp.shadowAngleDeg)) {
            float angleRad = tmp.shadowAngleDeg * MathUtils.degreesToRadians;
            if (!Float.isNaN(tmp.shadowDistancePercent) && parameter.size > 0) {
                // The distance is rounded to whole pixels before the angle is applied.
                int dist = MathUtils.round(parameter.size * tmp.shadowDistancePercent / 100f);
                parameter.shadowOffsetX = MathUtils.round(dist * MathUtils.cos(angleRad));
                parameter.shadowOffsetY = MathUtils.round(dist * MathUtils.sin(angleRad));
            } else if (!Float.isNaN(tmp.shadowDistancePx)) {
                parameter.shadowOffsetX = MathUtils.round(tmp.shadowDistancePx * MathUtils.cos(angleRad));
                parameter.shadowOffsetY = MathUtils.round(tmp.shadowDistancePx * MathUtils.sin(angleRad));
            }
        }

        // These three settings are fixed for every config, whatever the file contains.
        parameter.kerning = true;
        parameter.minFilter = Texture.TextureFilter.Nearest;
        parameter.hinting = FreeTypeFontGeneratorPMA.Hinting.Full;

        result.config = parameter;
        return result;
    }

    private static void configureEffects(FreeTypeFontGeneratorPMA.FreeTypeFontParameter p,
                                         String key,
                                         String effectType,
                                         String value,
                                         TmpEffects tmp) {
        // A suffix match lets a package-qualified class name select its handler; under any other
        // class the key goes unused.
        if (effectType.endsWith("ColorEffect")) {
            configureColorEffect(p, key, value);
        } else if (effectType.endsWith("OutlineEffect")) {
            configureOutlineEffect(p, key, value, tmp);
        } else if (effectType.endsWith("ShadowEffect")) {
            configureShadowEffect(p, key, value, tmp);
        }
    }

    private static void configureColorEffect(FreeTypeFontGeneratorPMA.FreeTypeFontParameter p,
                                             String key, String value) {
        switch (key) {
            // Color.valueOf parses a hex color string.
            case "effect.Color": p.color = Color.valueOf(value); break;
        }
    }

    private static void configureOutlineEffect(FreeTypeFontGeneratorPMA.FreeTypeFontParameter p,
                                               String key,
                                               String value,
                                               TmpEffects tmp) {
        switch (key) {
            case "effect.Color":    p.borderColor = Color.valueOf(value); break;
            case "effect.Width":
                // The percentage is also stored so the post-loop pass can rescale it once the
                // final size is known.
                if (value.endsWith("%")) {
                    tmp.outlineWidthPercent = Float.parseFloat(value.substring(0, value.length() - 1));
                    if (p.size > 0) {
                        p.borderWidth = p.size * (tmp.outlineWidthPercent / 100f);
                    }
                } else {
                    p.borderWidth = Float.parseFloat(value);
                    // Clearing the percentage stops the post-loop pass from overwriting this pixel
                    // width.
                    tmp.outlineWidthPercent = Float.NaN;
                }
                break;

            case "effect.Join":
                // the value is only validated; any join yields straight borders
                Integer.parseInt(value);
                p.borderStraight = true;
                break;
        }
    }

    private static void configureShadowEffect(FreeTypeFontGeneratorPMA.FreeTypeFontParameter p,
                                              String key,
                                              String value,
                                              TmpEffects tmp) {
        switch (key) {
            case "effect.Color":
                p.shadowColor = Color.valueOf(value);
                break;
            case "effect.Opacity":
                // Opacity may arrive before Color, so black supplies a color to carry the alpha; a
                // later effect.Color line replaces the whole color, this alpha included.
                if (p.shadowColor == null) {
                    p.shadowColor = new Color(Color.BLACK);
                }
                p.shadowColor.a = Float.parseFloat(value);
                break;

            case "effect.X distance":
                // The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
                p.shadowOffsetX = (int) Float.parseFloat(value);
                break;
            case "effect.Y distance":
                p.shadowOffsetY = (int) Float.parseFloat(value);
                break;

            // Angle and distance may come in either order, and whichever arrives second computes
            // the offsets; pairs that still leave both offsets at 0 are finished by the post-loop
            // pass.
            case "effect.Distance":
                if (value.endsWith("%")) {
                    tmp.shadowDistancePercent = Float.parseFloat(value.substring(0, value.length() - 1));
                    // compute offsets if angle already known
                    if (!Float.isNaN(tmp.shadowAngleDeg) && p.size > 0) {
                        int dist = MathUtils.round(p.size * tmp.shadowDistancePercent / 100f);
                        float angleRad = tmp.shadowAngleDeg * MathUtils.degreesToRadians;
                        p.shadowOffsetX = MathUtils.round(dist * MathUtils.cos(angleRad));
                        p.shadowOffsetY = MathUtils.round(dist * MathUtils.sin(angleRad));
                    }
                } else {
                    tmp.shadowDistancePx = Float.parseFloat(value);
                    // compute offsets if angle already known
                    if (!Float.isNaN(tmp.shadowAngleDeg)) {
                        float angleRad = tmp.shadowAngleDeg * MathUtils.degreesToRadians;
                        p.shadowOffsetX = MathUtils.round(tmp.shadowDistancePx * MathUtils.cos(angleRad));
                        p.shadowOffsetY = MathUtils.round(tmp.shadowDistancePx * MathUtils.sin(angleRad));
                    }
                    // This makes the post-loop pass use the pixel distance. A later effect.Angle
                    // line only reacts to a percentage, so a pixel distance followed by an angle
                    // is resolved after the loop.
                    tmp.shadowDistancePercent = Float.NaN;
                }
                break;

            case "effect.Angle":
                // Example: angle 0 with a known 5% at size 20 gives dist 1 and offsets (1, 0).
                tmp.shadowAngleDeg = Float.parseFloat(value);
                // compute offsets if distance already known
                if (!Float.isNaN(tmp.shadowDistancePercent) && p.size > 0) {
                    int dist = MathUtils.round(p.size * tmp.shadowDistancePercent / 100f);
                    float angleRad = tmp.shadowAngleDeg * MathUtils.degreesToRadians;
                    p.shadowOffsetX = MathUtils.round(dist * MathUtils.cos(angleRad));
                    p.shadowOffsetY = MathUtils.round(dist * MathUtils.sin(angleRad));
                }
                break;
        }
    }

    private static String langFontOverride(String value) {
        // The name passes through the currently selected language's overrideFont, so the result
        // depends on the language at the time of the read.
        return API.get(UserPreferences.class).getUserPrefData().userSelectedLanguage.overrideFont(value);
    }

    /**
     * Resolved at read time; text without the {alphabet} token is returned unchanged.
     */
    private static String applyLangData(String alphabet) {
        return alphabet.replace("{alphabet}",
                API.get(UserPreferences.class).getUserPrefData().userSelectedLanguage.getChars());
    }

    /**
     * An explicit size wins. Otherwise the config size is used, clamped to at least 0, so a
     * negative size makes percentages resolve to 0 px.
     */
    private static int effectiveSize(int configSize, Integer explicitSize) {
        if (explicitSize != null) return explicitSize;
        int size = configSize;
        if (size <= 0) size = 0;
        return size;
    }

    // helper: parse "12" or "12%" or "12 #comment" into px (rounded)
    private static int toPx(String raw, int size) {
        // strip comment
        String v = raw.split("#", 2)[0].trim();
        // Empty or comment-only values give 0.
        if (v.isEmpty()) return 0;
        if (v.endsWith("%")) {
            float pct = Float.parseFloat(v.substring(0, v.length() - 1));
            // Example: 25% with size 16 gives round(4.0) = 4.
            return MathUtils.round(size * (pct / 100f));
        }
        // Plain numbers are truncated rather than rounded, e.g. 3.9 gives 3.
        return (int) Float.parseFloat(v);
    }

    /**
     * Output of one read: fontName is the language-adjusted name, fallback the name as written in
     * the file, and config the generator parameters.
     */
    public static class HieroData {
        public String fontName;
        public FreeTypeFontGeneratorPMA.FreeTypeFontParameter config;
        public String fallback;

        public HieroData() {
            config = new FreeTypeFontGeneratorPMA.FreeTypeFontParameter();
        }
    }

    /**
     * Scratch values for one read; NaN marks a value the file did not give.
     */
    private static class TmpEffects {
        float outlineWidthPercent = Float.NaN;
        float shadowDistancePercent = Float.NaN;
        float shadowDistancePx = Float.NaN;
        float shadowAngleDeg = Float.NaN;
    }
}
