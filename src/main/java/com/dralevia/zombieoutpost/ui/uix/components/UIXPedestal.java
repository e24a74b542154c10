/*
 * A UIX table that hosts a leaderboard Pedestal built from XML. After base init, it wraps the
 * pedestal widget and background names in pooled constructors bound to this table's scene, loads
 * the pedestal config from the same element, and adds the pedestal so it fills the table.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.Pedestal;

public class UIXPedestal extends UIXTable {

    /**
     * Stays null until initFromXML completes.
     */
    public Pedestal pedestal;

    public UIXPedestal() {

    }

    @Override
    public void initFromXML(UIXScene parentScene, XmlReader.Element xml) throws UIXException {
        super.initFromXML(parentScene, xml);

        try {

            // Both names default to their attribute names when the attributes are absent, and each
            // is resolved as a template or tag name by the constructor.
            String pedestalWidget = xml.getAttribute("pedestalWidget", "pedestalWidget");
            String pedestalBackground = xml.getAttribute("pedestalBackground", "pedestalBackground");

            UIXScene scene = view().getSceneRef();

            UIXLeaderboardWidgetConstructor pedestalWidgetConstructor = new UIXLeaderboardWidgetConstructor<>(scene, pedestalWidget);
            UIXLeaderboardWidgetConstructor pedestalBackgroundConstructor = new UIXLeaderboardWidgetConstructor<>(scene, pedestalBackground);

            Pedestal.PedestalConfig config = new Pedestal.PedestalConfig();
            config.loadFromXml(xml);

            pedestal = new Pedestal(config, pedestalWidgetConstructor, pedestalBackgroundConstructor);
            // The cell padding is the negative of this table's own padding, so the pedestal
            // extends over it to the table's edges; for example, padTop 10 gives a cell top pad of
            // -10.
            this.add(pedestal).pad(-getPadTop(), -getPadLeft(), -getPadBottom(), -getPadRight()).grow();
        } catch(ClassCastException e) {
            throw new UIXException("Error loading widget classes from XML: ", e);
        }
    }
}
