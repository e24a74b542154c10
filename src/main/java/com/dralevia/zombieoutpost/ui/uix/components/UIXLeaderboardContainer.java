/*
 * A UIX table that hosts a LeaderboardContainer configured from XML. After the base table init, it
 * reads the leaderboard name and three widget names. It wraps each widget name in a pooled
 * constructor bound to this table's scene, loads the container config from the same element, and
 * adds the container so it fills the table.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardContainer;

public class UIXLeaderboardContainer extends UIXTable {

    /**
     * Stays null until initFromXML completes.
     */
    public LeaderboardContainer leaderboardContainer;

    public UIXLeaderboardContainer() {

    }

    @Override
    public void initFromXML(UIXScene parentScene, XmlReader.Element xml) throws UIXException {
        // Base init runs first, and the scene reference is read afterwards through view().
        super.initFromXML(parentScene, xml);
        try {
            // This getAttribute has no default, so libGDX throws GdxRuntimeException when
            // leaderboardName is missing; the catch below does not intercept it.
            String leaderboardName = xml.getAttribute("leaderboardName");
            // Each name is either a template name in the scene or a tag name, and the defaults
            // apply when an attribute is absent.
            String rowWidgetName = xml.getAttribute("rowWidget", "leaderboardRowWidget");
            String barrierWidgetName = xml.getAttribute("barrierWidget", "leaderboardBarrierWidget");
            String ownRowWidgetName = xml.getAttribute("ownRowWidget", "leaderboardOwnRowWidget");

            UIXScene scene = view().getSceneRef();

            // Each constructor only stores the scene and name; widgets are instantiated later,
            // when the leaderboard obtains them.
            UIXLeaderboardWidgetConstructor rowWidgetConstructor = new UIXLeaderboardWidgetConstructor<>(scene, rowWidgetName);
            UIXLeaderboardWidgetConstructor betweenRowBarrierConstructor = new UIXLeaderboardWidgetConstructor<>(scene, barrierWidgetName);
            UIXLeaderboardWidgetConstructor ownRowWidgetConstructor = new UIXLeaderboardWidgetConstructor<>(scene, ownRowWidgetName);

            LeaderboardContainer.LeaderboardContainerConfig config = new LeaderboardContainer.LeaderboardContainerConfig();
            config.loadFromXml(xml);

            leaderboardContainer = new LeaderboardContainer(leaderboardName, config, rowWidgetConstructor, betweenRowBarrierConstructor, ownRowWidgetConstructor);
            this.add(leaderboardContainer).grow();
        } catch(ClassCastException e) {
            // A ClassCastException during loading is rethrown as UIXException, so callers see a
            // UIX loading error.
            throw new UIXException("Error loading widget classes from XML: ", e);
        }
    }
}
