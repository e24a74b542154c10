/*
 * A UIX table hosting a PatternWidget, with XML children placed in an inner content table drawn
 * inside the pattern. After base init, each attribute name that has a reader in the static map
 * configures the pattern's region, colour, scale, rotation or orientation. Attributes without a
 * reader are left to the base table.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;

import java.util.Locale;

public class UIXPatternWidget extends UIXTable {
	private final PatternWidget widget;
	private final Table content;

	/**
	 * The nesting is this table, then the pattern widget, then the content table, and each level
	 * grows to fill its parent.
	 */
	public UIXPatternWidget() {
		widget = new PatternWidget();
		content = new Table();
		widget.add(content).grow();

		add(widget).grow();
	}

	@Override
	public void initFromXML(UIXScene context, XmlReader.Element xml) throws UIXException {
		// Base init runs before the pattern readers, so children and table attributes are handled
		// first.
		super.initFromXML(context, xml);

		initSelfAttributes(widget, context,  xml);
	}

	@Override
	protected Table getContent() {
		// Returns the inner table, so code that adds through getContent places children inside the
		// pattern rather than beside it.
		return content;
	}

	public static final ObjectMap<String, PatternWidgetAttributeReader> ATTRIBUTE_READERS_MAP = new ObjectMap<>();

	static {
		ATTRIBUTE_READERS_MAP.put("patternRegion", (widget, xml, context, colorString) -> {
			// The region is re-read from the element instead of the passed value. new
			// TextureRegion copies the looked-up region, so the widget gets its own region object.
			String pattern = xml.getAttribute("patternRegion", null);
			TextureRegion region = new TextureRegion(API.get(Resources.class).getRegion(pattern));
			widget.setPattern(region);
		});

		ATTRIBUTE_READERS_MAP.put("patternColor", (widget, xml, context, colorString) -> {
			String patternColor = xml.getAttribute("patternColor", "#2B232180");
			// The colour is parsed through the scene's getColorFromString, not Color.valueOf.
			Color color = context.getColorFromString(patternColor);
			widget.patternColor(color);
		});

		ATTRIBUTE_READERS_MAP.put("patternScale", (widget, xml, context, colorString) -> {
			float patternScale = xml.getFloatAttribute("patternScale", 1f);
			widget.patternScale(patternScale);
		});

		ATTRIBUTE_READERS_MAP.put("patternRotation", (widget, xml, context, colorString) -> {
			float patternRotation = xml.getFloatAttribute("patternRotation", 0f);
			widget.patternRotation(patternRotation);
		});

		ATTRIBUTE_READERS_MAP.put("orientation", (widget, xml, context, colorString) -> {
			String orientation = xml.getAttribute("orientation", "BOTH");

			// Upper-cased with the English locale, so "both" matches BOTH. An unknown name throws
			// IllegalArgumentException, which is not caught here.
			PatternWidget.Orientation enumOrientation = PatternWidget.Orientation.valueOf(orientation.toUpperCase(Locale.ENGLISH));

			widget.orientation(enumOrientation);
		});
	}

	public static void initSelfAttributes(PatternWidget button, UIXScene scene, XmlReader.Element element) {
		if(element.getAttributes() == null) return;
		// Iterates a copy of the attributes, so a reader that changes the element's attribute map
		// does not change the loop.
		ObjectMap<String, String> attributes = new ObjectMap<>(element.getAttributes());

		for (ObjectMap.Entry<String, String> entry : attributes) {
			String attributeName = entry.key;
			String attributeValue = entry.value;

			// Find a reader for this attribute
			PatternWidgetAttributeReader reader = ATTRIBUTE_READERS_MAP.get(attributeName);
			if (reader != null) {
				reader.process(button, element, scene, attributeValue);
			}
		}
	}

	@Override
	public UIXPatternWidget view() {
		return this;
	}

	public interface PatternWidgetAttributeReader {
		/**
		 * The last parameter carries the attribute's value; the readers above re-read it from the
		 * element instead.
		 */
		void process(PatternWidget button, XmlReader.Element xmlReader, UIXScene context, String colorString);
	}
}
