/*
 * Exposes NotificationWidget to XML scene layouts as a UIX element whose view is the widget
 * itself.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class UIXNotificationWidget extends NotificationWidget implements UIXElement<UIXNotificationWidget> {

    /**
     * No attributes or children are read, so the widget keeps the state its superclass constructor
     * gives it.
     */
    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element self) throws UIXException {

    }

    @Override
    public UIXNotificationWidget view() {
        return this;
    }
}
