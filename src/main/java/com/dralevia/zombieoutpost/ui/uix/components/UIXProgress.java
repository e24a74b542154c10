/*
 * Builds a bordered, labeled progress bar from XML attributes and makes it the table's only,
 * growing cell. Every other method forwards straight to that bar, so initFromXML must run first,
 * because the bar is created there.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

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
    public void initFromXML(UIXScene sceneRef, XmlReader.Element meta) throws UIXException {

        // The color attribute is the only colour taken from XML; the other two colours passed to
        // the bar are fixed hex values.
        String primaryColor = meta.getAttribute("color", null);
        Color color = sceneRef.getColorFromString(primaryColor);

        // The squircle size picks atlas regions by suffix, so the default 16 gives
        // ui-white-squircle-16 and ui-white-squircle-border-16. Font names are upper-cased with
        // Locale.ROOT so that lower-case XML values match GameFont constants.
        int squircle = meta.getIntAttribute("squircle", 16);
        String font = meta.getAttribute("font", GameFont.STROKED_20.name()).toUpperCase(Locale.ROOT);
        String maxedKey = meta.getAttribute("progressBarMaxKey", I18NKeys.MAX_UPPERCASE.getKey());

        // The anonymous subclass makes getMaxedKey return the key from the XML, or the
        // MAX_UPPERCASE key by default.
        progressBar = new BorderedLabeledProgressBar("ui-white-squircle-" + squircle, "ui-white-squircle-" + squircle, "ui-white-squircle-border-" + squircle, Color.valueOf("#6b6a6a"), color, Color.valueOf("#484747"), GameFont.valueOf(font)) {
            @Override
            public String getMaxedKey() {
                return maxedKey;
            }
        };
        progressBar.setFillPadding(4);

        boolean showLabel = meta.getBoolean("showLabel", true);
        progressBar.getProgressBarLabel().setVisible(showLabel);

        add(progressBar).grow();

        if (!meta.getBooleanAttribute("showLabel", true)) {
            progressBar.getProgressBarLabel().setVisible(false);
        }

        // Without value and max attributes the bar starts at 0 of 1, i.e. empty.
        progressBar.setProgress(meta.getFloatAttribute("value", 0), meta.getFloatAttribute("max", 1));
    }
    public void setProgress(float current, float max, boolean animate) {
        progressBar.setProgress(current, max, animate);
    }

    public void setProgress(float current, float max) {
        progressBar.setProgress(current, max);
    }

    public void setMaxProgress(float max) {
        progressBar.setMaxProgress(max);
    }

    public void setCurrentProgress(float value) {
        progressBar.setCurrentProgress(value);
    }

    public void setCurrentProgress(float value, boolean animate) {
        progressBar.setCurrentProgress(value, animate);
    }

    public void setMaxed() {
        progressBar.setMaxed();
    }

    public void setCustomText(CharSequence value) {
        progressBar.setCustomText(value);
    };

    public void setTextColor(Color color) {
        progressBar.setTextColor(color);
    }
}
