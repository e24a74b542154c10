/*
 * Lets a plain text offset button be declared as a UIX XML element. Style, font, label colour and
 * text come from attributes and element text, with optional notification badge and label wrapping.
 * The badge then follows the enabled state, shown on enable and hidden on disable.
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
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

import java.util.Locale;

public class UIXEasyTextButton extends TextOffsetButton implements UIXElement<UIXEasyTextButton> {
    public UIXEasyTextButton() {
        super(false, OffsetButton.Style.GREEN_MID, GameFont.BOLD_36, "");
    }

    @Override
    public UIXEasyTextButton view() {
        return this;
    }

    @Override
    public void initFromXML(UIXScene container, XmlReader.Element xml) throws UIXException {
        final String styleStr = xml.getAttribute("style", "green_mid");
        final String fontStr = xml.getAttribute("font", "bold_36");
        final String textColorStr = xml.getAttribute("textColor", null);
        // Resolved through the scene's colour lookup, which for this game's container maps names
        // to ColorLibrary and falls back to white.
        final Color textColor = container.getColorFromString(textColorStr);
        final String label = xml.getText();

        // Uses the style's byName lookup on the upper-cased name, while the font uses enum
        // valueOf, which throws on an unknown name.
        style = OffsetButton.Style.byName(styleStr.toUpperCase(Locale.ROOT));
        font = GameFont.valueOf(fontStr.toUpperCase(Locale.ROOT));

        // The text and colour are applied after build, so they land on the label that build
        // creates.
        build(style);

        setText(label);
        getLabel().setColor(textColor);
        setEnabledLabelColor(textColor);

        // The attribute's value doubles as the badge alignment name, defaulting to top-right when
        // not found in alignLookup.
        if (xml.hasAttribute("notification")) {
            addNotificationWidget();
            final String alignStr = xml.getAttribute("notification", "topRight");
            Integer align = UIXScene.alignLookup.get(alignStr, Align.topRight);
            setNotificationAlignment(align);
            showNotification();
        }

        // Wrapped text is centred and held to 90% of the button width.
        if (xml.getBoolean("wrapText", false)) {
            getLabel().setWrap(true);
            getLabel().setAlignment(Align.center);
            getLabelCell().width(Value.percentWidth(0.9f, this));
        }

    }

    @Override
    public void disable() {
        super.disable();
        hideNotification();
    }

    @Override
    public void enable() {
        super.enable();
        showNotification();
    }
}
