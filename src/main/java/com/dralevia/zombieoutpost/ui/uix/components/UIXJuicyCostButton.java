/*
 * Builds a cost button from XML. The constructor defers building, and initFromXML resolves style,
 * font and colour attributes with defaults. It then rebuilds the button in a text-above-icon
 * layout, applies the fonts and colours, and puts the element's text into the additional label.
 * Shared button attribute readers run at the end.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import java.util.Locale;

public class UIXJuicyCostButton extends JuicyCostButton implements UIXElement<UIXJuicyCostButton> {

	public UIXJuicyCostButton() {
		// buildImmediately(false) defers building, so initFromXML builds once with the XML style.
		super(new Builder().buildImmediately(false));
	}

	@Override
	public void initFromXML(UIXScene context, XmlReader.Element xml) throws UIXException {
		if(xml.getAttributes() == null) return;

		// Absent attributes take these defaults; for example, an element without fontColor gets
		// "#ffffff".
		String style = xml.getAttribute("style", "GREEN_JUICY_50_20");
		String font = xml.getAttribute("font", "stroked_36");
		String fontColor = xml.getAttribute("fontColor", "#ffffff");

		String additionalTextFont = xml.getAttribute("additionalLabelFont", "stroked_36");
		String additionalLabelFontColor = xml.getAttribute("additionalLabelTextColor", "#ffffff");

		// Everything is resolved before clearChildren. An unknown font name makes GameFont.valueOf
		// throw IllegalArgumentException, so the method leaves with the button's children
		// untouched.
		Style resolvedStyle = OffsetButton.Style.byName(style);
		GameFont resolvedFont = GameFont.valueOf(font.toUpperCase(Locale.ENGLISH));
		GameFont additionalLabelFont = GameFont.valueOf(additionalTextFont.toUpperCase(Locale.ENGLISH));
		Color resolvedFontColor = Color.valueOf(fontColor);
		Color resolvedAdditionalFontColor = Color.valueOf(additionalLabelFontColor);

		// Set before build, which runs two steps later.
		this.layoutType = CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT;

		// Removes what an earlier build added, so running initFromXML again does not stack a
		// second layout.
		this.clearChildren();
		this.build(resolvedStyle);

		this.setFont(resolvedFont);
		this.setAdditionalTextLabelFont(additionalLabelFont);
		this.setEnabledLabelColor(resolvedFontColor);
		this.setEnabledAdditionalLabelColor(resolvedAdditionalFontColor);
		// The element's body text goes to the additional label, not the main one.
		this.getAdditionalTextLabel().setText(xml.getText());

		// A "style" attribute is applied again through the shared reader after the build above.
		UIXIOButton.initSelfAttributes(this, context, xml);
	}

	@Override
	public UIXJuicyCostButton view() {
		return this;
	}
}
