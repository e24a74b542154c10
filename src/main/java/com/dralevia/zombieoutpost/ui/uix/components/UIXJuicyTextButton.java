/*
 * Builds a text button from XML: initFromXML resolves style, font and colour with defaults, clears
 * and rebuilds the button with that style, then sets the font, colour and the element's body text
 * before running the shared button attribute readers.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import java.util.Locale;

public class UIXJuicyTextButton extends JuicyTextButton implements UIXElement<UIXJuicyTextButton> {

	public UIXJuicyTextButton() {
		// initFromXML clears and rebuilds with its own resolved style and font, so these
		// constructor values last only until the element is initialised from XML.
		super( false, Style.GREEN_JUICY_50_20, GameFont.STROKED_36, "");

	}

	@Override
	public void initFromXML(UIXScene context, XmlReader.Element xml) throws UIXException {
		if(xml.getAttributes() == null) return;

		String text = xml.getText();
		// These defaults differ from the constructor's, so an element without style or font does
		// not keep the constructor's look; "bold_36" is upper-cased to BOLD_36 before lookup.
		String style = xml.getAttribute("style", "green_mid");
		String font = xml.getAttribute("font", "bold_36");
		String fontColor = xml.getAttribute("fontColor", "#ffffff");

		Style resolvedStyle = OffsetButton.Style.byName(style);
		GameFont resolvedFont = GameFont.valueOf(font.toUpperCase(Locale.ENGLISH));
		Color resolvedFontColor = Color.valueOf(fontColor);

		this.clearChildren();
		this.build(resolvedStyle);

		this.setFont(resolvedFont);
		this.setEnabledLabelColor(resolvedFontColor);
		// Text comes from the element body, not from an attribute.
		this.setText(text);

		UIXIOButton.initSelfAttributes(this, context, xml);
	}

	@Override
	public UIXJuicyTextButton view() {
		return this;
	}
}
