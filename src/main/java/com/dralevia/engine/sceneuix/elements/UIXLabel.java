/*
 * Builds a text label from an XML element: it picks a font style from the fontType and fontSize
 * attributes, sets alignment, wrapping and colour, and either shows the element's text directly
 * or, for text of the form {attr:name}, asks the scene for a value that later arrives through
 * setDynamicValue. The scene reference is stored first because processText needs it for that
 * request.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.UIXDynamicAttributeValueReceiver;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;

import java.util.Locale;

public class UIXLabel extends ILabel implements UIXElement<UIXLabel>, UIXDynamicAttributeValueReceiver {


    private UIXScene sceneRef;

    public UIXLabel() {
        // Starts with a size-22 regular style and empty text; initFromXML replaces the style, and
        // there the default size is 36, not 22.
        super("", API.get(Resources.class).getLabelStyle(FontSize.SIZE_22.getSize(), FontType.REGULAR), FontType.REGULAR.getFontName());
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        this.sceneRef = scene;
        Color color = scene.getColorFromString(element.getAttribute("textColor", null));

        String font = element.getAttribute("fontType", "regular");
        int textSize = element.getIntAttribute("fontSize", 36);

        FontType fontType = FontType.REGULAR;

        try {
            // Matching is case-insensitive under a fixed English locale, so "regular" becomes
            // REGULAR; an unknown name is logged and the label stays REGULAR.
            fontType = FontType.valueOf(font.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            Gdx.app.error("FontParser", "Unknown font type: " + font + ", defaulting to REGULAR", e);
        }

        setStyle(API.get(Resources.class).getLabelStyle(textSize, fontType));

        processText(element.getText());

        // An unknown textAlign name falls back to left alignment.
        setAlignment(UIXScene.alignLookup.get(element.getAttribute("textAlign", "left"), Align.left));

        if (element.hasAttribute("width")) {
            setWidth(element.getIntAttribute("width"));
            // A given width turns on wrapping so longer text breaks into lines within that width.
            setWrap(true);
        }

        if (element.hasAttribute("ellipsis")) {
            setEllipsis(element.getBooleanAttribute("ellipsis"));
        }

        setColor(color);

    }

    private void processText(String text) {
        if(text == null) {
            return;
        }

        // Braced text is never shown as written: for {attr:score} the inner part splits into attr
        // and score and the scene is asked for score, while braced text with any other prefix sets
        // no text at all.
        if(text.startsWith("{") && text.endsWith("}")) {
            String innerText = text.substring(1, text.length() - 1);

            String[] innerTextParts = innerText.split(":");

            if(innerTextParts[0].equals("attr")) {
                // request dynamic attributes
                sceneRef.requestDynamicValue(this, innerTextParts[1]);

            }

        } else {
            // ordinary text
            setText(text);
        }

    }

    @Override
    public UIXLabel view() {
        return this;
    }

    @Override
    public void setDynamicValue(String attr, String value) {
        // The attribute name is ignored; whatever value the scene delivers becomes the label text.
        setText(value);
    }
}
