/*
 * Exposes the game's NotificationWidget as a UIX element that takes no configuration: initFromXML
 * ignores both arguments, so the widget keeps the state its own constructor gives it, and view
 * returns the widget itself.
 */
package com.dralevia.zombieoutpost.ui.uix.components;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class UIXNotificationWidget extends NotificationWidget implements UIXElement<UIXNotificationWidget> {

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element xml) throws UIXException {
        // no XML attributes are read for this widget
    }

    @Override
    public UIXNotificationWidget view() {
        return this;
    }
}
