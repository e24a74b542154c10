/*
 * Wraps a UIXTable inside a scroll pane, passing the XML element, child lookups and id reporting
 * through to that table, so the pane itself only adds scrolling rules.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.ui.widgets.CustomScrollPane;

public class UIXScroll extends CustomScrollPane implements UIXParentElement<UIXScroll> {

	private final UIXTable content;




	public UIXScroll() {
		super(new UIXTable());


		// The table handed to the superclass is read back as the pane's actor so the same instance
		// is kept as the content.
		this.content = (UIXTable) getActor();
	}

	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {

		content.initFromXML(scene, element);

		boolean horizontalScrollDisabled = element.getBooleanAttribute("scrollX", false);
		boolean verticalScrollDisabled = element.getBooleanAttribute("scrollY", true);

		// A true attribute enables scrolling on that axis; with neither attribute set, horizontal
		// scrolling is off and vertical scrolling is on.
		setScrollingDisabled(!horizontalScrollDisabled, !verticalScrollDisabled);

		setElasticOverscroll(true);
	}

	@Override
	public <P extends UIXElement> P get(String str) {
		return content.get(str);
	}

	@Override
	public void reportChildren(ObjectMap<String, UIXElement> elements) {
		content.reportChildren(elements);
	}

	@Override
	public UIXScroll view() {
		return this;
	}
}
