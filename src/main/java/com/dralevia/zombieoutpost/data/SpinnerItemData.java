/*
 * Describes one spinner entry read from XML: its id, draw weight, reward payload and icon, with
 * the icon drawable loaded on first use.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.resources.Resources;

public class SpinnerItemData {
    private final String name;
    private final int probabilityWeight;
    private final RewardPayload payload;
    private String iconDrawablePath;
    private Drawable iconDrawable;

    public String getName () {
        return name;
    }

    public int getProbabilityWeight () {
        return probabilityWeight;
    }

    public RewardPayload getPayload () {
        return payload;
    }

    public SpinnerItemData (XmlReader.Element itemNode) {
        name = itemNode.getAttribute("id");
        // An absent weight becomes 0; a non-integer value throws NumberFormatException.
        probabilityWeight = Integer.parseInt(itemNode.getAttribute("probabilityWeight", "0"));
        XmlReader.Element payloadNode = itemNode.getChildByName("payload");
        payload = new RewardPayload(payloadNode);
        XmlReader.Element descNode = itemNode.getChildByName("icon");
        // The item must have an icon child; only its path is stored at this point.
        iconDrawablePath = descNode.getText();
    }

    public Drawable getIconDrawable() {
        // Looked up on the first call and cached after that, so Resources must be ready by then. A
        // null lookup result is tried again on the next call.
        if(iconDrawable == null) {
            iconDrawable = Resources.getDrawable(iconDrawablePath );
        }
        return iconDrawable;
    }
}
