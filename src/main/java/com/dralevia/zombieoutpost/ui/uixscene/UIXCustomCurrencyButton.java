/*
 * Lets a mission-currency cost button be declared as a UIX XML element. Style, font, text colour
 * and label key come from attributes and element text, and optional attributes add a notification
 * badge and label wrapping. After that the badge follows affordability: it is shown when the
 * button becomes affordable and hidden when it doesn't.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.buttons.EasyMissionsCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;

import java.util.Locale;

public class UIXCustomCurrencyButton extends EasyMissionsCostButton implements UIXElement<UIXCustomCurrencyButton> {
    public UIXCustomCurrencyButton() {
        // The empty key and this style are only initial values; initFromXML sets the real style,
        // font and key before build.
        super(false, EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, "");
    }

    @Override
    public UIXCustomCurrencyButton view() {
        return this;
    }

    @Override
    public void initFromXML(UIXScene container, XmlReader.Element xml) throws UIXException {
        final String styleStr = xml.getAttribute("style", "green_mid");
        final String fontStr = xml.getAttribute("font", "bold_36");
        final String textColorStr = xml.getAttribute("textColor", null);
        // Stays null when the textColor attribute is absent.
        final Color textColor = textColorStr != null ? container.getColorFromString(textColorStr) : null;
        final String label = xml.getText();

        // Names are upper-cased with the root locale to match enum constants, so the default
        // "green_mid" becomes GREEN_MID; an unknown name makes valueOf throw
        // IllegalArgumentException.
        style = EasyOffsetButton.Style.valueOf(styleStr.toUpperCase(Locale.ROOT));
        font = GameFont.valueOf(fontStr.toUpperCase(Locale.ROOT));
        key = label;
        setEnabledLabelColor(textColor);

        // build runs after style, font and key are assigned so it uses the XML values.
        build(style);

        // Any value of "notification" adds the badge; that value is also looked up as an alignment
        // name, falling back to top-right when alignLookup lacks it.
        if (xml.hasAttribute("notification")) {
            addNotificationWidget();
            final String alignStr = xml.getAttribute("notification", "topRight");
            Integer align = UIXScene.alignLookup.get(alignStr, Align.topRight);
            setNotificationAlignment(align);
            showNotification();
        }

        // A wrapped label is centred and its cell limited to 90% of the button's width.
        if (xml.getBoolean("wrapText", false)) {
            getLabel().setWrap(true);
            getLabel().setAlignment(Align.center);
            getLabelCell().width(Value.percentWidth(0.9f, this));
        }
        
    }

    @Override
    public void setAffordableView() {
        super.setAffordableView();
        showNotification();
    }

    @Override
    public void setUnaffordableView() {
        super.setUnaffordableView();
        hideNotification();
    }
}
