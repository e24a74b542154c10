/*
 * Stacks the elements created from each XML child on top of one another and keeps an id map
 * covering those children and, through reportChildren, the ids of their own descendants, so get
 * can find nested elements by id.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;

public class UIXStack extends Stack implements UIXParentElement<UIXStack> {

	private ObjectMap<String, UIXElement> map = new ObjectMap<>();

	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {

		int childCount = element.getChildCount();

		for(int i = 0; i < childCount; i++) {
			XmlReader.Element childElement = element.getChild(i);

			UIXElement element1 = scene.createElement(childElement);
			// Children are added in document order, so later ones draw over earlier ones.
			add(element1.view());

			// A child's own id is stored before any ids its descendants report, so a duplicate id
			// from deeper down replaces it; later children likewise overwrite earlier entries.
			if(childElement.hasAttribute("id")) {
				map.put(childElement.getAttribute("id"), element1);
			}

			// parent
			if(element1 instanceof UIXParentElement) {
				((UIXParentElement<?>) element1).reportChildren(map);
			}
		}

	}

	@Override
	public <P extends UIXElement> P get(String name) {
		return (P) map.get(name);
	}

	@Override
	public void reportChildren(ObjectMap<String, UIXElement> elements) {
		elements.putAll(map);
	}

	@Override
	public UIXStack view() {
		return this;
	}
}
