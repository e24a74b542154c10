/*
 * Configures a text offset button from XML: style, font, text, text colour, an optional
 * notification badge and optional wrapped text. The button is rebuilt over the green, bold
 * defaults set by the constructor.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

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

public class UIXTextOffsetButton extends TextOffsetButton implements UIXElement<UIXTextOffsetButton> {

    public UIXTextOffsetButton() {
        super(false, OffsetButton.Style.GREEN_MID, GameFont.BOLD_36, "");
    }

    @Override
    public void initFromXML(UIXScene sceneRef, XmlReader.Element meta) throws UIXException {
        String style = meta.getAttribute("style", "green_mid");
        String font = meta.getAttribute("font", GameFont.BOLD_36.name());
        Color textColor = sceneRef.getColorFromString(meta.getAttribute("textColor", null));

        String text = meta.getText();

        // Style and font must be assigned before build, which applies them. The font name is
        // upper-cased so that bold_36 matches BOLD_36, and an unknown name makes GameFont.valueOf
        // throw IllegalArgumentException.
        this.style = OffsetButton.Style.byName(style);
        this.font = GameFont.valueOf(font.toUpperCase(Locale.ENGLISH));

        build(this.style);

        setText(text);

        getLabel().setColor(textColor);
        setEnabledLabelColor(textColor);

        // The badge is added only when the notification attribute exists, and its value picks the
        // alignment, falling back to top right.
        if (meta.hasAttribute("notification")) {
            addNotificationWidget();
            setNotificationAlignment(UIXScene.alignLookup.get(meta.getAttribute("notification", "topRight"), Align.topRight));
            showNotification();
        }

        // Wrapped labels are centred and limited to 90% of the button's width, so the lines break
        // inside the button.
        if(meta.getBoolean("wrapText", false)) {
            getLabel().setWrap(true);
            getLabel().setAlignment(Align.center);
            getLabelCell().width(Value.percentWidth(0.9f, this));
        }
    }

    @Override
    public UIXTextOffsetButton view() {
        return this;
    }
}
