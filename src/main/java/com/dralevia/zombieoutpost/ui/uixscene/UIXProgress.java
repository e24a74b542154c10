/*
 * Builds a bordered, labeled progress bar from the attributes of an XML element and places it so
 * it fills this table. The bar is created only in initFromXML, so that call must come before any
 * of the setters. Each setter passes its arguments straight to the bar.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

import java.util.Locale;

public class UIXProgress extends UIXTable {

    private BorderedLabeledProgressBar progressBar;

    public BorderedLabeledProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void initFromXML(UIXScene sceneRef, XmlReader.Element elementLevel) throws UIXException {
        Color color = sceneRef.getColorFromString(elementLevel.getAttribute("color", null));
        // The squircle size picks the texture region names: the default 16 gives
        // "ui/ui-white-squircle-16" for the bar and "ui/ui-white-squircle-border-16" for its
        // border.
        final int squircleSize = elementLevel.getIntAttribute("squircle", 16);
        // The font name is upper-cased with Locale.ROOT, so "stroked_20" maps to the STROKED_20
        // constant whatever the device locale is; a name with no matching constant makes valueOf
        // throw IllegalArgumentException.
        GameFont gameFont = GameFont.valueOf(elementLevel.getAttribute("font", "stroked_20").toUpperCase(Locale.ROOT));
        final String maxedKey = elementLevel.getAttribute("progressBarMaxKey", I18NKeys.MAX_UPPERCASE.getKey());
        progressBar = new BorderedLabeledProgressBar("ui/ui-white-squircle-" + squircleSize, "ui/ui-white-squircle-" + squircleSize, "ui/ui-white-squircle-border-" + squircleSize,
                Color.valueOf("#6b6a6a"),
                color,
                Color.valueOf("#484747"),
                gameFont) {
            // The anonymous subclass hands the bar the maxed-text key read from XML, which
            // defaults to the key of I18NKeys.MAX_UPPERCASE.
            @Override
            public String getMaxedKey() {
                return maxedKey;
            }
        };
        progressBar.setFillPadding(4);

        boolean showLabel = elementLevel.getBoolean("showLabel", true);
        progressBar.getProgressBarLabel().setVisible(showLabel);

        add(progressBar).grow();

        if (!elementLevel.getBooleanAttribute("showLabel", true)) {
            progressBar.getProgressBarLabel().setVisible(false);
        }

        // With no attributes the bar starts at 0 of 1.
        float value = elementLevel.getFloatAttribute("value", 0f);
        float max = elementLevel.getFloatAttribute("max", 1f);
        progressBar.setProgress(value, max);
    }

    public void setProgress(float start, float max, boolean cakeWalkEnabled) {
        progressBar.setProgress(start, max, cakeWalkEnabled);
    }

    public void setProgress(float start, float max) {
        progressBar.setProgress(start, max);
    }

    public void setMaxProgress(float value) {
        progressBar.setMaxProgress(value);
    }

    public void setCurrentProgress(float value) {
        progressBar.setCurrentProgress(value);
    }

    public void setCurrentProgress(float value, boolean invalidate) {
        progressBar.setCurrentProgress(value, invalidate);
    }

    public void setMaxed() {
        progressBar.setMaxed();
    }

    public void setCustomText(CharSequence charSequence) {
        progressBar.setCustomText(charSequence);
    }

    public void setTextColor(Color color) {
        progressBar.setTextColor(color);
    }
}
