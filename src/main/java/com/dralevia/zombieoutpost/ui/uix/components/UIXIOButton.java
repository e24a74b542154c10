/*
 * Wraps the game's OffsetButton as a UIX parent element. XML children are populated into an inner
 * UIXTable that fills the button's front table, and child lookups and reports are delegated to
 * that table. Attributes are handled through a table: initSelfAttributes walks an element's
 * attributes and runs the reader registered under each name. The juicy button wrappers call the
 * same method, so one registry serves all of them. Only "style" is registered here.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class UIXIOButton extends OffsetButton implements UIXParentElement<UIXIOButton> {

    /**
     * Public and static, so a reader added here applies to every button configured through
     * initSelfAttributes; attribute names without a reader are skipped.
     */
    public static final ObjectMap<String, OffsetButtonAttributeReader> ATTRIBUTE_READERS_MAP = new ObjectMap<>();

    static {
        // A bad style name is logged rather than thrown, so the button keeps its current style and
        // the rest of the XML still loads.
        ATTRIBUTE_READERS_MAP.put("style", (button, xmlReader, scene, value) -> {
            try {
                button.setStyle(Style.byName(value));
            } catch (IllegalArgumentException e) {
                Gdx.app.error("AttributeReader", "Unknown style: " + value, e);
            } catch (Exception e) {
                Gdx.app.error("AttributeReader", "Failed to set style: " + value, e);
            }
        });
    }

    /**
     * Holds the XML children, so named descendants can be found through the button via get and
     * reportChildren.
     */
    private final UIXTable uixTable = new UIXTable();

    public UIXIOButton() {
        super();
    }

    @Override
    public <P extends UIXElement> P get(String name) {
        return uixTable.get(name);
    }

    @Override
    public void reportChildren(ObjectMap<String, UIXElement> table) {
        uixTable.reportChildren(table);
    }

    @Override
    public void initFromXML(UIXScene container, XmlReader.Element xml) throws UIXException {
        // An element with no attributes returns at once, leaving the button unbuilt and without
        // children.
        if(xml.getAttributes() == null) return;

        uixTable.populateChildren(container, xml);
        build();

        frontTable.add(uixTable).grow();

        // Attributes are applied last, after the children and the built button are in place.
        UIXIOButton.initSelfAttributes(this, container,  xml);
    }

    /**
     * Attribute order follows the map's iteration, each attribute with a reader is processed once,
     * and a null attribute map returns without work.
     */
    public static void initSelfAttributes(OffsetButton button, UIXScene scene, XmlReader.Element element) {
        ObjectMap<String, String> attributes = element.getAttributes();
        if (attributes == null) return;

        for (ObjectMap.Entry<String, String> entry : attributes) {
            String attributeName = entry.key;
            String attributeValue = entry.value;

            // Find a reader for this attribute
            OffsetButtonAttributeReader reader = ATTRIBUTE_READERS_MAP.get(attributeName);
            if (reader != null) {
                reader.process(button, element, scene, attributeValue);
            }
        }
    }

    @Override
    public UIXIOButton view() {
        return this;
    }

    public interface OffsetButtonAttributeReader {
        void process(OffsetButton button, XmlReader.Element xmlReader, UIXScene scene, String value);
    }
}
