/*
 * Turns a UIX XML element into a LeaderboardContainer filling this table. Element classes for
 * rows, the barrier and the player's own row are chosen by tag names from attributes, and each
 * gets its own pooled constructor bound to the scene. Any remaining layout settings are read from
 * the same XML by the container config.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardContainer;

public class UIXLeaderboardContainer extends UIXTable {
    public LeaderboardContainer leaderboardContainer;

    @Override
    public void initFromXML(UIXScene container, XmlReader.Element xml) throws UIXException {
        super.initFromXML(container, xml);
        try {
            // libGDX's single-argument getAttribute throws when the attribute is missing, so
            // leaderboardName is required.
            String leaderboardName = xml.getAttribute("leaderboardName");
            // Each of these values names an XML template or a registered tag; the defaults are
            // used when the attribute is left out.
            String rowWidgetTag = xml.getAttribute("rowWidget", "leaderboardRowWidget");
            String barrierWidgetTag = xml.getAttribute("barrierWidget", "leaderboardBarrierWidget");
            String ownRowWidgetTag = xml.getAttribute("ownRowWidget", "leaderboardOwnRowWidget");

            UIXScene uixScene = view().getSceneRef();
            // Each constructor pools its widgets and rebuilds them from the scene's XML by that
            // name.
            UIXLeaderboardWidgetConstructor defaultRowConstructor = new UIXLeaderboardWidgetConstructor<>(uixScene, rowWidgetTag);
            UIXLeaderboardWidgetConstructor barrierConstructor = new UIXLeaderboardWidgetConstructor(uixScene, barrierWidgetTag);
            UIXLeaderboardWidgetConstructor ownRowConstructor = new UIXLeaderboardWidgetConstructor(uixScene, ownRowWidgetTag);

            LeaderboardContainer.LeaderboardContainerConfig leaderboardContainerConfig = new LeaderboardContainer.LeaderboardContainerConfig();
            leaderboardContainerConfig.loadFromXml(xml);

            leaderboardContainer = new LeaderboardContainer(leaderboardName, leaderboardContainerConfig, defaultRowConstructor, barrierConstructor, ownRowConstructor);
            add(leaderboardContainer).grow();

        } catch (ClassCastException classCastException) {
            String msg = "Error loading widget classes from XML: ";
            throw new UIXException(msg, classCastException);
        }
    }
}
